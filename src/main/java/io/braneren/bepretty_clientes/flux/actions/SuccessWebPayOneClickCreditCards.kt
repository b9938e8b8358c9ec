/*
 * Action of type SUCCESS_WEBPAY_ONE_CLICK_CREDIT_CARDS that carries a list of CreditCard entries.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.CreditCard

class SuccessWebPayOneClickCreditCards(val creditCards: List<CreditCard>) : Action(SUCCESS_WEBPAY_ONE_CLICK_CREDIT_CARDS)
