/*
 * Draws the DayItem entries of the booking calendar into schedule_day_item rows. Each bind works
 * out the label, the text colour and the background from the day's flags. now fixes which day
 * reads as today, and weeklySchedule decides whether a day has opening hours. The adapter holds no
 * selection of its own: it shows each day's isSelected as it stands at bind time, so a change of
 * selection needs a rebind.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.DayItem
import io.braneren.bepretty_clientes.models.WeeklySchedule
import io.braneren.bepretty_clientes.view.util.ScheduleHandler
import org.joda.time.DateTime
import java.util.Locale

/**
 * The day strip of the booking calendar: weekday and number of each day. The selected day is
 * highlighted, and past, full and closed days are greyed. Taps are handled on the RecyclerView.
 */
class ScheduleDaysAdapter(private val context: Context,
                          private val days: List<DayItem>,
                          private val weeklySchedule: WeeklySchedule?,
                          private val now: DateTime) : RecyclerView.Adapter<ScheduleDaysAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayName: TextView = view.findViewById(R.id.day_name)
        val dayNumber: TextView = view.findViewById(R.id.day_number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.schedule_day_item, parent, false))

    override fun getItemCount(): Int = days.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = days[position]
        // Compares calendar dates, not instants, so any time on the same date as now shows the
        // today string.
        holder.dayName.text = if (day.rawDate.toLocalDate() == now.toLocalDate()) context.getString(R.string.today_str)
            else day.rawDate.dayOfWeek().getAsShortText(Locale("es"))
        holder.dayNumber.text = day.rawDate.dayOfMonth.toString()

        // A day also counts as unavailable when openingHours gives null for its weekday, even if
        // it is neither closed nor full.
        val unavailable = day.isClosed || day.isFull
                || ScheduleHandler.openingHours(weeklySchedule, day.rawDate.dayOfWeek) == null
        // Selection comes first: a selected day is white on brand even if it is unavailable.
        val textColor = when {
            day.isSelected -> android.R.color.white
            unavailable -> R.color.schedule_unavailable
            else -> R.color.label_blue
        }
        holder.dayName.setTextColor(ContextCompat.getColor(context, textColor))
        holder.dayNumber.setTextColor(ContextCompat.getColor(context, textColor))
        // Unselected rows are reset to transparent, so a recycled row does not keep the brand
        // background.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, if (day.isSelected) R.color.brand else android.R.color.transparent))
    }
}
