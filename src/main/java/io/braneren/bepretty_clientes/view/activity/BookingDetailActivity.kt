/*
 * Loads the booking whose id came in the intent through BookingDetailRepository, fills the screen
 * with it and hands it to a BookingActionsPresenter, which calls back through the Listener methods
 * when the user picks an action. The actions read the booking kept by showBooking, so they need a
 * successful load first. Rating and cancelling go back through the repository and redraw the
 * screen with the booking it returns. Every repository call goes through bookingListener, so
 * success always redraws and failure is always handled the same way.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import org.joda.time.DateTime

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.BookingDetailRepository
import io.braneren.bepretty_clientes.repositories.impl.BookingDetailRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.presenters.BookingActionsPresenter

/**
 * One of the user's bookings: its service, venue, date, provider and price, with the actions the
 * booking allows. A comment returns result 2 and a cancellation result 3, each with the updated
 * booking; moving or repeating the booking returns result 1 with its id while the service's
 * schedule opens.
 */
class BookingDetailActivity : BaseActivity(), BookingActionsPresenter.Listener {

    var bookingDetailRepository: BookingDetailRepository = BookingDetailRepositoryImpl()
    private lateinit var bookingActionsPresenter: BookingActionsPresenter
    /**
     * Null until the first load returns; showBooking replaces it each time a call returns a
     * booking.
     */
    private var booking: Booking? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_booking_detail))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The presenter gets the actions row and reports the user's choices back to this activity
        // as its Listener.
        bookingActionsPresenter = BookingActionsPresenter(findViewById(R.id.booking_actions), this)

        // A missing extra reads as id 0. When the booking arrives, showBooking hides the loader
        // and reveals the content.
        bookingDetailRepository.getBooking(this, intent.getIntExtra(BOOKING_ID, 0), bookingListener { showBooking(it) })
    }

    private fun showBooking(booking: Booking) {
        this.booking = booking
        findViewById<View>(R.id.booking_detail_loader).visibility = View.GONE
        findViewById<View>(R.id.booking_detail_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.detail_service_name).text = booking.service.name
        findViewById<TextView>(R.id.detail_venue_name).text = booking.venue.name
        findViewById<TextView>(R.id.detail_venue_address).text = booking.venue.address
        // Joda's DateTime puts the start in the device's time zone, shown as day/month/year with a
        // 24-hour time.
        findViewById<TextView>(R.id.detail_date).text = DateTime(booking.startDate).toString("dd/MM/yyyy HH:mm")
        // A booking with no provider shows the "any provider" text.
        findViewById<TextView>(R.id.detail_provider).text = booking.beautyProvider?.alias ?: getString(R.string.booking_any_provider)
        // A missing final price is shown as zero.
        findViewById<TextView>(R.id.detail_price).text = Libcomun.moneyFormat(booking.finalPrice?.amount ?: 0.0)
        // Cancellation is checked first, so a paid booking that was cancelled reads as cancelled;
        // an unpaid booking that was not cancelled reads as pay at venue.
        findViewById<TextView>(R.id.detail_status).text = getString(when {
            booking.status == Booking.STATUS_CANCELLED -> R.string.booking_status_cancelled
            booking.isPaid -> R.string.booking_status_paid
            else -> R.string.booking_status_pay_at_venue
        })
        val comment = findViewById<TextView>(R.id.detail_comment)
        // The rating and the text fill the comment string, with a missing text shown as nothing;
        // with no comment the text is null and the field is hidden.
        comment.text = booking.comment?.let { getString(R.string.booking_comment, it.rating, it.text ?: "") }
        comment.visibility = if (booking.comment == null) View.GONE else View.VISIBLE
        // Runs after this.booking is set, so any action the presenter triggers finds the booking
        // already in place.
        bookingActionsPresenter.showBooking(booking)
    }

    override fun onRate() {
        val dialog = MaterialDialog.Builder(this)
                .title(R.string.booking_rate_title)
                .customView(R.layout.rate_booking_dialog, true)
                .positiveText(R.string.booking_rate_send)
                .negativeText(R.string.close)
                .positiveColor(resources.getColor(R.color.brand))
                .onPositive { dialog, _ ->
                    val view = dialog.customView!!
                    // RatingBar gives a float and toInt drops the fraction, so three and a half
                    // stars are sent as 3.
                    val rating = view.findViewById<RatingBar>(R.id.rating_bar).rating.toInt()
                    // Surrounding spaces are trimmed; an empty comment is still sent.
                    val text = view.findViewById<EditText>(R.id.comment_input).text.toString().trim()
                    bookingDetailRepository.commentBooking(this, booking!!.id, rating, text, bookingListener {
                        showBooking(it)
                        // Result 2 carries the commented booking back to the caller while this
                        // screen stays open.
                        setResult(2, Intent().putExtra("booking", it))
                    })
                }
                .build()
        dialog.show()
    }

    override fun onCancel() {
        MaterialDialog.Builder(this)
                .content(R.string.booking_cancel_question)
                .positiveText(R.string.booking_cancel_confirm)
                .negativeText(R.string.close)
                .positiveColor(resources.getColor(R.color.brand))
                .onPositive { _, _ ->
                    bookingDetailRepository.cancelBooking(this, booking!!.id, bookingListener {
                        showBooking(it)
                        // Result 3 carries the cancelled booking; the redraw shows whatever status
                        // the server returned.
                        setResult(3, Intent().putExtra("booking", it))
                    })
                }
                .show()
    }

    override fun onReschedule() {
        // Passes the booking's day to the schedule as yyyyMMdd.
        openSchedule(DateTime(booking!!.startDate).toString("yyyyMMdd"))
    }

    override fun onRepeat() {
        openSchedule("")
    }

    private fun openSchedule(day: String) {
        val booking = booking!!
        // The result is set before finish, so the caller receives result 1 with the booking id
        // when this screen closes.
        setResult(1, Intent().putExtra("booking_id", booking.id))
        startActivity(VenueServiceDetailActivity.getCallingIntent(this, booking.service.id, booking.venue.id, "", day, false))
        // Finishing takes this screen off the back stack, so Back from the schedule does not
        // return here.
        finish()
    }

    /**
     * Wraps a success lambda so that every repository call shares one failure handling.
     */
    private fun bookingListener(onBooking: (Booking) -> Unit) = object : DataRetrievedListener<Booking> {
        override fun onDataRetrieved(data: Booking) {
            onBooking(data)
        }

        // On failure the content is not revealed; a null error or a null message falls back to the
        // generic detail error.
        override fun onFail(restError: RestError?) {
            findViewById<View>(R.id.booking_detail_loader).visibility = View.GONE
            Snackbar.make(findViewById(android.R.id.content), restError?.message ?: getString(R.string.booking_detail_error), Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val BOOKING_ID = "booking_id"

        /**
         * Builds the intent this screen expects, with the id under the key onCreate reads.
         */
        @JvmStatic
        fun getCallingIntent(ctx: Context, bookingId: Int): Intent =
                Intent(ctx, BookingDetailActivity::class.java).putExtra(BOOKING_ID, bookingId)
    }
}
