package io.braneren.bepretty_clientes.registry.payments

import android.content.Context

import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler.PaymentSubmittedListener

/**
 * This handler is to perform no payment in a param for a service.
 */
class LocalPaymentHandler : PaymentMethodHandler {

    /**
     * Reports success at once. ctx and paymentData are not used.
     */
    override fun pay(ctx: Context?, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentSubmittedListener) {
        listener.onSuccess()
    }

    /**
     * The listener is never called here.
     */
    override fun checkPaymentStatus(ctx: Context?, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentSubmittedListener) {
        //Do nothing. We will always assume that a local payment success.
    }

    /**
     * Holds no state, so there is nothing to release.
     */
    override fun clear() {}
}
