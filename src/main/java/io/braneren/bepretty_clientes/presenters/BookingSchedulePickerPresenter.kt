/*
 * Drives a booking screen in which the user picks a month, a day and a time slot for one service
 * at one venue. Picking a day asks VenueBookingRepository for that day's unavailable bookings,
 * feeds them to the ScheduleHandler, and then runs an AsyncScheduleBuilder that produces the mixed
 * list shown as the schedule. The first free slot of each new schedule is selected. A day that was
 * chosen automatically and has no free slot is marked full, and the search moves on to the next
 * open day. Every asynchronous reply is checked against selectedDayIndex, so a reply for a day
 * that is no longer selected is dropped.
 */
package io.braneren.bepretty_clientes.presenters

import io.braneren.bepretty_clientes.models.AvailableBooking
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.DayItem
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.models.UnavailableBooking
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.VenueBookingRepository
import io.braneren.bepretty_clientes.repositories.impl.VenueBookingRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.BookingSchedulePickerView
import io.braneren.bepretty_clientes.view.util.ScheduleHandler

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class BookingSchedulePickerPresenter(var view: BookingSchedulePickerView?,
                                     val venue: Venue,
                                     val service: Service,
                                     val beautyServiceProviders: List<BeautyProvider?>,
                                     val timeZone: TimeZone,
                                     val bookingInterval: Int,
                                     val countryCode : String) {
    /**
     * Holds the slot passed to the last selectTime call, or null after a reset.
     */
    var selectedSlot: AvailableBooking? = null
    var selectedSlotIndex = -1
    var servicePrice: ServicePrice? = null

    /**
     * Shared by every fetch and build: loadUnavailabilities fills it and the builders then read
     * from it.
     */
    val scheduleHandler = ScheduleHandler(venue, service, timeZone, bookingInterval)
    var schedule = mutableListOf<Any>()
    /**
     * Holds the last builder started, so that clearSchedule can cancel it.
     */
    var scheduleTask: AsyncScheduleBuilder? = null
    var selectedMonth = DateTime()
    var daysList: List<DayItem> = mutableListOf()
    /**
     * Lets the next selectDay clear the isSelected flag of the day picked before it.
     */
    var previousSelectedDayIndex = -1
    /**
     * Set when a fetch starts and cleared when a schedule is shown or the fetch fails; while it is
     * set, selectProvider does not rebuild.
     */
    var loadingAvailabilities = false
    var mVenueBookingRepository: VenueBookingRepository = VenueBookingRepositoryImpl()
    var selectedDayIndex = -1
    var firstSelectionDay = true
    var firstSelectionTime = true
    var userSelected = false
    /**
     * Stays -1 until selectProvider runs, and is passed to every schedule build.
     */
    var chosenProviderId = -1

    companion object Const {
        val MISSING_TIME_ERROR = 1
        val PRESELECTED_FORMAT = "yyyyMMdd"
    }

    /**
     * When true, trackNavigation sends no analytics event.
     */
    var test = false

    /**
     * Parses the day as yyyyMMdd, which yields midnight, so a string naming today is not after now
     * and falls back to the current month. An unparseable string falls back in the same way.
     */
    fun setDefaultDay(day : String) {
        val formatter = DateTimeFormat.forPattern(Const.PRESELECTED_FORMAT)
        try {
            val dateTime = formatter.parseDateTime(day)
            if (dateTime.isAfterNow){
                selectDayOfMonth(dateTime.year, dateTime.monthOfYear, dateTime.dayOfMonth)
            } else {
                selectNow()
            }
        } catch (ex: Exception) {
            selectNow()
        }

    }

    private fun selectDayOfMonth(year: Int, month: Int, day: Int) {
        // Joda clamps the day to the target month's length, so a current day 31 moved to a 30-day
        // month becomes day 30 before the requested day is set.
        selectedMonth = selectedMonth
                .withYear(year)
                .withMonthOfYear(month)
                .withDayOfMonth(day)

        loadDaysOfMonth()

        // daysList is indexed from zero, so day 12 maps to index 11.
        val dayIndex = day - 1

        view?.selectMonth(selectedMonth)
        firstSelectionDay = true
        selectDay(dayIndex, true)
        resetSlotSelection()
    }

    private fun selectNow() {
        val now = DateTime()
        selectMonth(now.year, now.monthOfYear)
    }

    /**
     * In the current month the start day is today, so day 15 gives index 14. In any other month it
     * is day 1, giving index 0. Setting day 1 first also stops Joda from clamping the day when the
     * month changes.
     */
    fun selectMonth(year: Int, month: Int) {
        var goToStartDay = DateTime()
        if (month != goToStartDay.monthOfYear || year != goToStartDay.year) {
            goToStartDay = goToStartDay.withDayOfMonth(1)
        }
        selectedMonth = goToStartDay

        selectedMonth = selectedMonth
                .withYear(year)
                .withMonthOfYear(month)

        loadDaysOfMonth()

        val dayIndex = selectedMonth.dayOfMonth - 1

        view?.selectMonth(selectedMonth)
        firstSelectionDay = true
        selectDay(dayIndex, true)
        resetSlotSelection()
    }

    /**
     * firstAvailableTimeSlot marks an automatic selection, which may be passed on to a later day.
     * A false value is treated as a user choice, and that choice is always shown, even when the
     * day is empty.
     */
    fun selectDay(pos: Int, firstAvailableTimeSlot: Boolean) {
        if (pos >= daysList.size || pos < 0) {
            return
        }

        val item = daysList[pos]

        // Reselecting the current day, or a day that is full or closed, changes nothing and starts
        // no fetch.
        if (item.isSelected || item.isFull || item.isClosed) {
            return
        }

        userSelected = !firstAvailableTimeSlot
        selectedDayIndex = pos

        if(previousSelectedDayIndex != -1 && previousSelectedDayIndex < daysList.size) {
            daysList[previousSelectedDayIndex].isSelected = false
        }

        item.isSelected = true
        previousSelectedDayIndex = pos

        // The fetch and the view update run only while a view is attached. The time range covers
        // the day from midnight to the next midnight.
        view?.apply {
            val formatter = DateTimeFormat.forPattern(ScheduleHandler.ISOFORMAT)
            val formattedDateFrom = item.rawDate
                    .withTimeAtStartOfDay()
                    .toString(formatter)
            val formattedDateTo = item.rawDate
                    .plusDays(1)
                    .withTimeAtStartOfDay()
                    .toString(formatter)

            loadingAvailabilities = true
            mVenueBookingRepository.fetchData(this.context, venue.id, service.id, item.rawDate, formattedDateFrom, formattedDateTo, true, object : VenueBookingRepository.Listener {
                override fun onDataFetched(unavailableBookings: List<UnavailableBooking>, sp: ServicePrice) {
                    // A reply for a day that has since been deselected is ignored.
                    if (pos == selectedDayIndex) {
                        scheduleHandler.loadUnavailabilities(unavailableBookings, beautyServiceProviders)
                        handleSchedule(item, firstAvailableTimeSlot, pos, sp)
                    }
                }

                override fun onFail(error: RestError) {
                    loadingAvailabilities = false
                    this@BookingSchedulePickerPresenter.view?.showError(error.message)
                }
            })

            // The view is told about the day at once, before any data has arrived. Because of
            // firstSelectionDay, the first day picked after a month change is passed as automatic.
            this@BookingSchedulePickerPresenter.view?.selectDay(pos, firstAvailableTimeSlot || firstSelectionDay)
            resetSlotSelection()
            firstSelectionDay = false
            firstSelectionTime = true
        }
    }

    /**
     * Example: the day at index 3 is picked automatically and has no slot, index 4 is closed and
     * index 5 is open. Index 3 is marked full, selectDay(5, true) runs, and loadingAvailabilities
     * stays set through the whole chain.
     */
    private fun handleSchedule(item: DayItem, firstAvailableTimeSlot: Boolean, pos: Int, sp: ServicePrice) {
        scheduleTask = AsyncScheduleBuilder(scheduleHandler, chosenProviderId, item.rawDate, beautyServiceProviders, object : AsyncScheduleBuilder.Listener {
            override fun onFinish(data: List<Any>) {
                if (pos == selectedDayIndex) {
                    val availabilityFound = hasAvailabilities(data)
                    // The next day of the month that is neither closed nor full, if any.
                    val nextDay = (pos + 1 until daysList.size).firstOrNull { !daysList[it].isClosed && !daysList[it].isFull }
                    // The schedule is shown if the user picked the day, a free slot exists, or no
                    // later day can be picked. That last case stops the search from moving past
                    // the end of the month.
                    if (!firstAvailableTimeSlot
                            || userSelected
                            || availabilityFound
                            || nextDay == null) {
                        clearSchedule()
                        schedule.addAll(data)
                        servicePrice = sp
                        view?.loadSchedule(item, schedule, sp)

                        // The schedule mixes types, so the index chosen is the position of the
                        // first AvailableBooking in the whole list. That index is what the view
                        // receives.
                        var selectedTime = -1
                        schedule.forEachIndexed { index, v ->
                            if (v is AvailableBooking && selectedTime == -1) {
                                selectedTime = index
                            }
                        }

                        if (selectedTime >= 0) {
                            selectTime(schedule[selectedTime] as AvailableBooking, selectedTime)
                        } else {
                            resetSlotSelection()
                        }

                        loadingAvailabilities = false
                    } else {
                        // No free slot on this day: mark it full and move on to the next open one
                        item.isFull = true
                        selectDay(nextDay, true)
                    }
                }
            }
        })
        scheduleTask?.execute()
    }

    /**
     * Passing null with -1 clears the selection; the view then gets a null start time.
     */
    fun selectTime(item: AvailableBooking?, index: Int) {
        selectedSlot = item
        selectedSlotIndex = index
        view?.apply {
            selectTime(item?.startTime, index)
        }
    }

    /**
     * Only records the id when no day is selected, a fetch is still running, or no price has
     * arrived yet. The next build for a day then uses it.
     */
    fun selectProvider(id: Int) {
        chosenProviderId = id
        if (selectedDayIndex != -1 && selectedDayIndex < daysList.size && !loadingAvailabilities) {
            // servicePrice is set only after a schedule has been shown, so at least one fetch must
            // have finished first.
            servicePrice?.let {
                val selectedDay = daysList[selectedDayIndex]
                scheduleTask = AsyncScheduleBuilder(scheduleHandler, chosenProviderId, selectedDay.rawDate, beautyServiceProviders, object : AsyncScheduleBuilder.Listener {
                    override fun onFinish(data: List<Any>) {
                        // A day picked since then has its own schedule coming.
                        if (daysList.getOrNull(selectedDayIndex) !== selectedDay) return
                        clearSchedule()
                        schedule.addAll(data)
                        view?.loadSchedule(selectedDay, schedule, it)

                        var selectedTime = -1
                        schedule.forEachIndexed { index, v ->
                            if (v is AvailableBooking && selectedTime == -1) {
                                selectedTime = index
                            }
                        }

                        if (selectedTime >= 0) {
                            selectTime(schedule[selectedTime] as AvailableBooking, selectedTime)
                        } else {
                            resetSlotSelection()
                        }
                    }
                })
                scheduleTask?.execute()
            }
        }
    }

    /**
     * Cancels the last builder before emptying the list in place. The list object itself is kept.
     */
    fun clearSchedule() {
        scheduleTask?.cancel(true)
        schedule.clear()
    }

    fun error(type: Int) {
        view?.showInlineError(Const.MISSING_TIME_ERROR)
    }

    /**
     * Spans the first of the selected month up to the first of the next month, at the same time of
     * day. Existing DayItem objects are handed over in daysList.
     */
    private fun loadDaysOfMonth() {
        val startOfMonth = selectedMonth
                .withDayOfMonth(1)
        val endOfMonth = startOfMonth
                .plusMonths(1)

        scheduleHandler.getDaysForCurrentMonth(startOfMonth, endOfMonth, daysList)
    }

    private fun hasAvailabilities(list: List<Any>): Boolean {
        return list.any { it is AvailableBooking }
    }

    private fun resetSlotSelection() {
        selectTime(null, -1)
    }

    /**
     * Sends the selected month, provider id and venue to Analytics, unless test is set.
     */
    private fun trackNavigation() {
        if (!test) {
            Analytics.getInstance().trackNavigateDate(countryCode, selectedMonth, chosenProviderId.toDouble(), venue.id.toDouble(), venue.name)
        }
    }
}
