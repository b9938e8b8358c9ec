/*
 * Sends payments, checks a payment's status and fetches a Braintree client token. Posting and
 * status checks share paymentCallback, which turns a RestError into a code string plus a message
 * and accepts a null listener. The token call has its own callback, which pulls the "token" entry
 * out of the response map.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.PaymentsRepository

import retrofit.client.Response

/**
 * Payments need a context for their client; without one nothing is sent.
 */
class PaymentsRepositoryImpl : PaymentsRepository {

    override fun postPayment(ctx: Context?, paymentRequest: PaymentRequest, listener: PaymentsRepository.PaymentListener?) {
        // A null context ends the call silently. No request is made and the listener is never
        // called, so the caller gets no error either.
        ctx ?: return
        RestClient(ctx).apiService.postPayment(paymentRequest, paymentCallback(listener))
    }

    override fun checkPaymentStatus(ctx: Context?, paymentId: Int, listener: PaymentsRepository.PaymentListener?) {
        ctx ?: return
        RestClient(ctx).apiService.getPayment(paymentId, paymentCallback(listener))
    }

    override fun getBraintreeToken(ctx: Context, listener: PaymentsRepository.TokenListener) {
        RestClient(ctx).apiService.braintreeToken(object : RestCallback<Map<String, String>>() {
            override fun failure(error: RestError) {
                listener.onTokenFail(error.message)
            }

            override fun success(token: Map<String, String>, response: Response) {
                // If the map has no "token" key, the listener receives null instead of a failure.
                listener.onTokenRetrieved(token["token"])
            }
        })
    }

    private fun paymentCallback(listener: PaymentsRepository.PaymentListener?) = object : RestCallback<Payment>() {
        override fun failure(error: RestError) {
            // The numeric code is passed as text, so a code of 500 arrives as "500".
            listener?.onErrorPayment(error.code.toString(), error.message)
        }

        override fun success(payment: Payment, response: Response) {
            listener?.onSuccess(payment)
        }
    }
}
