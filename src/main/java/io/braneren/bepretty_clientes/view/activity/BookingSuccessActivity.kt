/*
 * Reads the service, venue and booking data that getIntent put in the intent and fills the
 * confirmation views once, in onCreate. Both the button and Back lead to onBackPressed, which
 * finishes and starts home in a new, cleared task, so none of the booking flow's screens remain
 * behind it.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Tells the user their booking is made: the service, the venue and what was paid or is left to
 * pay at the venue. Leaving it goes to the home screen.
 */
class BookingSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_success)

        // Service and venue must be in the intent, or these casts throw; only the booking data may
        // be missing.
        val service = intent.getSerializableExtra(SERVICE) as Service
        val venue = intent.getSerializableExtra(VENUE) as Venue
        val bookingData = intent.getSerializableExtra(BOOKING_DATA) as BookingAPI?

        findViewById<TextView>(R.id.success_service_name).text = service.name
        findViewById<TextView>(R.id.success_venue_name).text = venue.name
        findViewById<TextView>(R.id.success_venue_address).text = venue.address
        // With no booking data or no final price, zero is shown.
        val price = Libcomun.moneyFormat(bookingData?.final_price?.amount ?: 0.0)
        findViewById<TextView>(R.id.success_payment).text =
                getString(if (bookingData?.is_paid == true) R.string.booking_success_paid else R.string.booking_success_pay_at_venue, price)
        findViewById<View>(R.id.go_to_bookings_button).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        finish()
        val intent = Intent(this, HomePageActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the task before home starts, so home becomes its only
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    companion object {
        private const val VENUE = "venue"
        private const val BOOKING_DATA = "booking_data"
        private const val SERVICE = "service"

        @JvmStatic
        fun getIntent(ctx: Context, venue: Venue, venueOptions: VenueOptions, bookingData: BookingAPI?, service: Service): Intent {
            val intent = Intent(ctx, BookingSuccessActivity::class.java)
            // Venue, service and booking data go in as Serializable extras, under the same keys
            // onCreate reads them back with.
            intent.putExtra(VENUE, venue)
            intent.putExtra(BOOKING_DATA, bookingData)
            intent.putExtra(SERVICE, service)
            return intent
        }
    }
}
