/*
 * Turns an incoming link Intent into the Intent the view should open. dispatchIntent checks the
 * scheme and calls mapWebLink, which matches the Uri path against the patterns registered in init.
 * The LinkPattern ordinal is the matcher id, so mapWebLink compares the result against those same
 * ordinals. Before building a screen-specific Intent through IntentHelper, it checks login state
 * and the stored country. Unknown paths are reported to Crashlytics and then either opened in the
 * external package named in the code (http/https) or sent to the splash screen. If the view throws
 * while handling the target Intent, dispatchIntent retries once with the splash Intent that
 * carries the original Uri.
 */
package io.braneren.bepretty_clientes.presenters

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.crashlytics.android.Crashlytics

import io.braneren.bepretty_clientes.config.CountryConfiguration
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.StringMatcher
import io.braneren.bepretty_clientes.view.LinkDispatcherView
import io.braneren.bepretty_clientes.view.activity.IntentHelper
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.util.CountryUtils

/**
 * Dispatches Uris and builds the correct Intents for them to be realized on the implementing View.
 *  This Class is an Aggregator of the deep link routes that we support, doing the necessary Intent
 *  building for each of them.
 */
class LinkRouter(
    private val view: LinkDispatcherView,
    private val mIntents: IntentHelper) {

    /**
     * Returns the ordinal of the matched pattern, and mapWebLink treats -1 as no match.
     */
    val strMatcher = StringMatcher()

    init {
        // We need to link the enums rather than only the patterns since we're using the ordinal of
        // the enum as an Id for the matcher.
        strMatcher.addPattern(LinkPattern.HOME.pattern, LinkPattern.HOME.ordinal)
        strMatcher.addPattern(LinkPattern.VENUES.pattern, LinkPattern.VENUES.ordinal)
        strMatcher.addPattern(LinkPattern.CENTROS.pattern, LinkPattern.CENTROS.ordinal)
        strMatcher.addPattern(LinkPattern.SERVICE.pattern, LinkPattern.SERVICE.ordinal)
        strMatcher.addPattern(LinkPattern.SERVICIOS.pattern, LinkPattern.SERVICIOS.ordinal)
        strMatcher.addPattern(LinkPattern.BRANCH.pattern, LinkPattern.BRANCH.ordinal)
        strMatcher.addPattern(LinkPattern.PRODUCTS.pattern, LinkPattern.PRODUCTS.ordinal)
        strMatcher.addPattern(LinkPattern.PRODUTOS.pattern, LinkPattern.PRODUTOS.ordinal)
        strMatcher.addPattern(LinkPattern.PRODUCT_SLUG.pattern, LinkPattern.PRODUCT_SLUG.ordinal)
        strMatcher.addPattern(LinkPattern.PRODUTOS_SLUG.pattern, LinkPattern.PRODUTOS_SLUG.ordinal)
        strMatcher.addPattern(LinkPattern.BOOKINGS.pattern, LinkPattern.BOOKINGS.ordinal)
        strMatcher.addPattern(LinkPattern.RESERVAS.pattern, LinkPattern.RESERVAS.ordinal)
        strMatcher.addPattern(LinkPattern.BOOKING_DETAIL.pattern, LinkPattern.BOOKING_DETAIL.ordinal)
        strMatcher.addPattern(LinkPattern.RESERVA_DETALLE.pattern, LinkPattern.RESERVA_DETALLE.ordinal)
        strMatcher.addPattern(LinkPattern.PROMOTION_DETAIL.pattern, LinkPattern.PROMOTION_DETAIL.ordinal)
        strMatcher.addPattern(LinkPattern.PROMOCION_DETALLE.pattern, LinkPattern.PROMOCION_DETALLE.ordinal)
        strMatcher.addPattern(LinkPattern.PROMOTIONS.pattern, LinkPattern.PROMOTIONS.ordinal)
        // Any pattern registered here needs a branch in mapWebLink that compares the same ordinal.
        // Without one, a match falls into the else branch there and only reaches the splash
        // screen.
        strMatcher.addPattern(LinkPattern.PROMOCIONES.pattern, LinkPattern.PROMOCIONES.ordinal)
    }

    /**
     * Requires Intent data. A missing Uri throws IllegalArgumentException, and a Uri without a
     * scheme throws NullPointerException at the !!.
     */
    fun dispatchIntent(intent: Intent) {
        val uri = intent.data ?: throw IllegalArgumentException("Uri cannot be null")

        // Lowercased so that "HTTPS" or "BePretty" count the same as their lowercase forms; isHttp
        // compares exact lowercase strings.
        val schemeLowerCase = uri.scheme!!.toLowerCase()

        // Web schemes and the custom scheme take the same mapping path. Any other scheme gives
        // null, so nothing is passed to the view.
        val targetIntent = when {
            isHttp(schemeLowerCase) -> mapWebLink(uri)
            schemeLowerCase == "bepretty" -> mapWebLink(uri)
            else -> null // We do not know what to handle, therefore it is not our concern
        }

        // targetIntent is null for unknown schemes and after the wrong-country dialog; in both
        // cases handleIntent is not called.
        targetIntent?.let {
            try {
                view.handleIntent(it)
            } catch (e: Exception) {
                // Only one retry is made. An exception from this second call is not caught and
                // propagates out of dispatchIntent.
                view.handleIntent(getMainScreenIntent(uri))
            }
        }
    }

    private fun isHttp(scheme: String): Boolean {
        return "http" == scheme || "https" == scheme
    }

    /**
     * Always returns a String: "" when the parameter is absent (the !! throws and is caught) or
     * when the Uri is opaque and getQueryParameter throws. Routes therefore get "" rather than
     * null for a missing coupon or day.
     */
    private fun readQueryParameter(uri: Uri, paramName: String): String {
        return try {
            uri.getQueryParameter(paramName)!!
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * All inputs are read before the when, so a Uri without authority or path throws
     * NullPointerException even for unmatched links. Branch order matters: unmatched paths are
     * handled before the login check, and the login check runs before the country check.
     */
    fun mapWebLink(uri: Uri): Intent? {
        val couponCode = readQueryParameter(uri, COUPON_CODE_QP)
        val day = readQueryParameter(uri, DAY_QP)
        val context = view.context
        // The link's country comes from its host, while currentCountry comes from the stored code.
        // The wrong-country branch compares the two.
        val linkCountry = CountryConfigurationFactory.getByDomain(uri.authority!!)
        val currentCountryCode = Libcomun.getStoredCountryCode(context)
        val currentCountry = CountryConfigurationFactory.get(currentCountryCode)
        val isLoggedIn = StorageAPI(context).user != null
        val path = uri.path!!
        // Match against the path only; query parameters such as coupon and day are read separately
        // above.
        val mapping = strMatcher.match(path)
        val schemeLowerCase = uri.scheme!!.toLowerCase()

        return when {
            mapping == -1 -> {
                logUnknownUri(uri)

                when {
                    isHttp(schemeLowerCase) -> {
                        // Restricted to a single package. If the view throws while handling it,
                        // dispatchIntent falls back to the splash Intent.
                        Intent(Intent.ACTION_VIEW, uri).apply {
                            // Uri is handled by Chrome only
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            `package` = "com.android.chrome"
                        }
                    } else -> {
                        // An unmatched path on the custom scheme goes to the splash screen, with
                        // the Uri attached as data.
                        getMainScreenIntent(uri)
                    }
                }
            }

            // A logged-out user never reaches the target screen from here. The link's country
            // becomes the selected country, and the splash screen receives the Uri.
            !isLoggedIn -> {
                //user must log to see the screens declared by path
                CountryUtils.getInstance().setSelectedCountryCode(context, linkCountry.countryCode)
                getMainScreenIntent(uri)
            }

            // Only logged-in users reach this check. On a mismatch a dialog is shown and null is
            // returned, so dispatchIntent opens nothing.
            linkCountry.countryCode != currentCountry.countryCode -> {
                logCountryMismatch(currentCountry.countryCode, linkCountry.countryCode)
                view.showWrongCountryDialog(linkCountry)
                null
            }

            mapping == LinkPattern.HOME.ordinal -> {
                // Unlike getMainScreenIntent, this Intent does not carry the link Uri.
                mIntents.newSplashActivity(context)
            }

            mapping == LinkPattern.VENUES.ordinal -> {
                // For a path such as /x/42, pathSegments is ["x","42"] and 42 is passed. A
                // non-numeric segment throws NumberFormatException, which dispatchIntent does not
                // catch because its try covers only handleIntent.
                mIntents.newVenueDetailActivity(
                    context, uri.pathSegments[1].toInt(), couponCode
                )
            }

            mapping == LinkPattern.CENTROS.ordinal -> {
                mIntents.newVenueDetailActivity(
                    context, uri.pathSegments[1].toInt(), couponCode
                )
            }

            mapping == LinkPattern.SERVICE.ordinal -> {
                // Segments are passed out of order. For /a/12/b/7, 7 goes first and 12 second,
                // followed by the coupon and day query values.
                mIntents.newVenueServiceDetailActivity(
                    context, uri.pathSegments[3].toInt(), uri.pathSegments[1].toInt(), couponCode, day
                )
            }

            mapping == LinkPattern.SERVICIOS.ordinal -> {
                mIntents.newVenueServiceDetailActivity(
                    context, uri.pathSegments[3].toInt(), uri.pathSegments[1].toInt(), couponCode, day
                )
            }

            mapping == LinkPattern.BRANCH.ordinal -> {
                // The BRANCH pattern opens nothing itself; the Uri is handed to the splash screen
                // as data.
                getMainScreenIntent(uri)
            }

            mapping == LinkPattern.PRODUCTS.ordinal -> {
                // Both segments are parsed as Int. For /a/5/b/9, 9 goes first and 5 second.
                mIntents.newProductDetailActivity(
                    context,
                    uri.pathSegments[3].toInt(),
                    uri.pathSegments[1].toInt()
                )
            }

            mapping == LinkPattern.PRODUTOS.ordinal -> {
                mIntents.newProductDetailActivity(
                    context,
                    uri.pathSegments[3].toInt(),
                    uri.pathSegments[1].toInt()
                )
            }

            mapping == LinkPattern.PRODUCT_SLUG.ordinal -> {
                // Same positions as PRODUCTS, but segment 3 is passed unparsed as a String, so the
                // String overload of newProductDetailActivity is used.
                mIntents.newProductDetailActivity(
                    context,
                    uri.pathSegments[3],
                    uri.pathSegments[1].toInt()
                )
            }

            mapping == LinkPattern.PRODUTOS_SLUG.ordinal -> {
                mIntents.newProductDetailActivity(
                    context,
                    uri.pathSegments[3],
                    uri.pathSegments[1].toInt()
                )
            }

            mapping == LinkPattern.BOOKINGS.ordinal -> {
                // The id comes from segment 3. BOOKING_DETAIL below reads segment 5, so its path
                // has at least six segments.
                mIntents.newBookingDetailActivity(
                    context,
                    uri.pathSegments[3].toInt()
                )
            }

            mapping == LinkPattern.RESERVAS.ordinal -> {
                mIntents.newBookingDetailActivity(
                    context,
                    uri.pathSegments[3].toInt()
                )
            }

            mapping == LinkPattern.BOOKING_DETAIL.ordinal -> {
                mIntents.newBookingDetailActivity(
                    context,
                    uri.pathSegments[5].toInt()
                )
            }

            mapping == LinkPattern.RESERVA_DETALLE.ordinal -> {
                mIntents.newBookingDetailActivity(
                    context,
                    uri.pathSegments[5].toInt()
                )
            }

            mapping == LinkPattern.PROMOTION_DETAIL.ordinal -> {
                // Segment 1 is passed as a String without parsing, so no NumberFormatException can
                // come from this route.
                mIntents.newPromotionDetailActivity(
                    context,
                    uri.pathSegments[1]
                )
            }

            mapping == LinkPattern.PROMOCION_DETALLE.ordinal -> {
                mIntents.newPromotionDetailActivity(
                    context,
                    uri.pathSegments[1]
                )
            }

            mapping == LinkPattern.PROMOTIONS.ordinal -> {
                // The promotions list takes no values from the path or query.
                mIntents.newPromotionsActivity(context)
            }

            mapping == LinkPattern.PROMOCIONES.ordinal -> {
                mIntents.newPromotionsActivity(context)
            }

            else -> {
                // Matched patterns without a route fall back to the main screen while
                // still being reported to Crashlytics.
                logUnknownUri(uri)
                getMainScreenIntent(uri)
            }
        }
    }

    /**
     * Any exception from reporting is swallowed, so the mismatch dialog is still shown.
     */
    private fun logCountryMismatch(currentCountryCode: String, linkCountryCode: String) {
        try {
            Crashlytics.logException(Exception("User pressed Url from different country : user - " +
                    "$currentCountryCode ; link - $linkCountryCode"))
        } catch (e: Exception) { /* Ignore */ }
    }

    /**
     * Called both for unmatched paths and for matched patterns without a branch. The whole Uri,
     * including its query, goes into the message.
     */
    private fun logUnknownUri(uri: Uri) {
        // Reported as a non-fatal exception so it shows up in Crashlytics.
        try {
            Crashlytics.logException(Exception("Unknown DeepLink Url : $uri"))
        } catch (e: Exception) { /* Ignore */ }
    }

    /**
     * Fallback used by several branches. The original Uri is set as data so the splash screen
     * still receives the link. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing splash
     * instance in the task.
     */
    private fun getMainScreenIntent(uri: Uri): Intent {
        val intent = Intent(view.context, SplashActivity::class.java).apply {
            // Lets the Branch SDK start a new session for this intent
            putExtra("branch_force_new_session", true)
            data = uri
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return intent
    }

    /**
     * Query parameter names read by mapWebLink. The private setters mean only LinkRouter can
     * reassign them.
     */
    companion object {
        var COUPON_CODE_QP = "coupon"
            private set
        var DAY_QP = "day"
            private set
    }
}
