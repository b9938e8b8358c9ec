package io.braneren.bepretty_clientes.booking

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.CustomCookieManager
import io.braneren.bepretty_clientes.repositories.BackendTest
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Ana logged in and stored, as after the login screen, and helpers to follow the screens of a
 * booking against the backend stand-in.
 */
abstract class BookingScreenTest : BackendTest() {

    @Before
    fun logIn() {
        loginAsAna()
        StorageAPI(ctx).saveUser(User().apply { id = 1; email = "ana@example.cl"; first_name = "Ana"; last_name = "Rojas" })
    }

    /** The service and its venue as the backend serves them to the service's screen. */
    protected fun serviceAndVenue(serviceId: Int): Pair<Service, Venue> {
        val client = OkHttpClient().apply { cookieHandler = CustomCookieManager(ctx) }
        val response = client.newCall(Request.Builder().url("$baseUrl/api/v1/services/$serviceId/?venue=1").build()).execute()
        val json = Gson().fromJson(response.body().string(), JsonObject::class.java)
        return Gson().fromJson(json["service"], Service::class.java) to Gson().fromJson(json["venue"], Venue::class.java)
    }

    /** Lets timers, debounces and backend replies run until the condition holds, for at most a few seconds. */
    protected fun settle(condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    protected fun nextStarted(activity: Activity): Intent? {
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }
}
