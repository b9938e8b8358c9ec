/*
 * Drives VenueServiceDetailActivity against the backend from BackendTest, in the Santiago zone,
 * which is set before each test and restored after it so other tests keep the JVM default. The
 * single test follows the booking flow. The requested day and its first free slot are preselected,
 * and Continue is refused while another day loads. Choosing a provider shows that provider's taken
 * times, a picked slot reaches BookingConfirmationActivity as intent extras, and the month picker
 * reloads from the first day of a month. times splits a schedule into free slot starts and the
 * other entries, which are DateTime values.
 */
package io.braneren.bepretty_clientes.venue

import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.AvailableBooking
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.activity.BookingConfirmationActivity
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity
import io.braneren.bepretty_clientes.view.components.BookingSchedulePicker
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.TimeZone

class VenueServiceDetailTest : BackendTest() {

    private val santiago = TimeZone.getTimeZone("America/Santiago")
    /**
     * Read when the test instance is built, before setUp changes it, so restoreZone can put it
     * back.
     */
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        Analytics.getInstance(ctx)
        TimeZone.setDefault(santiago)
        // Joda keeps its own default zone, so it is set from the same TimeZone for both to agree.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(santiago))
    }

    @After
    fun restoreZone() {
        TimeZone.setDefault(defaultZone)
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(defaultZone))
    }

    /**
     * Free entries are AvailableBooking and the rest must be DateTime; any other kind fails the
     * cast.
     */
    private fun times(schedule: List<Any>, free: Boolean): List<String> =
        schedule.filter { (it is AvailableBooking) == free }
            .map { ((it as? AvailableBooking)?.startTime ?: it as DateTime).toString("HH:mm") }

    @Test
    fun bookedSlotIsNotFreeAndContinueOpensTheConfirmation() {
        // The stand-in's Sofía (provider 10) has a massage (service 14) at 16:00 in a week.
        val day = DateTime().plusDays(7)
        val activity = Robolectric.buildActivity(VenueServiceDetailActivity::class.java,
            VenueServiceDetailActivity.getCallingIntent(ctx, 14, 5, "VERANO", day.toString("yyyyMMdd"), false)).setup().get()
        idleUntil { activity.presenter?.selectedSlot != null }
        val presenter = activity.presenter!!
        val timeLabel = activity.findViewById<TextView>(R.id.time_label)
        assertEquals(day.toLocalDate(), presenter.daysList[presenter.selectedDayIndex].rawDate.toLocalDate())
        // Any provider is free at 16:00, and the first free slot is preselected.
        assertFalse(times(presenter.schedule, free = false).contains("16:00"))
        assertEquals("10:00", presenter.selectedSlot!!.startTime!!.toString("HH:mm"))

        // Continue while another day loads marks the time as missing, until that day's first slot is picked.
        val dayIndex = presenter.selectedDayIndex
        // Moves to a neighbouring day, the previous one only when the selected day is the last in
        // the list, so that a new load starts.
        presenter.selectDay(if (dayIndex + 1 < presenter.daysList.size) dayIndex + 1 else dayIndex - 1, false)
        activity.findViewById<View>(R.id.continue_button).performClick()
        // Continue during the load turns the time label to the error colour and starts nothing.
        assertEquals(ContextCompat.getColor(ctx, R.color.error_label), timeLabel.currentTextColor)
        assertNull(shadowOf(activity).nextStartedActivity)
        idleUntil { presenter.selectedSlot != null }
        // Once the new day's first slot is selected, the label is back to its normal colour.
        assertEquals(ContextCompat.getColor(ctx, R.color.label_blue), timeLabel.currentTextColor)
        presenter.selectDay(dayIndex, false)
        idleUntil { presenter.selectedSlot != null }

        activity.findViewById<Spinner>(R.id.provider_spinner).setSelection(1)
        // Position 1 picks provider 10; the wait ends once the schedule shows that provider's
        // taken times.
        idleUntil { presenter.chosenProviderId == 10 && times(presenter.schedule, free = false).contains("16:00") }
        // For provider 10, the 15:30, 16:00 and 16:30 slots are taken.
        assertEquals(listOf("15:30", "16:00", "16:30"), times(presenter.schedule, free = false))
        // Changing provider resets the selected slot to the first one.
        assertEquals(0, presenter.selectedSlotIndex)

        // With slots every 30 minutes from 10:00, entry 2 is 11:00, the time the booking_date
        // check below expects.
        presenter.selectTime(presenter.schedule[2] as AvailableBooking, 2)
        activity.findViewById<View>(R.id.continue_button).performClick()
        val confirmation = shadowOf(activity).nextStartedActivity
        assertEquals(BookingConfirmationActivity::class.java.name, confirmation.component!!.className)
        assertEquals(14, (confirmation.getSerializableExtra("service") as Service).id)
        assertEquals(5, (confirmation.getSerializableExtra("venue") as Venue).id)
        assertEquals("Sofía", (confirmation.getSerializableExtra("provider") as BeautyProvider).alias)
        assertFalse(confirmation.getBooleanExtra("dont_care", true))
        // The date is ISO text with the zone's offset, such as T11:00:00-03:00.
        assertEquals(day.withTime(11, 0, 0, 0).toString("yyyy-MM-dd'T'HH:mm:ssZZ"), confirmation.getStringExtra("booking_date"))
        assertEquals("VERANO", confirmation.getStringExtra("coupon_code"))
        // The price of service 14 arrives as 29990.0, and no discount extra is sent.
        assertEquals(29990.0, (confirmation.getSerializableExtra("service_price") as io.braneren.bepretty_clientes.models.Price).amount, 0.0)
        assertNull(confirmation.getSerializableExtra("discount"))

        // A month picked in the header loads that month from its first day.
        activity.findViewById<View>(R.id.monthPickerContainer).performClick()
        val months = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 1 of the month dialog is next month.
        months.performItemClick(null, 1, 0)
        idleUntil { presenter.selectedSlot != null }
        val nextMonth = DateTime().plusMonths(1)
        assertEquals(nextMonth.withDayOfMonth(1).toLocalDate(), presenter.daysList[0].rawDate.toLocalDate())
        assertEquals(nextMonth.monthOfYear, presenter.selectedSlot!!.startTime!!.monthOfYear)
        // The header reads the month's Spanish name, capitalised, then a space and the year.
        assertEquals(nextMonth.monthOfYear().getAsText(java.util.Locale("es")).replaceFirstChar { it.uppercase() } + " " + nextMonth.year,
            activity.findViewById<TextView>(R.id.month_picker).text.toString())

        // A picker made in code shows the presenter's days as well.
        val picker = BookingSchedulePicker(activity).apply { this.presenter = presenter }
        // A picker built in code and given the presenter shows its day list.
        assertEquals(View.VISIBLE, picker.dayListView!!.visibility)
    }
}
