/*
 * Tests the booking detail screen on the logged-in user's seeded bookings. Cancelling, rating and
 * rescheduling each send the booking back as the activity result, each with its own result code. A
 * booking of another user shows only an error. Each test opens the screen with open, which waits
 * until the loader hides, and clicks through click so the debounced buttons respond.
 */
package io.braneren.bepretty_clientes.booking

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.view.activity.BookingDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Ana's seeded bookings on their detail screen: 2 is still to come, 3 is past and rated, 5 is
 * another user's.
 */
class BookingDetailTest : BookingScreenTest() {

    /**
     * Builds the activity from the screen's own calling intent for the id, then waits until the
     * loader is hidden or settle gives up.
     */
    private fun open(bookingId: Int): BookingDetailActivity {
        val activity = Robolectric.buildActivity(BookingDetailActivity::class.java, BookingDetailActivity.getCallingIntent(ctx, bookingId)).setup().get()
        settle { !shown(activity, R.id.booking_detail_loader) }
        return activity
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and it is attached to a
     * window.
     */
    private fun shown(activity: BookingDetailActivity, id: Int) = activity.findViewById<View>(id).isShown

    /** Clicks a bound button and lets its debouncing listener take clicks again. */
    private fun click(activity: BookingDetailActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Holds what the activity passed to setResult, or null when it never set one.
     */
    private fun result(activity: BookingDetailActivity) = shadowOf(activity).resultIntent

    @Test
    fun cancellingAComingBookingReturnsItCancelledToTheBookingsTab() {
        val activity = open(2)
        // A coming booking can be cancelled but not rated.
        assertEquals(true, shown(activity, R.id.cancel_button))
        assertEquals(false, shown(activity, R.id.rate_button))

        click(activity, R.id.cancel_button)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Result code 3 marks a cancellation; the tests below expect 2 for a rating and 1 for a
        // rescheduling.
        settle { shadowOf(activity).resultCode == 3 }

        val booking = result(activity).getSerializableExtra("booking") as Booking
        assertEquals(2, booking.id)
        assertEquals(Booking.STATUS_CANCELLED, booking.status)
        // The server's record is cancelled as well, not just the returned copy.
        assertEquals("cancelled", server.bookings().first { it["id"].asInt == 2 }["status"].asString)
        assertEquals(activity.getString(R.string.booking_status_cancelled), activity.findViewById<TextView>(R.id.detail_status).text.toString())
        assertEquals(false, shown(activity, R.id.cancel_button))
    }

    @Test
    fun ratingAPastBookingReturnsItsComment() {
        val past = server.bookings().first { it["id"].asInt == 3 }
        // Clears the seeded comment on the server so the screen offers rating; JsonObject.add with
        // null stores a JSON null.
        past.add("comment", null)
        val activity = open(3)
        click(activity, R.id.rate_button)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.customView!!.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        dialog.customView!!.findViewById<EditText>(R.id.comment_input).setText("Muy bien")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // Result code 2 is the rating result, and the returned booking then carries the rating and
        // text given.
        settle { shadowOf(activity).resultCode == 2 }

        val booking = result(activity).getSerializableExtra("booking") as Booking
        assertEquals(4, booking.comment!!.rating)
        assertEquals("Muy bien", booking.comment!!.text)
        assertEquals(false, shown(activity, R.id.rate_button))
    }

    @Test
    fun reschedulingOpensTheServiceScheduleOnTheBookingDay() {
        val activity = open(2)
        click(activity, R.id.rebook_button)
        // There is no settle here, so the code and booking_id must already be set once click has
        // idled the main looper.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(2, result(activity).getIntExtra("booking_id", 0))
        val schedule = shadowOf(activity).nextStartedActivity
        // Compares only the last segment of the short class name.
        assertEquals("VenueServiceDetailActivity", schedule.component!!.shortClassName.substringAfterLast('.'))
        // The expected day is the booking's start date formatted as yyyyMMdd in the default time
        // zone, the form the DAY extra must match.
        val day = DateTime(server.bookings().first { it["id"].asInt == 2 }["start_date"].asString).toString("yyyyMMdd")
        assertEquals(day, schedule.getStringExtra(VenueServiceDetailActivity.DAY))
    }

    @Test
    fun anotherUsersBookingIsNotShown() {
        val activity = open(5)
        // The content stays hidden, no result is set, and the server's message shows in a
        // snackbar.
        assertEquals(false, shown(activity, R.id.booking_detail_content))
        assertNull(result(activity))
        assertEquals("La reserva no existe", activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
    }
}
