/*
 * Handles Firebase Cloud Messaging token refreshes and incoming data messages. A new token is
 * saved to shared preferences, where getToken reads it, and passed to the notifications
 * repository. Data messages with both customer.io delivery fields are tracked and, when they carry
 * a notification part, shown as a marketing notification; others go to handleBePrettyNotification,
 * which shows them only for the stored user or for everyone. Both paths build the notification
 * from a Bundle via NotificationFactory under NOTIFICATION_ID.
 */
package io.braneren.bepretty_clientes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.repositories.NotificationsRepository
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.analytics.trackers.CustomerIOAnalytics
import io.braneren.bepretty_clientes.util.exceptions.UnknownNotificationException
import io.braneren.bepretty_clientes.view.notifications.NotificationFactory
import io.braneren.bepretty_clientes.view.notifications.NotificationsRepositoryImpl

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Extra keys used when building the marketing notification's Bundle.
     */
    val TAG = "FirebaseMessaging"
    val MESSAGE = "message"
    val TITLE = "title"
    val TYPE = "type"
    /**
     * Declared as a var, so the repository used for register and unregister can be replaced.
     */
    var notificationsRepository: NotificationsRepository = NotificationsRepositoryImpl()

    override fun onNewToken(token: String?) {
        if (token != null) {
            Log.d(TAG, "Refreshed token")
            // Kept where getToken reads it, so a later login can register this device.
            getSharedPreferences("firebaseToken", Context.MODE_PRIVATE).edit().putString("firebaseToken", token).apply()
            // The token is registered only when a user is stored; a logged-out device only
            // unregisters. Both calls are asynchronous, so doing both could delete the new
            // registration.
            if (StorageAPI(this).user != null) {
                notificationsRepository.register(application, token)
            } else {
                notificationsRepository.unregister(applicationContext, token)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {

            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // Messages without both of these keys, for example with only one of them present, fall
            // to the non-marketing path.
            val customerDeliveryId = remoteMessage.data["CIO-Delivery-ID"]
            val customerDeliveryToken = remoteMessage.data["CIO-Delivery-Token"]
            // track notification with customer.io
            if (customerDeliveryId != null && customerDeliveryToken != null) {
                CustomerIOAnalytics(this.applicationContext).analyticsService.trackPushNotificationOpened(this.applicationContext, customerDeliveryId, customerDeliveryToken)

                // handle marketing notification
                if (remoteMessage.notification != null) {
                    // The Intent only serves as a carrier; its extras Bundle, with type
                    // "marketing", title and body, is what goes to NotificationFactory.
                    val intent = Intent()
                    intent.putExtra(TYPE, "marketing")
                    intent.putExtra(TITLE, remoteMessage.notification!!.title)
                    intent.putExtra(MESSAGE, remoteMessage.notification!!.body)
                    val notification = NotificationFactory.getNotification(NOTIFICATION_ID, this, applicationContext, intent.extras)
                    notification.send()
                }
            } else {
                // handle non-marketing notification
                handleBePrettyNotification(remoteMessage.data)
            }

        }
    }

    /**
     * Copies every data entry into a Bundle for NotificationFactory; any exception in parsing,
     * lookup or sending is logged to Crashlytics together with the Bundle and then dropped.
     */
    private fun handleBePrettyNotification(data: Map<String, String>?) {
        if (data != null && data.isNotEmpty()) {
            // add notification params to extras
            val bundle = Bundle()
            for ((key, value) in data.entries) {
                bundle.putString(key, value)
            }
            try {
                val user = StorageAPI(this.applicationContext).user
                // require receiver_id field or don't show
                if (!data.containsKey("receiver_id")) {
                    return
                }
                // Throws NumberFormatException on a non-numeric receiver_id, which the catch below
                // logs.
                val receiverId = Integer.parseInt(data["receiver_id"])
                // With no stored user, userId is 0, so only receiver_id 0 is shown; e.g.
                // receiver_id 15 with user 15 shows, with user 7 returns.
                val userId = user?.id ?: 0
                // must match the current user, unless it is 0 (meant for any user)
                if (receiverId != userId && receiverId != 0) {
                    return
                }
                val notification = NotificationFactory.getNotification(NOTIFICATION_ID, this, applicationContext, bundle)
                // A missing "id" entry throws here, before send, and is handled by the catch.
                Analytics.getInstance().trackReceivedNotification(data["id"]!!, data["type"])
                notification!!.send()
            } catch (ex: Exception) {
                Crashlytics.logException(UnknownNotificationException(bundle))
                Crashlytics.logException(ex)
                ex.printStackTrace()
            }

        }
    }

    companion object {
        @JvmField
        var NOTIFICATION = "notification"
        /**
         * Shared by both notification paths, so each new notification uses the same id.
         */
        const val NOTIFICATION_ID = 2
    }

    fun getToken(context: Context): String {
        val myPreferencesToken = "firebaseToken"
        val myTokenFirebase = "firebaseToken"
        val sharedPreferences = context.getSharedPreferences(myPreferencesToken, Context.MODE_PRIVATE)
        // Returns "empty" when onNewToken has not saved a token yet.
        return sharedPreferences.getString(myTokenFirebase, "empty")
    }
}
