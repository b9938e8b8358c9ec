/*
 * Implements BookingDetailRepository on the Retrofit 1 RestClient. Each method builds a new
 * RestClient from the Context and calls one apiService endpoint. The callback factory then routes
 * the outcome to the caller's DataRetrievedListener.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.BookingDetailRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import retrofit.client.Response

class BookingDetailRepositoryImpl : BookingDetailRepository {

    override fun getBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<Booking>) {
        RestClient(ctx).apiService.bookingDetail(bookingId, callback(listener))
    }

    override fun cancelBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<Booking>) {
        // Cancelling sends an empty map as the request body along with the booking id.
        RestClient(ctx).apiService.cancelBookingDetail(bookingId, emptyMap(), callback(listener))
    }

    override fun commentBooking(ctx: Context, bookingId: Int, rating: Int, comment: String, listener: DataRetrievedListener<Booking>) {
        // The body is a two-key map. For example, rating 5 with comment "Great" sends {rating=5,
        // comment=Great}.
        RestClient(ctx).apiService.commentBookingDetail(bookingId, mapOf("rating" to rating, "comment" to comment), callback(listener))
    }

    /**
     * Builds a new RestCallback for every call, bound to that call's listener. Failure goes to
     * onFail and success to onDataRetrieved, and the Response is not used.
     */
    private fun callback(listener: DataRetrievedListener<Booking>) = object : RestCallback<Booking>() {
        override fun failure(error: RestError) {
            listener.onFail(error)
        }

        override fun success(booking: Booking, response: Response) {
            listener.onDataRetrieved(booking)
        }
    }
}
