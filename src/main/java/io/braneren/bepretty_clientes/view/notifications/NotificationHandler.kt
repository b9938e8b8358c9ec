package io.braneren.bepretty_clientes.view.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.activity.BookingDetailActivity
import io.braneren.bepretty_clientes.view.activity.HomePageActivity
import io.braneren.bepretty_clientes.view.activity.PromotionDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity

/**
 * Opens what a tapped push message points at, above the home screen so Back lands there.
 */
class NotificationHandler {

    /**
     * The intent's type is the message's NotificationType and its extras the message's data.
     * When finishCaller is set the calling screen (the start) closes.
     */
    fun handle(intent: Intent, activity: Activity, finishCaller: Boolean) {
        val type = NotificationType.from(intent.type)
        val extras = intent.extras ?: Bundle()
        extras.getString("id")?.let { Analytics.getInstance().trackOpenedNotification(it, type.toString()) }

        val home = Intent(activity, HomePageActivity::class.java)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val target = type?.let { targetIntent(activity, it, extras) }
        if (target == null) activity.startActivity(home) else activity.startActivities(arrayOf(home, target))
        if (finishCaller) activity.finish()
    }

    private fun targetIntent(context: Context, type: NotificationType, extras: Bundle): Intent? {
        val target = type.targetExtra?.let { extras.getString(it) } ?: return null
        return when (type) {
            NotificationType.BOOKING -> BookingDetailActivity.getCallingIntent(context, target.toInt())
            NotificationType.VENUE -> VenueDetailActivity.getCallingIntent(context, target.toInt(), "")
            NotificationType.PROMOTION -> PromotionDetailActivity.getCallingIntent(context, target)
            NotificationType.MARKETING -> null
        }
    }
}
