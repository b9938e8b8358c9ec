package io.braneren.bepretty_clientes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

import java.util.HashMap

/**
 * Swift equivalent of NotificationCenter, adds observers for NSNotificationEvents and posts events
 */
class NotificationCenter {

    companion object {

        /**
         * Register a BroadcastReceiver for a specific notification
         * @param context: Context instance, usually in Activities pass 'this' activity instance
         * @param notification: NotificationType to be listened to
         * @param responseHandler: BroadCastReceiver instance that implements 'onReceive'
         */
        @JvmStatic fun addObserver(context: Context, notification: NotificationType, responseHandler: BroadcastReceiver) {
            // The filter action is the enum constant's name, so observers only get posts made with
            // that same NotificationType.
            LocalBroadcastManager.getInstance(context).registerReceiver(responseHandler, IntentFilter(notification.name))
        }

        /**
         * Unregister a specific BroadcastReceiver previously registered
         * @param context: Context instance, usually in Activities pass 'this' activity instance
         * @param responseHandler: BroadCastReceiver instance previously registered
         */
        @JvmStatic fun removeObserver(context: Context, responseHandler: BroadcastReceiver) {
            // Removes the receiver from every filter it was registered with, not just one
            // notification.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(responseHandler)
        }

        /**
         * Post a notification to the registered observers
         * @param context: Context instance
         * @param notification: NotificationType to post/send
         * @param params: optional HashMap<String, String> parameters for the notification
         */
        @JvmStatic fun postNotification(context: Context, notification: NotificationType, params: HashMap<String, String>?) {
            val intent = Intent(notification.name)
            // A null params sends the broadcast with no extras; otherwise every entry becomes a
            // string extra.
            if (params != null) {
                for ((key, value) in params) {
                    intent.putExtra(key, value)
                }
            }

            // Delivery is local to this app process and asynchronous, so observers run after this
            // call returns.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    // Add notifications here to use
    enum class NotificationType {
        /**
         * Each constant's name is used as the broadcast action, so renaming one changes what
         * observers must register for.
         */
        SelectedCityUpdated,
    }

}
