/*
 * Shows a month name and year, and handleMonthPicker opens a dialog of six months starting with
 * the current one. The chosen month's year and 1-12 month are passed to the listener. The label
 * starts at today's month. Picking a month does not change it, so the caller updates it through
 * setCurrentDate.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import io.braneren.bepretty_clientes.R
import org.joda.time.DateTime
import java.util.Locale

/**
 * The month header of the booking calendar. A tap offers this month and the next ones; the chosen
 * one is reported with its year and month of year (1-12).
 */
class MonthPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnMonthSelectedListener {
        fun onMonthSelected(year: Int, month: Int)
    }

    @JvmField var mMonthPicker: TextView? = null
    @JvmField var monthUnderline: View? = null

    private var onMonthSelectedListener: OnMonthSelectedListener? = null

    init {
        View.inflate(context, R.layout.month_picker, this)
        ButterKnife.bind(this)
        // The label starts at today's month, set after binding so that mMonthPicker is filled.
        setCurrentDate(DateTime())
    }

    fun setOnMonthSelectedListener(listener: OnMonthSelectedListener) {
        onMonthSelectedListener = listener
    }

    fun setCurrentDate(date: DateTime) {
        mMonthPicker?.text = monthName(date)
    }

    fun handleMonthPicker() {
        // Months are counted from the moment the dialog opens: index 0 is the current month and
        // index 5 is five months later, with the year rolling over past December.
        val months = (0 until MONTHS_AHEAD).map { DateTime().plusMonths(it) }
        AlertDialog.Builder(context)
            .setTitle(R.string.choose_month)
            .setItems(months.map { monthName(it) }.toTypedArray()) { _, which ->
                onMonthSelectedListener?.onMonthSelected(months[which].year, months[which].monthOfYear)
            }
            .show()
    }

    private fun monthName(date: DateTime): String =
        date.monthOfYear().getAsText(SPANISH).replaceFirstChar { it.titlecase(SPANISH) } + " " + date.year

    companion object {
        private const val MONTHS_AHEAD = 6
        private val SPANISH = Locale("es")
    }
}
