/*
 * A booking schedule widget that combines a month picker, a horizontal day list and a horizontal
 * time and price list, and serves as the view for a BookingSchedulePickerPresenter. Taps on a
 * month, day or time go to the presenter, then an analytics navigation event is logged. The
 * presenter answers through selectMonth, selectDay, loadSchedule, selectTime and the error methods
 * to redraw the screen. The day list is built only once a presenter is assigned, and the hour
 * adapter is created on the first loadSchedule and reused after that. While hours are pending,
 * each list is swapped with its progress bar.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.AvailableBooking
import io.braneren.bepretty_clientes.models.DayItem
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.presenters.BookingSchedulePickerPresenter
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.BookingSchedulePickerView
import io.braneren.bepretty_clientes.view.adapters.ScheduleDaysAdapter
import io.braneren.bepretty_clientes.view.adapters.SchedulePriceAdapter
import io.braneren.bepretty_clientes.view.util.RecycleViewClickListener
import io.braneren.bepretty_clientes.view.util.ScrollItemToStart

import org.joda.time.DateTime

class BookingSchedulePicker : LinearLayout, BookingSchedulePickerView {

    var mView: View? = null
    /**
     * Assigning a presenter builds the day list. Until then the day list stays behind its loader.
     * A later reassignment does not rebuild anything, because initDayListView acts only while
     * dayListAdapter is null.
     */
    var presenter: BookingSchedulePickerPresenter? = null
        set(value) {
            field = value
            initDayListView()
        }

    var monthPickerView: MonthPicker? = null
    var dayListView: RecyclerView? = null
    var hourListView: RecyclerView? = null
    var dayPickerLoader: ProgressBar? = null
    var hourPickerLoader: ProgressBar? = null
    var dayListAdapter: ScheduleDaysAdapter? = null
    var hourListAdapter: SchedulePriceAdapter? = null
    var hourValidationLayout: ViewGroup? = null
    var timeLabel: TextView? = null
    var timeImg: ImageView? = null
    var scheduleSeparator: View? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as the root attaches the layout to this LinearLayout, and the
        // returned view is used for every lookup below.
        val view = View.inflate(getContext(), R.layout.booking_schedule_picker, this)
        monthPickerView = view.findViewById(R.id.monthPicker)
        dayListView = view.findViewById(R.id.days_schedule_view)
        hourListView = view.findViewById(R.id.time_prices_view)
        hourValidationLayout = view.findViewById(R.id.beginning_time_layout)
        dayPickerLoader = view.findViewById(R.id.dayPickerLoader)
        hourPickerLoader = view.findViewById(R.id.hourPickerLoader)
        timeLabel = view.findViewById(R.id.time_label)
        timeImg = view.findViewById(R.id.time_img)
        scheduleSeparator = view.findViewById(R.id.schedule_separator)
        mView = view

        initMonthPicker()
    }

    private fun initMonthPicker() {
        monthPickerView?.setOnMonthSelectedListener(object : MonthPicker.OnMonthSelectedListener {
            override fun onMonthSelected(year: Int, month: Int) {
                // Before a presenter is set, month selections are ignored. The analytics call runs
                // after selectMonth, so it logs the presenter's updated selectedMonth.
                presenter?.let {
                    presenter ->
                    presenter.selectMonth(year, month)
                    Analytics.getInstance().trackNavigateDate(presenter.countryCode, presenter.selectedMonth,
                        presenter.chosenProviderId.toDouble(), presenter.venue.id.toDouble(),
                        presenter.venue.name)
                }
            }
        })
    }

    private fun initDayListView() {
        // Besides the null guard, this step needs dayListView and dayPickerLoader to exist in the
        // layout, because they are dereferenced with !!.
        if (dayListAdapter == null && presenter != null) {
            dayListAdapter = ScheduleDaysAdapter(context,
                presenter!!.daysList, presenter!!.venue.weeklySchedule, DateTime())
            dayListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            dayListView!!.adapter = dayListAdapter
            dayListView!!.visibility = View.VISIBLE
            dayPickerLoader!!.visibility = View.GONE
            setOnDayClick()
        }
    }

    /**
     * The tapped adapter position goes straight to the presenter as the day index, with scrolling
     * turned off. Long presses do nothing.
     */
    private fun setOnDayClick() {
        dayListView?.addOnItemTouchListener(RecycleViewClickListener(context, dayListView,
            object : RecycleViewClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    presenter?.let {
                        presenter ->
                        presenter.selectDay(position, false)
                        Analytics.getInstance().trackNavigateDate(presenter.countryCode, presenter.selectedMonth,
                            presenter.chosenProviderId.toDouble(), presenter.venue.id.toDouble(),
                            presenter.venue.name)
                    }
                }

                override fun onLongItemClick(view: View, position: Int) {}
            }))
    }

    /**
     * Nothing happens until loadSchedule has created the hour adapter. A null date clears every
     * selection and redraws the whole list. A non-null date first undoes the error styling set by
     * showInlineError, then marks the item at index.
     */
    override fun selectTime(date: DateTime?, index: Int) {
        hourListAdapter?.also {
            if (date == null) {
                it.resetSelectedItems()
                it.notifyDataSetChanged()
            } else {
                setTimeSelectionValid()
                it.selectItem(index, true)
            }

        }
    }

    override fun selectDay(index: Int, scroll: Boolean) {
        // The hours stay hidden behind their loader until the presenter calls loadSchedule for the
        // new day. The day adapter is redrawn so its highlight follows the selection.
        hourListView?.visibility = View.GONE
        hourPickerLoader?.visibility = View.VISIBLE
        dayListAdapter?.notifyDataSetChanged()

        // The scroll waits 500 ms on a Handler tied to the calling thread's looper, then brings
        // item index to the start of the day list.
        if (scroll) Handler().postDelayed({
            val smoothScroller = ScrollItemToStart(context)
            smoothScroller.targetPosition = index
            dayListView?.layoutManager
                ?.startSmoothScroll(smoothScroller)
        }, 500)
    }

    /**
     * Works like selectDay, but also moves the month picker to the given month and never scrolls.
     */
    override fun selectMonth(month: DateTime) {
        dayListAdapter?.notifyDataSetChanged()

        hourListView?.visibility = View.GONE
        hourPickerLoader?.visibility = View.VISIBLE

        monthPickerView?.setCurrentDate(month)
    }

    override fun loadSchedule(day: DayItem, schedule: List<Any>, servicePrice: ServicePrice) {
        // The schedule mixes item types, and only AvailableBooking entries are treated as
        // bookable. The first call builds the adapter around this schedule list. Later calls only
        // set the new service price and date and clear the selection.
        hourListView?.also {
            if (hourListAdapter == null) {
                hourListAdapter = SchedulePriceAdapter(context, schedule, servicePrice, day.rawDate)
                hourListAdapter?.setSelectItemListener(object : SchedulePriceAdapter.OnSelectItem {
                    override fun onSelect(item: AvailableBooking, index: Int) {
                        // A time tap goes to the presenter and is not marked here. The presenter
                        // is expected to call back selectTime to update the adapter.
                        presenter?.apply {
                            selectTime(item, index)
                            Analytics.getInstance().trackNavigateDate(countryCode, selectedMonth,
                                chosenProviderId.toDouble(), venue.id.toDouble(),
                                venue.name)
                        }
                    }
                })

                it.layoutManager = LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false)
                it.adapter = hourListAdapter
            }

            hourListAdapter!!.servicePrice = servicePrice
            hourListAdapter!!.setCurrentDateSelected(day.rawDate)
            hourListAdapter!!.resetSelectedItems()
            hourListAdapter!!.notifyDataSetChanged()

            hourListView?.also {
                it.visibility = View.VISIBLE
            }

            hourPickerLoader?.visibility = View.GONE

            // For example, if the schedule is [header, header, AvailableBooking, …],
            // firstAvailable is 2 and the list scrolls to position 2 after 500 ms. If there are no
            // bookable entries, indexOfFirst returns -1 and no scroll happens.
            val firstAvailable = schedule.indexOfFirst { it is AvailableBooking }

            if (firstAvailable >= 0) Handler().postDelayed({
                val smoothScroller = ScrollItemToStart(context)
                smoothScroller.targetPosition = firstAvailable
                hourListView?.layoutManager
                    ?.startSmoothScroll(smoothScroller)
            }, 500)
        }
    }

    /**
     * The Snackbar is anchored to the inflated layout. If that layout is absent, the message is
     * dropped.
     */
    override fun showError(msg: String) {
        mView?.also {
            Snackbar.make(it, msg, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showInlineError(type: Int) {
        // Only MISSING_TIME_ERROR is handled, and any other type is ignored. The time label, icon
        // and separator turn to the error color, and a fixed message is shown in addition to the
        // inline styling.
        if(type == BookingSchedulePickerPresenter.Const.MISSING_TIME_ERROR) {
            timeLabel?.also {
                it.setTextColor(context.resources.getColor(R.color.error_label))
            }
            timeImg?.also { it.setImageResource(R.drawable.time_small_error) }
            scheduleSeparator?.also { it.setBackgroundColor(context.resources.getColor(R.color.error_label)) }
            mView?.also {
                Snackbar.make(it, context.getString(R.string.no_empty_hour), Snackbar.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Reverses showInlineError by restoring the normal blue label, the default icon and the grey
     * separator. It is called from selectTime whenever a real time is chosen.
     */
    private fun setTimeSelectionValid() {
        timeLabel?.also {
            it.setTextColor(context.resources.getColor(R.color.label_blue))
        }
        timeImg?.also { it.setImageResource(R.drawable.time_small) }
        scheduleSeparator?.also { it.setBackgroundColor(context.resources.getColor(R.color.light_grey)) }
    }

}
