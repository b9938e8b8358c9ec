/*
 * Connects CleverTap tracking to the current country and user: the class serves as its own
 * credentials provider, passing itself to CleverTapAnalyticsService, and reads token and id from
 * the stored country's configuration on every access. It also sends a user profile through the
 * service's identify call.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.Properties
import io.braneren.bepretty_clientes.util.analytics.services.CleverTapAnalyticsService

class CleverTapAnalytics(ctx: Context): AbstractBePrettyAnalytics<CleverTapAnalyticsService>(ctx),
        CleverTapAnalyticsService.CleverTapCredentialsProvider {
    init {
        analyticsService = CleverTapAnalyticsService(this)
    }

    override val token: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).cleverTapToken
    }

    override val id: String get() {
        val countryCode = Libcomun.getStoredCountryCode(ctx)
        return CountryConfigurationFactory.get(countryCode).cleverTapId
    }

    override fun peopleSetUser(user: User?, country: String?) {
        // A null user sends no profile.
        if (user == null) {
            return
        }
        // Missing name parts become empty strings: first name "Ana" with no last name gives "Ana
        // ", and neither name gives a single space.
        val userName = (user.first_name?:"") + " " + (user.last_name?:"")
        val userId = user.id.toInt().toString()
        // The same userId is both the identify id and the Identity property; a null country is
        // sent as an empty string, any other is lowercased.
        analyticsService.identify(
                ctx,
                userId, Properties()
                .putValue("Identity", userId)
                .putValue("Name", userName)
                .putValue("Email", user.email?:"")
                .putValue("Phone", user.phone?:"")
                .putValue("MSG-email", true)
                .putValue("MSG-sms", true)
                .putValue("MSG-push", true)
                .putValue(AbstractBePrettyAnalytics.kKeyOrigin, AbstractBePrettyAnalytics.kKeyAndroidApp)
                .putValue(AbstractBePrettyAnalytics.kKeyBePrettyCountry, country?.toLowerCase()?:"")
                .putValue(AbstractBePrettyAnalytics.kKeyVersion, getVersionName(ctx))
                .putValue(AbstractBePrettyAnalytics.kKeyApp, AbstractBePrettyAnalytics.kAppName)
        )
    }
}
