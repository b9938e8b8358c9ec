/*
 * Tests analytics and push handling. The Analytics calls must reach CleverTap, Firebase Analytics
 * and Customer.io, with Customer.io calls read from server. MyFirebaseMessagingService must turn
 * messages into notifications and register new tokens with the backend. Delivery to server is
 * asynchronous, so customerIo waits with idleUntil and the token test polls inside await.
 */
package io.braneren.bepretty_clientes.libraries

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.braneren.bepretty_clientes.MyFirebaseMessagingService
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.activity.MainActivity
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.util.OnBoardingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushAndAnalyticsTest : BackendTest() {

    /**
     * Id 1 here is the receiver_id that the message test must match.
     */
    private val ana = User().apply { id = 1; email = "ana@example.cl"; first_name = "Ana"; last_name = "Rojas" }

    /** The Customer.io call of the kind whose body has the value, once the stand-in has it. */
    private fun customerIo(call: String, key: String, value: String): JsonObject {
        // A lambda rather than a value, so each call reads the recorded calls again. lastOrNull
        // takes the newest call of the given kind whose body key holds the value, and a body
        // without that key yields null and does not match.
        val found = { server.customerIoCalls().lastOrNull { it["call"].asString == call && it["body"].asJsonObject[key]?.asString == value } }
        idleUntil(call) { found() != null }
        // The !! relies on idleUntil having seen a match under the same condition.
        return found()!!
    }

    @Test
    fun aTrackedEventReachesEveryTrackerWithItsProperties() {
        // The app's analytics keep the first application they see; Robolectric gives each test its own.
        Analytics::class.java.getDeclaredField("analytics").apply { isAccessible = true }.set(null, null)
        Analytics.getInstance(ctx)
        // The login identifies the user to Customer.io, under the country's site id.
        OnBoardingUtil.setOnboardingCompleted(ctx)
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("ana@example.cl")
        login.findViewById<EditText>(R.id.password).setText("secreto")
        login.findViewById<Button>(R.id.login_button).performClick()
        val identify = customerIo("identify", "email", "ana@example.cl")
        // The customer is the user id as a string, and the site id is the one for the country.
        assertEquals(listOf("1", "cio-cl"), listOf(identify["customer"], identify["site"]).map { it.asString })

        // One call with country, venue id and name is expected to reach all three trackers.
        Analytics.getInstance().trackVenueSelected("CL", 3, "Salón Bella Vista")
        val cleverTap = CleverTapAPI.getInstance(ctx).pushedEvents.last()
        assertEquals("Select Venue", cleverTap.key)
        // CleverTap receives the readable event name with a map of the same values.
        assertEquals(mapOf("Venue Id" to 3, "Venue Name" to "Salón Bella Vista"), cleverTap.value)
        val firebase = FirebaseAnalytics.getInstance(ctx).loggedEvents.last()
        assertEquals("select_venue", firebase.key)
        // Firebase receives a snake_case name, with the venue id under venue_id.
        assertEquals(3, firebase.value.get("venue_id"))
        val customerIo = customerIo("track", "name", "Select Venue")
        assertEquals("1", customerIo["customer"].asString)
        // Comparing parsed JSON makes the test ignore key order and spacing. Customer.io nests the
        // same properties under data.
        assertEquals(JsonParser().parse("""{"name": "Select Venue", "data": {"Venue Id": 3, "Venue Name": "Salón Bella Vista"}}"""), customerIo["body"])

        // After logout, an event before the next identify goes under the user stored by then, not under Ana.
        Analytics.getInstance().trackLogout("CL")
        // The second user is stored after logout and before the next event is tracked.
        StorageAPI(ctx).saveUser(User().apply { id = 2; email = "luis@example.cl" })
        Analytics.getInstance().trackPressKeepBooking()
        assertEquals("2", customerIo("track", "name", "Tap Keep Booking")["customer"].asString)
    }

    @Test
    fun eachKindOfMessageIsShownAndOpensItsTarget() {
        StorageAPI(ctx).saveUser(ana)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // receiver_id 2 does not match the stored user id 1, so no notification is posted.
        service.onMessageReceived(RemoteMessage(mapOf("id" to "9", "type" to "booking", "receiver_id" to "2", "booking_id" to "55"), null, null))
        assertTrue(notifications.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage(mapOf("id" to "9", "type" to "booking", "receiver_id" to "1", "booking_id" to "55",
                "title" to "Tu reserva", "message" to "Mañana a las 10:00"), null, null))
        // Every message posts under the same NOTIFICATION_ID, so each one replaces the previous;
        // the marketing check later reads that same id.
        val booking = notifications.getNotification(MyFirebaseMessagingService.NOTIFICATION_ID)
        // savedIntent is the intent inside the notification's content PendingIntent, which is what
        // a tap would open.
        val tap = shadowOf(booking.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("55", tap.getStringExtra("booking_id"))

        // A message with only the CIO delivery keys and a separate title and body is treated as
        // marketing.
        service.onMessageReceived(RemoteMessage(mapOf("CIO-Delivery-ID" to "d1", "CIO-Delivery-Token" to "t1"), "Ofertas", "20% en uñas"))
        val marketing = shadowOf(notifications.getNotification(MyFirebaseMessagingService.NOTIFICATION_ID))
        assertEquals("Ofertas", marketing.contentTitle)
        assertEquals("marketing", shadowOf(notifications.getNotification(MyFirebaseMessagingService.NOTIFICATION_ID).contentIntent).savedIntent.getStringExtra("type"))
    }

    @Test
    fun aNewTokenIsRegisteredWithTheBackendForTheUser() {
        loginAsAna()
        // The user is also stored locally after login, so the service finds it when the token
        // arrives.
        StorageAPI(ctx).saveUser(ana)
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-de-ana")
        assertEquals("token-de-ana", await<String> { reply ->
            repeat(250) {
                // The first registered device answers await with its registration_id, and
                // return@await stops the polling.
                server.devices().firstOrNull()?.let { reply(it.get("registration_id").asString); return@await }
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        })
    }
}
