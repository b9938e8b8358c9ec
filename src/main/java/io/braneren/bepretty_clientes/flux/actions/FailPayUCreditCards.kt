/*
 * Action carrying the error message when loading PayU credit cards fails.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailPayUCreditCards(val errorMsg: String) : Action(FAIL_PAY_U_CREDIT_CARDS)
