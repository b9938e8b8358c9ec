package io.braneren.bepretty_clientes.repositories

import android.content.Context
import android.os.Looper
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import io.braneren.bepretty_clientes.backend.BackendServer
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.network.CustomCookieManager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs the app's repositories against the backend stand-in, started in-process on a free port for each test class.
 * Robolectric gives every test fresh preferences, so a test starts without a session.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {

    protected val ctx: Context get() = RuntimeEnvironment.getApplication()

    /** Logs ana in by e-mail through the app's cookie store, as the login screen will. */
    protected fun loginAsAna() {
        val client = OkHttpClient().apply { cookieHandler = CustomCookieManager(ctx) }
        val body = RequestBody.create(MediaType.parse("application/json"), """{"email":"ana@example.cl","password":"secreto"}""")
        val response = client.newCall(Request.Builder().url("$baseUrl/api/v1/users/login/").post(body).build()).execute()
        response.body().close()
        assertEquals(200, response.code())
    }

    /** Starts a call and idles the main looper until its listener hands a value to the reply function. */
    protected fun <T> await(call: (reply: (T) -> Unit) -> Unit): T {
        val result = AtomicReference<Any?>(NONE)
        call { result.set(it) }
        repeat(250) {
            if (result.get() === NONE) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertNotSame("no reply", NONE, result.get())
        @Suppress("UNCHECKED_CAST")
        return result.get() as T
    }

    /** Idles the main looper, letting the backend's replies in, until the condition holds. */
    protected fun idleUntil(what: String = "condition", condition: () -> Boolean) {
        repeat(250) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        fail("never happened: $what")
    }

    /** Santiago time in some days at the hour, as the app sends dates. */
    protected fun at(days: Int, hour: Int): String =
        DateTime(DateTimeZone.forID("America/Santiago")).withTimeAtStartOfDay().plusDays(days).withHourOfDay(hour)
            .toString("yyyy-MM-dd'T'HH:mm:ssZZ")

    companion object {
        private val NONE = Any()
        lateinit var server: BackendServer
        lateinit var baseUrl: String

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = BackendServer()
            baseUrl = server.start(0)
            System.setProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY, baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY)
        }
    }
}
