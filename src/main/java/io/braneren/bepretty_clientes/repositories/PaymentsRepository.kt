/*
 * Declares three calls: posting a payment, re-checking a payment's status by its id, and fetching
 * a Braintree client token. Each reports through a listener.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest

interface PaymentsRepository {

    /**
     * Context and listener are nullable here, unlike in getBraintreeToken.
     */
    fun postPayment(ctx: Context?, paymentRequest: PaymentRequest, listener: PaymentListener?)

    fun checkPaymentStatus(ctx: Context?, paymentId: Int, listener: PaymentListener?)

    fun getBraintreeToken(ctx: Context, listener: TokenListener)

    interface PaymentListener {
        fun onSuccess(payment: Payment)
        // Both status and errorMsg can be null.
        fun onErrorPayment(status: String?, errorMsg: String?)
    }

    interface TokenListener {
        fun onTokenRetrieved(token: String?)
        fun onTokenFail(msg: String?)
    }
}
