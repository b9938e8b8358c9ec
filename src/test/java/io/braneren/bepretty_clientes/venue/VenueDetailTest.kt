/*
 * Exercises VenueDetailActivity against the backend BackendTest provides: the offers list and the
 * screens its rows lead to, the contact tab's map, weekly hours, outgoing intents and share text,
 * and the comments tab, where a comment is added logged out and then logged in. Each test builds
 * the screen from its calling intent and waits in shown until the venue pager has an adapter,
 * taken as the sign that the venue loaded. Clicks that leave the screen are checked through the
 * next intent Robolectric recorded, without opening it.
 */
package io.braneren.bepretty_clientes.venue

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TableLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.activity.ProductDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * ctx, idleUntil and loginAsAna come from BackendTest.
 */
class VenueDetailTest : BackendTest() {

    @Before
    fun analytics() {
        // The Analytics singleton is created before any activity is built.
        Analytics.getInstance(ctx)
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen.
     */
    private fun screen(venueId: Int) = Robolectric.buildActivity(VenueDetailActivity::class.java,
        VenueDetailActivity.getCallingIntent(ctx, venueId, "")).setup()

    private fun open(venueId: Int) = shown(screen(venueId))

    private fun shown(controller: ActivityController<VenueDetailActivity>): VenueDetailActivity {
        val activity = controller.get()
        // Tabs exist only once the pager has an adapter, so callers wait here before switching
        // pages.
        idleUntil { activity.findViewById<ViewPager>(R.id.venue_pager).adapter != null }
        return activity
    }

    /** Shares from the contact tab and gives the text sent. */
    private fun share(activity: VenueDetailActivity): String {
        // Page 2 is the contact tab, where the share action is used.
        activity.findViewById<ViewPager>(R.id.venue_pager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0))
        // The started intent carries the real one in EXTRA_INTENT, as a chooser does, and the text
        // is read from that inner intent.
        return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Searches the view tree depth first for a TextView showing exactly the text; visibility is
     * not checked.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Unspecified measure specs and a tall layout make the RecyclerView bind every row, so
     * childCount covers all items.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        // A row with offer_name is an offer; any other row is cast to TextView as a section header
        // such as Servicios, and a row of another kind fails the cast.
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(R.id.offer_name) ?: row as TextView).text.toString()
        }
    }

    @Test
    fun venueOpensWithItsServicesAndProducts() {
        val activity = open(1)
        assertEquals("Salón Bella Providencia", activity.title)
        val offers = activity.findViewById<RecyclerView>(R.id.offers_list)
        // Eight items: two headers and six offers, in the order asserted below.
        idleUntil { offers.adapter!!.itemCount == 8 }
        assertEquals(listOf("Servicios", "Corte de pelo mujer", "Tintura completa", "Manicure", "Maquillaje social",
            "Productos", "Shampoo Reparador", "Esmalte Semipermanente"), rows(offers))

        // Child 0 is the Servicios header, so child 2 is the second service, with service id 2 at
        // venue 1.
        offers.getChildAt(2).performClick()
        val booking = shadowOf(activity).nextStartedActivity
        assertEquals(VenueServiceDetailActivity::class.java.name, booking.component!!.className)
        assertEquals(2, booking.getIntExtra(VenueServiceDetailActivity.SERVICE_ID, 0))
        assertEquals(1, booking.getIntExtra(VenueServiceDetailActivity.VENUE_ID, 0))

        // Child 7 is the second product, after the Productos header at child 5.
        offers.getChildAt(7).performClick()
        val product = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, product.component!!.className)
    }

    @Test
    fun contactTabShowsTheWeeksHoursWithClosedDays() {
        // The controller is kept so the screen can be recreated at the end of the test.
        val controller = screen(6)
        val activity = shown(controller)
        activity.findViewById<ViewPager>(R.id.venue_pager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // Without the location permission the map still shows the venue.
        var map: GoogleMap? = null
        // The callback must have run before the next line, as map!! requires.
        activity.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        assertEquals(listOf("Maquillaje Reina"), map!!.markers.map { it.title })
        val table = activity.findViewById<TableLayout>(R.id.weekly_schedule_table)
        // Seven rows, one for each day, starting with Monday.
        assertEquals(7, table.childCount)
        val monday = table.getChildAt(0)
        assertEquals("Lunes", monday.findViewById<TextView>(R.id.dayabel).text.toString())
        assertEquals("Cerrado", monday.findViewById<TextView>(R.id.startLabel).text.toString())
        // A closed day shows Cerrado in the start label and hides the end label.
        assertEquals(View.GONE, monday.findViewById<View>(R.id.endLabel).visibility)
        val tuesday = table.getChildAt(1)
        assertEquals("11:00", tuesday.findViewById<TextView>(R.id.startLabel).text.toString())
        assertEquals("19:00", tuesday.findViewById<TextView>(R.id.endLabel).text.toString())
        assertEquals(View.VISIBLE, tuesday.findViewById<View>(R.id.endLabel).visibility)

        // Hand-offs: the store page while the app is missing, the app once it is there; the dialer.
        val waze = activity.findViewById<View>(R.id.wazeButton)
        waze.performClick()
        // Before the package is installed, the button opens its store page.
        assertEquals("market://details?id=com.waze", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.waze" })
        waze.performClick()
        // After installing it, the button opens the app directly; only the start of the
        // coordinates is checked.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("waze://?ll=-33."))
        activity.findViewById<View>(R.id.call).performClick()
        assertEquals("tel:+56223334444", shadowOf(activity).nextStartedActivity.dataString)
        // This venue has no WhatsApp number: WhatsApp opens without one.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        activity.findViewById<View>(R.id.whatsapp).performClick()
        assertEquals("whatsapp://send", shadowOf(activity).nextStartedActivity.dataString)

        // Share sends the venue's page, also once the system has recreated the screen.
        assertTrue(share(activity).endsWith("/centros/6"))
        // recreate rebuilds the activity, and shown waits for it to load again before sharing, so
        // the share text must still hold the venue's page.
        assertTrue(share(shown(controller.recreate())).endsWith("/centros/6"))
    }

    @Test
    fun commentsListAndAddOneWhenLoggedIn() {
        val activity = open(1)
        val pager = activity.findViewById<ViewPager>(R.id.venue_pager)
        // Page 1 is the comments tab.
        pager.currentItem = 1
        val comments = activity.findViewById<RecyclerView>(R.id.commentsList)
        // The venue has two comments before any is added.
        idleUntil { comments.adapter!!.itemCount == 2 }

        fun addComment(text: String) {
            activity.findViewById<View>(R.id.fab).performClick()
            // The fab opens an AlertDialog, and the latest dialog shown is that one.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<RatingBar>(R.id.add_comment_rating)!!.rating = 4f
            dialog.findViewById<EditText>(R.id.add_comment_text)!!.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        // Logged out, the backend's refusal is shown and the list stays as it was.
        addComment("Muy bien")
        // Waits until the refusal text appears anywhere in the window.
        idleUntil { shows(activity.window.decorView, "Debes iniciar sesión") }
        assertEquals(2, comments.adapter!!.itemCount)

        loginAsAna()
        addComment("Me encantó")
        // The count goes from 2 to 3, and the new comment is shown as the first row.
        idleUntil { comments.adapter!!.itemCount == 3 }
        comments.measure(0, 0)
        comments.layout(0, 0, 1000, 5000)
        val first = comments.getChildAt(0)
        assertEquals("Me encantó", first.findViewById<TextView>(R.id.comment_text).text.toString())
        assertEquals(4f, first.findViewById<RatingBar>(R.id.comment_rating).rating, 0f)
        assertTrue(first.findViewById<TextView>(R.id.comment_user_name).text.startsWith("Ana"))
    }
}
