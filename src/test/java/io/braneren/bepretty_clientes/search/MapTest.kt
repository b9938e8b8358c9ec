/*
 * Drives the map screen under Robolectric against the test backend. openMapFromSearch reaches the
 * map the way a user does, from the search screen's map icon, so the map gets the extras that
 * screen passes. allVenues fetches every venue so the tests can compare what the map shows with
 * the full set. The tests cover markers and carousel rows inside the visible bounds, the info
 * window leading to venue detail, the my-location button with and without a fix, and a map started
 * without extras.
 */
package io.braneren.bepretty_clientes.search

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.MapView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.repositories.VenuesRepository
import io.braneren.bepretty_clientes.repositories.impl.VenuesRepositoryImpl
import io.braneren.bepretty_clientes.view.activity.MapActivity
import io.braneren.bepretty_clientes.view.activity.SpecificSearchActivity
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MapTest : BackendTest() {

    private fun openMapFromSearch(): MapActivity {
        val search = Robolectric.buildActivity(SpecificSearchActivity::class.java,
                SpecificSearchActivity.getCallingIntent(ctx, "venue", "", "", listOf(), listOf(), null)).setup().get()
        // The click only queues the started intent. The next line takes it from the shadow and
        // builds it into a real activity.
        shadowOf(search).clickMenuItem(R.id.map_icon)
        return Robolectric.buildActivity(MapActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
    }

    private fun allVenues(): List<Venue> = await { reply ->
        VenuesRepositoryImpl().fetchVenueListWithBoundaries(ctx, 0, -90.0, -180.0, 90.0, 180.0, object : VenuesRepository.VenuesListCallback {
            override fun onError(error_message: String, error_code: Int?) = fail(error_message)
            override fun onDataFetched(venues: List<Venue>) = reply(venues)
        })
    }

    @Test
    fun mapShowsTheVenuesInsideItsBoundsAndItsInfoWindowOpensTheVenue() {
        val all = allVenues()
        val screen = openMapFromSearch()
        val carousel = screen.findViewById<RecyclerView>(R.id.nearVenuesList)
        // Waits for the carousel to show before the bounds, markers and rows are read and
        // compared.
        idleUntil("carousel") { carousel.visibility == View.VISIBLE }

        val bounds = screen.map.projection.visibleRegion.latLngBounds
        // A venue counts as inside when both its latitude and its longitude fall in the closed
        // ranges of the visible region.
        val inside = all.filter {
            it.geolat in bounds.southwest.latitude..bounds.northeast.latitude && it.geolng in bounds.southwest.longitude..bounds.northeast.longitude
        }.map { it.name }.toSet()
        // Requiring some venues inside but not all of them shows that the map filters by bounds
        // instead of showing everything or nothing.
        assertTrue(inside.isNotEmpty() && inside.size < all.size)
        assertEquals(inside, screen.map.markers.map { it.title }.toSet())
        assertEquals(inside, rowTexts(carousel, R.id.venueName).toSet())

        val marker = screen.map.markers.first()
        // Clicking a marker must open its info window inside the map view and hide the carousel,
        // as the next two checks expect.
        screen.map.performMarkerClick(marker)
        assertEquals(marker.title, screen.findViewById<MapView>(R.id.mapView).findViewById<TextView>(R.id.venueName).text.toString())
        assertEquals("the carousel gives way to the info window", View.GONE, carousel.visibility)

        screen.map.performInfoWindowClick(marker)
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(VenueDetailActivity::class.java.name, detail.component!!.className)
        // The expected id is found by matching the marker title against venue names, so the check
        // relies on those names being unique.
        assertEquals(all.first { it.name == marker.title }.id, detail.getIntExtra("venue_id", 0))
    }

    @Test
    fun myLocationNeedsAFixAndThenCentresTheMapOnTheUser() {
        val screen = openMapFromSearch()
        val button = screen.findViewById<View>(R.id.navBtn)
        // With no permission and no location, the click must leave the button unselected and show
        // the snackbar asking to turn on the GPS.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isSelected)
        assertEquals(screen.getString(R.string.activate_gps_txt),
                screen.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())

        // Granting the permission, enabling the GPS provider and setting a fresh last known
        // location gives the screen a fix to centre on.
        shadowOf(screen.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -33.4545; longitude = -70.601; time = System.currentTimeMillis()
        })
        button.performClick()
        // Lets the click debouncing, shared by every bound button, take clicks again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isSelected)
        // The tolerance of 1e-9 means the camera must sit exactly on the location set above.
        assertEquals(-33.4545, screen.map.cameraPosition.target.latitude, 1e-9)
        assertEquals(-70.601, screen.map.cameraPosition.target.longitude, 1e-9)
    }

    @Test
    fun withoutExtrasTheMapClosesAndIsDestroyedCleanly() {
        // Built with no intent, the activity is already finishing after setup, and the rest of its
        // lifecycle must still run without throwing.
        val controller = Robolectric.buildActivity(MapActivity::class.java).setup()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }
}
