/*
 * Turns payment results into flux actions on the Dispatcher: success sends SuccessBookingPayment
 * and failure sends FailBookingPayment with the error message.
 */
package io.braneren.bepretty_clientes.view.activity

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.FailBookingPayment
import io.braneren.bepretty_clientes.flux.actions.SuccessBookingPayment
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler

internal class BookingConfirmationActivityPaymentListener : PaymentMethodHandler.PaymentSubmittedListener {

    override fun onSuccess() {
        Dispatcher.dispatch(SuccessBookingPayment())
    }

    override fun onFail(status: String?, errorMsg: String) {
        // The status is not part of the dispatched action; only errorMsg reaches listeners.
        Dispatcher.dispatch(FailBookingPayment(errorMsg))
        if (status != null && status == Payment.STATUSREJECTED) {
        }
    }
}
