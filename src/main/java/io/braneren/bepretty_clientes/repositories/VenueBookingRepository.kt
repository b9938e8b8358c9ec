package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.models.UnavailableBooking
import io.braneren.bepretty_clientes.network.RestError
import org.joda.time.DateTime

/**
 * The taken slots of a venue for one service between two instants, with the service's price.
 */
interface VenueBookingRepository {

    fun fetchData(ctx: Context, venueId: Int, serviceId: Int, date: DateTime, from: String, to: String, includePrice: Boolean, listener: Listener)

    interface Listener {
        fun onDataFetched(unavailableBookings: List<UnavailableBooking>, servicePrice: ServicePrice)
        fun onFail(error: RestError)
    }
}
