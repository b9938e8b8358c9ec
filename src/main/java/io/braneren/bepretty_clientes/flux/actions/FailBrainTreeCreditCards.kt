/*
 * Action carrying the error message when loading BrainTree credit cards fails.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailBrainTreeCreditCards(val errorMsg: String) : Action(FAIL_BRAINTREE_CREDIT_CARDS) {
}
