/*
 * Keeps one handler per payment method in a process-wide map and forwards pay, status-check and
 * clear calls to it. The handlers built at startup share one payments repository, and add and
 * remove change the map at runtime.
 */
package io.braneren.bepretty_clientes.registry.payments

import android.content.Context

import io.braneren.bepretty_clientes.payments.ModelPayment
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.repositories.impl.PaymentsRepositoryImpl

object PaymentMethodHandlerRegistry {

    val paymentHandlers = mutableMapOf<PaymentMethod, PaymentMethodHandler>()
    /**
     * Read once by init; assigning another repository later does not reach handlers already built,
     * which keep the instance they were given.
     */
    var paymentRepo: PaymentsRepository = PaymentsRepositoryImpl()

    init {
        paymentHandlers[PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD] = WebPayPaymentHandler(true, paymentRepo)
        paymentHandlers[PaymentMethod.WEBPAY_PAYMENT_METHOD] = WebPayPaymentHandler(false, paymentRepo)
        paymentHandlers[PaymentMethod.BRAINTREE_PAYMENT_METHOD] = BrainTreePaymentHandler()
        paymentHandlers[PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD] = MercadoPagoPaymentHandler(paymentRepo)
        paymentHandlers[PaymentMethod.PAY_U_PAYMENT_METHOD] = PayUPaymentHandler(paymentRepo)
        paymentHandlers[PaymentMethod.LOCAL_PAYMENT_METHOD] = LocalPaymentHandler()
    }

    /**
     * Replaces any handler already registered for that key.
     */
    fun add(key: PaymentMethod, handler: PaymentMethodHandler) {
        paymentHandlers[key] = handler
    }

    fun remove(key: PaymentMethod) {
        paymentHandlers.remove(key)
    }

    /**
     * With no handler for the method the call does nothing and the listener is never invoked.
     */
    fun pay(ctx: Context, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentMethodHandler.PaymentSubmittedListener) {
        paymentHandlers[paymentMethod]?.pay(ctx, paramId, paymentMethod, modelPayment, paymentData, listener)
    }

    fun checkPaymentStatus(ctx: Context, paymentId: Int, paramId: Int, paymentMethod: PaymentMethod, modelPayment: ModelPayment, paymentData: Map<String, Any>?, listener: PaymentMethodHandler.PaymentSubmittedListener) {
        paymentHandlers[paymentMethod]?.checkPaymentStatus(ctx, paymentId, paramId, paymentMethod, modelPayment, paymentData, listener)
    }

    /**
     * Resets every handler's state without unregistering any of them.
     */
    fun clear() {
        for ((_, handler) in paymentHandlers) {
            handler.clear()
        }
    }
}
