/*
 * Declares the booking calls: validating a request, creating or updating a booking, fetching one
 * by id, and getting wallet detail for a service at a start date. Each call reports asynchronously
 * through its own listener.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.WalletDetail
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

interface BookingRepository {

    /**
     * Validation has a listener of its own, separate from create and update, so a failed check
     * never reaches onErrorResponse.
     */
    fun validateBooking(ctx: Context, bookingRequest: BookingRequest, listener: BookingValidationListener)

    fun createBooking(ctx: Context, bookingRequest: BookingRequest, notify: Boolean, listener: BookingAPIListener)

    fun updateBooking(ctx: Context, bookingRequest: BookingRequest, notify: Boolean, listener: BookingAPIListener)

    fun getBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<BookingAPI>)

    /**
     * paymentMethod is the app's PaymentMethod enum, such as MERCADO_PAGO_PAYMENT_METHOD, and not
     * a provider's model class.
     */
    fun walletBookingDetail(ctx: Context, serviceId: Int, startDate: String, paymentMethod: PaymentMethod, cb: WalletDetailCallback)

    interface BookingValidationListener {
        fun onBookingValidated(bookingApi: BookingAPI)
        // couponErrorMessage is nullable and is passed alongside the full RestError.
        fun onBookingValidationFailed(error: RestError, couponErrorMessage: String?)
    }

    /**
     * A created booking arrives through onDataFetched, an updated one through onDataUpdate.
     */
    interface BookingAPIListener {
        fun onDataUpdate(bookingApi: BookingAPI)
        fun onDataFetched(bookingApi: BookingAPI)
        fun onErrorResponse(errorMessage: String)
    }

    interface WalletDetailCallback {
        fun onDataFetched(walletDetail: WalletDetail?)
        /**
         * Both the message and the code are nullable, and the code is a boxed Int.
         */
        fun onError(error_message: String?, error_code: Int?)
    }
}
