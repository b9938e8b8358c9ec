/*
 * Tests how LinkDispatcherActivity routes VIEW links. open starts it with an ACTION_VIEW intent
 * for a link, and target returns the first activity it started, or null. logIn stores a user so
 * that known paths open their screens. Without a user, a link goes to the start screen and its
 * country is stored. A link for another country's domain first asks in a dialog and, once
 * accepted, logs out and finishes.
 */
package io.braneren.bepretty_clientes.links

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.LinkDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LinkDispatcherTest {

    private fun open(link: String): LinkDispatcherActivity =
        Robolectric.buildActivity(LinkDispatcherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    private fun target(link: String): Intent? = shadowOf(open(link)).nextStartedActivity

    private fun logIn() = StorageAPI(RuntimeEnvironment.getApplication()).saveUser(User().apply { id = 1; email = "ana@example.cl" })

    @Test
    fun eachRouteOpensItsScreen() {
        logIn()
        // Both the Spanish and English path forms are listed, along with query parameters and the
        // app's own scheme. Each entry names the screen it must open.
        val routes = mapOf(
            "https://www.example.cl/" to "SplashActivity",
            "https://www.example.cl/centros/3?coupon=VERANO" to "VenueDetailActivity",
            "https://www.example.cl/venues/3" to "VenueDetailActivity",
            "https://www.example.cl/centros/3/servicios/12?day=20261220" to "VenueServiceDetailActivity",
            "https://www.example.cl/venues/3/services/12" to "VenueServiceDetailActivity",
            "https://www.example.cl/venues/3/products/5" to "ProductDetailActivity",
            "https://www.example.cl/centros/3/produtos/shampoo-300" to "ProductDetailActivity",
            "https://www.example.cl/usuario/me/reservas/55" to "BookingDetailActivity",
            "https://www.example.cl/users/me/bookings/pending/detail/55" to "BookingDetailActivity",
            "https://www.example.cl/promociones/dia-de-la-madre" to "PromotionDetailActivity",
            "https://www.example.cl/promotions" to "PromotionsListActivity",
            "https://www.example.cl/link?venue_id=3" to "SplashActivity",
            "bepretty://www.example.cl/promociones" to "PromotionsListActivity")
        for ((link, screen) in routes) {
            // The link is the failure message, so a failing entry names its route. Only the short
            // class name after the last dot is compared.
            assertEquals(link, screen, target(link)!!.component!!.shortClassName.substringAfterLast('.'))
        }
    }

    @Test
    fun unknownPathsGoToTheBrowserAndLoggedOutLinksToTheStart() {
        logIn()
        val unknown = target("https://www.example.cl/no/existe")!!
        // A path with no route is handed to a browser package instead of an app screen.
        assertEquals("com.android.chrome", unknown.`package`)

        StorageAPI(RuntimeEnvironment.getApplication()).deleteUser()
        val start = target("https://www.example.com.co/centros/3")!!
        // Without a stored user, the link goes to SplashActivity with its original data, and the
        // country code is stored from the link's domain.
        assertEquals("SplashActivity", start.component!!.shortClassName.substringAfterLast('.'))
        assertEquals("https://www.example.com.co/centros/3", start.dataString)
        assertEquals("CO", Libcomun.getStoredCountryCode(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun anotherCountrysLinkAsksToSwitchAndLogsOut() {
        logIn()
        val dispatcher = open("https://www.example.com.br/centros/3")
        // Nothing is started until the user answers the dialog.
        assertNull(shadowOf(dispatcher).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // After accepting, the new country is stored, the user is removed and the dispatcher
        // finishes.
        assertEquals("BR", Libcomun.getStoredCountryCode(dispatcher))
        assertNull(StorageAPI(dispatcher).user)
        assertTrue(dispatcher.isFinishing)
    }
}
