package io.braneren.bepretty_clientes.view

import io.braneren.bepretty_clientes.payments.PaymentOption

/**
 * Shows the payment options a venue allows and marks the chosen one.
 */
interface PaymentSelectionView {
    fun setPaymentOption(paymentOption: PaymentOption)
    fun setPaymentMethodOptions(allowLocalPayment: Boolean, allowBrainTreePayment: Boolean, allowPayUPayment: Boolean,
                                allowTransbankPayment: Boolean, allowWebPayOneClickPayment: Boolean, allowMercadoPagoPayment: Boolean)
}
