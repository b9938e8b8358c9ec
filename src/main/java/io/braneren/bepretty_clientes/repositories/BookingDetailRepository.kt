package io.braneren.bepretty_clientes.repositories

import android.content.Context

import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

/**
 * One of the user's bookings, and what the user can do with it.
 */
interface BookingDetailRepository {

    fun getBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<Booking>)

    fun cancelBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<Booking>)

    fun commentBooking(ctx: Context, bookingId: Int, rating: Int, comment: String, listener: DataRetrievedListener<Booking>)
}
