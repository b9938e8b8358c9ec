/*
 * Action carrying the error message when loading WebPay OneClick credit cards fails.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailWebPayOneClickCreditCards(val errorMsg: String) : Action(FAIL_WEBPAY_ONE_CLICK_CREDIT_CARDS)
