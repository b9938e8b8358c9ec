/*
 * Draws the hour slots of one day, where schedule mixes AvailableBooking entries with bare
 * DateTime start times. Selection is just selectedIndex, a position. A tap only reports to
 * selectItemListener, so the listener has to call selectItem for the highlight to move.
 * setCurrentDateSelected clears the selection when the day changes, but it does not redraw; the
 * caller refreshes, for example through selectItem with notify set to true.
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
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.AvailableBooking
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.util.Libcomun
import org.joda.time.DateTime

/**
 * The hour strip of the booking calendar. AvailableBooking entries show their time and price and
 * can be picked; any other entry is the start time of a past or taken slot and is greyed.
 */
class SchedulePriceAdapter(private val context: Context,
                           private val schedule: List<Any>,
                           var servicePrice: ServicePrice,
                           private var currentDate: DateTime) : RecyclerView.Adapter<SchedulePriceAdapter.ViewHolder>() {

    interface OnSelectItem {
        /**
         * index is the holder's adapterPosition at tap time, the value to hand back to selectItem.
         */
        fun onSelect(item: AvailableBooking, index: Int)
    }

    private var selectItemListener: OnSelectItem? = null
    /**
     * -1 matches no position, so nothing is highlighted.
     */
    private var selectedIndex = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.slot_time)
        val price: TextView = view.findViewById(R.id.slot_price)
    }

    fun setSelectItemListener(listener: OnSelectItem) {
        selectItemListener = listener
    }

    /** A new day drops the selection of the previous one. */
    fun setCurrentDateSelected(date: DateTime) {
        // The comparison has to happen before currentDate is replaced. It uses dates only, so
        // moving to 18:00 on the same day keeps the selection.
        if (date.toLocalDate() != currentDate.toLocalDate()) resetSelectedItems()
        currentDate = date
    }

    fun resetSelectedItems() {
        // Does not notify; the highlight stays on screen until the next redraw.
        selectedIndex = -1
    }

    fun selectItem(index: Int, notify: Boolean) {
        selectedIndex = index
        // With notify false, the caller can batch this with other changes and redraw once.
        if (notify) notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.schedule_price_item, parent, false))

    override fun getItemCount(): Int = schedule.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = schedule[position]
        // The selection follows the position, not the entry, so reordering schedule moves the
        // highlight to whatever lands at that index.
        val selected = position == selectedIndex
        if (item is AvailableBooking) {
            // A null startTime leaves the time empty.
            holder.time.text = item.startTime?.toString(TIME_FORMAT)
            val locale = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).locale
            // Every available slot shows the same price, taken from servicePrice at bind time;
            // changing that var needs a redraw to show.
            holder.price.text = (servicePrice.discountedPrice ?: servicePrice.price).getFormatted(locale)
            // adapterPosition is read when tapped, not when bound, so it stays correct after
            // earlier items shift.
            holder.itemView.setOnClickListener { selectItemListener?.onSelect(item, holder.adapterPosition) }
        } else {
            // Any entry that is not an AvailableBooking must be a DateTime; anything else throws
            // ClassCastException here.
            holder.time.text = (item as DateTime).toString(TIME_FORMAT)
            holder.price.text = context.getString(R.string.slot_unavailable)
            // Clears the listener a recycled holder may still hold from an available slot.
            holder.itemView.setOnClickListener(null)
        }
        // Selection takes priority, so a selectedIndex that points at an unavailable slot still
        // draws it white on brand.
        val textColor = when {
            selected -> android.R.color.white
            item is AvailableBooking -> R.color.label_blue
            else -> R.color.schedule_unavailable
        }
        holder.time.setTextColor(ContextCompat.getColor(context, textColor))
        holder.price.setTextColor(ContextCompat.getColor(context, textColor))
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.brand else android.R.color.transparent))
    }

    companion object {
        /**
         * A 24-hour pattern: 2:05 pm shows as 14:05.
         */
        private const val TIME_FORMAT = "HH:mm"
    }
}
