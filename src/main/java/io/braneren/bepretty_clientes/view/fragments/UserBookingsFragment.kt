/*
 * Keeps two lists, pending and done, each filled by its own getBookings call. Every change to
 * either list goes through show, which refreshes the adapter and the empty view. The adapter reads
 * both lists live, rebuilding its rows on every call, so it never holds a copy that could fall
 * behind. Bookings are opened through the host activity with BOOKING_DETAIL_REQUEST, so the result
 * is delivered to that activity.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.view.activity.BookingDetailActivity
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The user's bookings: the coming ones first, then the past and cancelled ones. A booking opens its
 * detail, whose result comes back through the home screen.
 */
class UserBookingsFragment : Fragment() {

    var userRepository: UserRepository = UserRepositoryImpl()

    private val pending = mutableListOf<Booking>()
    private val done = mutableListOf<Booking>()
    /**
     * These are nullable because they exist only after onCreateView; show uses safe calls and does
     * nothing before then.
     */
    private var list: RecyclerView? = null
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_bookings, container, false)
        emptyView = view.findViewById(R.id.empty_view)
        list = view.findViewById<RecyclerView>(R.id.bookings_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BookingsAdapter()
        }
        // refresh never reads bookingId, so -1 here only marks that no booking changed.
        refresh(-1)
        return view
    }

    /**
     * Loads both lists again; bookingId is the booking that changed, or -1.
     */
    fun refresh(bookingId: Int) {
        context ?: return
        Analytics.getInstance().trackDidEnterUserBookingsScreen()
        load(PENDING, pending)
        load(DONE, done)
    }

    /**
     * Swaps in the updated done booking with the same id. If none matches, only the view is
     * refreshed.
     */
    fun onBookingComment(booking: Booking) {
        val index = done.indexOfFirst { it.id == booking.id }
        if (index >= 0) done[index] = booking
        show()
    }

    /**
     * Moves the booking from pending to the top of done. It is added to done even if it was not
     * pending, so a second call lists it twice.
     */
    fun onBookingsCanceled(booking: Booking) {
        pending.removeAll { it.id == booking.id }
        done.add(0, booking)
        show()
    }

    private fun load(status: String, into: MutableList<Booking>) {
        // Each status replaces its own list completely, so the two answers may arrive in either
        // order. A failure keeps the old list.
        userRepository.getBookings(requireContext(), status, PageRequest(0, 0), object : DataRetrievedListener<Page<Booking>> {
            override fun onDataRetrieved(data: Page<Booking>) {
                into.clear()
                into.addAll(data.elements)
                show()
            }

            override fun onFail(restError: RestError?) {
                show()
            }
        })
    }

    private fun show() {
        list?.adapter?.notifyDataSetChanged()
        emptyView?.visibility = if (pending.isEmpty() && done.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Rows are a header and the bookings of each non-empty section.
     */
    private inner class BookingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Headers are string resource ids. For example, 2 pending and 3 done bookings give 7 rows:
         * a header, 2 bookings, a header, then 3 bookings. An empty section loses its header too.
         */
        private fun rows(): List<Any> =
            (if (pending.isEmpty()) listOf() else listOf<Any>(R.string.next_bookings) + pending) +
                (if (done.isEmpty()) listOf() else listOf<Any>(R.string.past_bookings) + done)

        override fun getItemCount() = rows().size

        override fun getItemViewType(position: Int) = if (rows()[position] is Booking) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 1) R.layout.user_booking_item else R.layout.user_bookings_header
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows()[position]
            val view = holder.itemView
            // A header row holds an Int resource id, so the header layout's root must be a
            // TextView for this cast and setText to work.
            if (row !is Booking) {
                (view as TextView).setText(row as Int)
                return
            }
            view.findViewById<TextView>(R.id.venue_name).text = row.venue.name
            view.findViewById<TextView>(R.id.service_name).text = row.service.name
            // startDate is parsed by Joda and shown as day/month/year with 24-hour time.
            view.findViewById<TextView>(R.id.booking_date).text = DateTime.parse(row.startDate).toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm"))
            // Any status other than cancelled is shown as confirmed.
            view.findViewById<TextView>(R.id.booking_status).setText(
                if (row.status == Booking.STATUS_CANCELLED) R.string.booking_cancelled else R.string.booking_confirmed)
            view.setOnClickListener {
                activity?.startActivityForResult(BookingDetailActivity.getCallingIntent(view.context, row.id), BOOKING_DETAIL_REQUEST)
            }
        }
    }

    companion object {
        const val PENDING = "pending"
        const val DONE = "done"
        const val BOOKING_DETAIL_REQUEST = 10
    }
}
