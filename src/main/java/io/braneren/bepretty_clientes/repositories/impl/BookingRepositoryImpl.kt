/*
 * Implements BookingRepository on the Retrofit 1 RestClient. Each method creates a RestClient from
 * the Context, makes one apiService call, and adapts the RestCallback outcome to the caller's
 * listener. Depending on the listener, a RestError is passed whole, reduced to its message, or
 * split into message and code. walletBookingDetail first builds a WalletDetailRequest from its
 * arguments.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.WalletDetail
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.models.requestBuilders.WalletDetailRequest
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.BookingRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

import retrofit.client.Response

class BookingRepositoryImpl : BookingRepository {

    override fun validateBooking(ctx: Context, bookingRequest: BookingRequest, listener: BookingRepository.BookingValidationListener) {
        RestClient(ctx).apiService.validateBooking(bookingRequest, object : RestCallback<BookingAPI>() {
            override fun failure(error: RestError) {
                // The coupon message is taken from the same RestError and passed next to it, so
                // coupon problems can be told apart from other failures.
                listener.onBookingValidationFailed(error, error.couponErrorMessage)
            }

            override fun success(bookingApi: BookingAPI, response: Response) {
                listener.onBookingValidated(bookingApi)
            }
        })
    }

    override fun createBooking(ctx: Context, bookingRequest: BookingRequest, notify: Boolean, listener: BookingRepository.BookingAPIListener) {
        RestClient(ctx).apiService.createBooking(bookingRequest, object : RestCallback<BookingAPI>() {
            override fun failure(error: RestError) {
                // Only the error's message reaches the listener, and its code is dropped.
                listener.onErrorResponse(error.message)
            }

            override fun success(bookingApi: BookingAPI, response: Response) {
                listener.onDataFetched(bookingApi)
            }
        })
    }

    override fun updateBooking(ctx: Context, bookingRequest: BookingRequest, notify: Boolean, listener: BookingRepository.BookingAPIListener) {
        // The request's id must be set, because !! throws a NullPointerException before anything
        // is sent if it is null. The id goes into the path, and the whole request is passed as
        // well.
        RestClient(ctx).apiService.updateBooking(bookingRequest.id!!, bookingRequest, object : RestCallback<BookingAPI>() {
            override fun failure(error: RestError) {
                listener.onErrorResponse(error.message)
            }

            override fun success(bookingApi: BookingAPI, response: Response) {
                listener.onDataUpdate(bookingApi)
            }
        })
    }

    override fun getBooking(ctx: Context, bookingId: Int, listener: DataRetrievedListener<BookingAPI>) {
        // The whole RestError reaches onFail, unlike in createBooking and updateBooking.
        RestClient(ctx).apiService.getBooking(bookingId, object : RestCallback<BookingAPI>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(bookingApi: BookingAPI, response: Response) {
                listener.onDataRetrieved(bookingApi)
            }
        })
    }

    override fun walletBookingDetail(ctx: Context, serviceId: Int, startDate: String, paymentMethod: PaymentMethod, cb: BookingRepository.WalletDetailCallback) {
        // The builder's fields are set inside apply, and then createWalletDetailRequest turns them
        // into the request passed to walletBookingDetail.
        val request = WalletDetailRequest.WalletDetailRequestBuilder().apply {
            this.serviceId = serviceId
            this.startDateString = startDate
            this.paymentMethod = paymentMethod
        }.createWalletDetailRequest()

        RestClient(ctx).apiService.walletBookingDetail(request, object : RestCallback<WalletDetail>() {
            override fun failure(error: RestError) {
                // Here the error code is forwarded along with the message, and both may be null on
                // the callback side.
                cb.onError(error.message, error.code)
            }

            // walletDetail is nullable and is forwarded unchanged, so onDataFetched can receive
            // null.
            override fun success(walletDetail: WalletDetail?, response: Response) {
                cb.onDataFetched(walletDetail)
            }
        })
    }
}
