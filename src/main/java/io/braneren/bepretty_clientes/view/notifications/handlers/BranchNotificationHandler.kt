package io.braneren.bepretty_clientes.view.notifications.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.view.activity.SpecificSearchActivity
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity

/**
 * Opens the target of a campaign link: its query names a venue, a service of a venue or a
 * category, with an optional coupon and the country it was made for.
 */
class BranchNotificationHandler {

    interface Callback {
        fun onFail()
    }

    /**
     * Without a logged-in user the link is kept in the "deepLink" preferences for after the login,
     * and the callback fails so the start goes on to log in.
     */
    fun handleBranchNotification(context: Context, uri: Uri, activity: Activity, callback: Callback, fromNotification: Boolean, finishCaller: Boolean) {
        val venueId = uri.getQueryParameter("venue_id")?.toIntOrNull() ?: -1
        val serviceId = uri.getQueryParameter("service_id")?.toIntOrNull() ?: -1
        val categoryId = uri.getQueryParameter("category_id")?.toIntOrNull() ?: -1
        val couponCode = uri.getQueryParameter("coupon_code")
        if (StorageAPI(context).user == null) {
            context.getSharedPreferences("deepLink", Context.MODE_PRIVATE).edit()
                .putString("country_code", uri.getQueryParameter("country_code"))
                .putString("coupon_code", couponCode)
                .putInt("venue_id", venueId)
                .putInt("service_id", serviceId)
                .putInt("category_id", categoryId)
                .apply()
            callback.onFail()
            return
        }
        chooseDeepLinkActivity(context, venueId, serviceId, categoryId, couponCode, callback, activity, finishCaller)
    }

    /**
     * A service of a venue opens the service, a venue opens the venue and a category opens its
     * search; anything else fails the callback. The kept link is used once.
     */
    fun chooseDeepLinkActivity(context: Context, venueId: Int, serviceId: Int, categoryId: Int, couponCode: String?, callback: Callback, activity: Activity, finishCaller: Boolean) {
        context.getSharedPreferences("deepLink", Context.MODE_PRIVATE).edit().clear().apply()
        val intent: Intent = when {
            venueId != -1 && serviceId != -1 ->
                VenueServiceDetailActivity.getCallingIntent(context, serviceId, venueId, couponCode ?: "", "", true)
            venueId != -1 -> VenueDetailActivity.getCallingIntent(context, venueId, couponCode ?: "")
            categoryId != -1 -> SpecificSearchActivity.getCallingIntent(context, "venue", "", "", listOf(), listOf(), Category(categoryId, null))
            else -> {
                callback.onFail()
                return
            }
        }
        activity.startActivity(intent)
        if (finishCaller) activity.finish()
    }
}
