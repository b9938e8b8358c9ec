/*
 * Action of type SUCCESS_MERCADO_PAGO_CREDIT_CARDS that carries a list of CreditCard entries.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.CreditCard

class SuccessMercadoPagoCreditCards(val creditCards: List<CreditCard>) : Action(SUCCESS_MERCADO_PAGO_CREDIT_CARDS)
