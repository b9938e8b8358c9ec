/*
 * Action of type SUCCESS_PAY_U_CREDIT_CARDS that carries a list of CreditCard entries.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.CreditCard

class SuccessPayUCreditCards(val creditCards: List<CreditCard>) : Action(SUCCESS_PAY_U_CREDIT_CARDS)
