/*
 * Checks ScheduleHandler's slot rules and BookingSchedulePickerPresenter's day handling against a
 * venue open 10:00 to 13:00 from Monday to Saturday and a 60-minute service. Times come from
 * monday, a Monday in next month, so its slots are never in the past. taken builds the
 * unavailability records that both the handler and the fake repository are given, and free keeps
 * only bookable start times. The presenter test uses a repository that reports one provider busy
 * all Monday, then pumps the main looper until a slot is selected.
 */
package io.braneren.bepretty_clientes.venue

import android.content.Context
import android.os.Looper
import io.braneren.bepretty_clientes.models.AvailableBooking
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.DayItem
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.models.UnavailableBooking
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.WeeklySchedule
import io.braneren.bepretty_clientes.presenters.BookingSchedulePickerPresenter
import io.braneren.bepretty_clientes.repositories.VenueBookingRepository
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.BookingSchedulePickerView
import io.braneren.bepretty_clientes.view.util.ScheduleHandler
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ScheduleRulesTest {

    /**
     * The JVM default zone, so DateTime values built here and the handler's times share one zone.
     */
    private val zone = TimeZone.getDefault()
    private val venue = Venue().apply {
        id = 3
        name = "Salón"
        weeklySchedule = WeeklySchedule().apply {
            monday_start_hour = "10:00"; monday_end_hour = "13:00"
            tuesday_start_hour = "10:00"; tuesday_end_hour = "13:00"
            wednesday_start_hour = "10:00"; wednesday_end_hour = "13:00"
            thursday_start_hour = "10:00"; thursday_end_hour = "13:00"
            friday_start_hour = "10:00"; friday_end_hour = "13:00"
            saturday_start_hour = "10:00"; saturday_end_hour = "13:00"
        }
    }
    /**
     * With 30-minute steps and closing at 13:00, a 60-minute service can start no later than
     * 12:00.
     */
    private val service = Service(12, "Corte", time_length = 60)
    private val ana = BeautyProvider(1, "Ana")
    private val bea = BeautyProvider(2, "Bea")

    /** The first Monday of next month (never its last day) at the hour. */
    private fun monday(hour: Int, minute: Int = 0): DateTime {
        // Day 1 of next month; Joda's dayOfWeek runs from 1 for Monday to 7 for Sunday.
        val first = DateTime().plusMonths(1).withDayOfMonth(1)
        // Adds (8 - dayOfWeek) % 7 days: a Wednesday first (3) adds 5 and lands on the 6th, a
        // Monday first adds 0, so the result is at most the 7th.
        return first.plusDays((8 - first.dayOfWeek) % 7).withTime(hour, minute, 0, 0)
    }

    /**
     * With no provider the record carries a null id, which the assertions below treat as the whole
     * venue being taken.
     */
    private fun taken(provider: BeautyProvider?, from: DateTime, to: DateTime) =
        UnavailableBooking(provider?.id, from.toString(), to.toString())

    /**
     * Keeps only AvailableBooking entries; others, such as past times, are dropped.
     */
    private fun free(schedule: List<Any>) =
        schedule.filterIsInstance<AvailableBooking>().map { it.startTime!!.toString("HH:mm") }

    @Test
    fun slotsFitTheOpeningHoursAndSkipWhatIsTaken() {
        // The last argument is the 30 minutes between slot starts.
        val handler = ScheduleHandler(venue, service, zone, 30)
        handler.loadUnavailabilities(listOf(taken(ana, monday(10), monday(11))), listOf(ana, bea))

        // Slots of 60 minutes every 30 until 12:00, the last one that ends by closing time.
        assertEquals(listOf("10:00", "10:30", "11:00", "11:30", "12:00"), free(handler.buildScheduleDataSet(-1, monday(0), listOf(ana, bea))))
        // For the first provider alone, 10:00 and 10:30 overlap her 10:00 to 11:00 booking; with
        // -1 any provider may take a slot, and the second one is free then.
        assertEquals(listOf("11:00", "11:30", "12:00"), free(handler.buildScheduleDataSet(ana.id, monday(0), listOf(ana, bea))))
        // The second provider has nothing booked, so all five slots stay.
        assertEquals(5, handler.buildScheduleDataSet(bea.id, monday(0), listOf(ana, bea)).size)

        // A booking without a provider takes the whole venue; a closed Sunday has no slots.
        handler.loadUnavailabilities(listOf(taken(null, monday(11, 30), monday(12, 30))), listOf(ana, bea))
        assertEquals(listOf("10:00", "10:30"), free(handler.buildScheduleDataSet(-1, monday(0), listOf(ana, bea))))
        // Six days after the Monday is Sunday, which has no hours in the weekly schedule.
        assertTrue(handler.buildScheduleDataSet(-1, monday(0).plusDays(6), listOf(ana, bea)).isEmpty())

        // Past slots are shown but cannot be booked, and past days are closed.
        val pastMonday = handler.buildScheduleDataSet(-1, DateTime().minusWeeks(1).withDayOfWeek(1), listOf())
        // All five slots are still listed, but none of them as AvailableBooking.
        assertEquals(5, pastMonday.size)
        assertTrue(free(pastMonday).isEmpty())
        val days = mutableListOf<DayItem>()
        // The range from yesterday to the start of tomorrow yields two days, and the assertion
        // expects yesterday closed and today open.
        handler.getDaysForCurrentMonth(DateTime().minusDays(1), DateTime().withTimeAtStartOfDay().plusDays(1), days)
        assertEquals(listOf(true, false), days.map { it.isClosed })
    }

    @Test
    fun aFullDayIsMarkedAndTheNextOneIsLoaded() {
        // The Analytics singleton must exist before the presenter is built.
        Analytics.getInstance(RuntimeEnvironment.getApplication())
        var shownDay: DayItem? = null
        // A view that only records the last day whose schedule was loaded.
        val view = object : BookingSchedulePickerView {
            override fun getContext(): Context = RuntimeEnvironment.getApplication()
            override fun selectMonth(month: DateTime) {}
            override fun selectDay(index: Int, scroll: Boolean) {}
            override fun loadSchedule(day: DayItem, schedule: MutableList<Any>, servicePrice: ServicePrice) { shownDay = day }
            override fun selectTime(date: DateTime?, index: Int) {}
            override fun showError(msg: String) {}
            override fun showInlineError(type: Int) {}
        }
        val presenter = BookingSchedulePickerPresenter(view, venue, service, listOf(ana), zone, 30, "CL")
        presenter.mVenueBookingRepository = object : VenueBookingRepository {
            override fun fetchData(ctx: Context, venueId: Int, serviceId: Int, date: DateTime, from: String, to: String,
                                   includePrice: Boolean, listener: VenueBookingRepository.Listener) {
                val price = ServicePrice(Price().apply { setAmount("1000") }, null, null)
                // Ana works all of Monday.
                listener.onDataFetched(if (date.dayOfWeek == 1) listOf(taken(ana, monday(0), monday(23))) else listOf(), price)
            }
        }
        // Starts on the Monday, which the presenter is expected to mark full before moving on.
        presenter.setDefaultDay(monday(0).toString("yyyyMMdd"))
        // Up to 100 looper passes, with a short real sleep while no slot is selected so work from
        // other threads can arrive.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (presenter.selectedSlot == null) Thread.sleep(20)
        }
        // The strip holds the month's own days only.
        assertEquals(monday(0).dayOfMonth().maximumValue, presenter.daysList.size)
        val mondayItem = presenter.daysList.first { it.rawDate.toLocalDate() == monday(0).toLocalDate() }
        assertTrue(mondayItem.isFull)
        // The loaded schedule is Tuesday's, and its first slot, 10:00, is the selected one.
        assertEquals(monday(0).plusDays(1).toLocalDate(), shownDay!!.rawDate.toLocalDate())
        assertTrue(monday(10).plusDays(1).isEqual(presenter.selectedSlot!!.startTime))
    }
}
