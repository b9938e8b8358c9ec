/*
 * Action of type SELECT_PAYMENT_OPTION that carries the chosen PaymentOption value.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.payments.PaymentOption

class SelectPaymentOption(val paymentOption: PaymentOption): Action(SELECT_PAYMENT_OPTION)
