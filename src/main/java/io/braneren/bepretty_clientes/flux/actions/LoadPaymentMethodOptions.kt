/*
 * Action carrying six independent flags, one per payment method, under the LOAD_PAYMENT_OPTIONS
 * type.
 */
package io.braneren.bepretty_clientes.flux.actions

class LoadPaymentMethodOptions(
    val allowLocalPayment: Boolean,
    val allowBrainTreePayment: Boolean,
    val allowPayUPayment: Boolean,
    val allowTransbankPayment: Boolean,
    val allowTransbankWebpayOneclickPayment: Boolean,
    val allowMercadoPagoPayment: Boolean
) : Action(LOAD_PAYMENT_OPTIONS)
