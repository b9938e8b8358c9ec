/*
 * Action carrying the error message of a failed product order payment.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailProductOrderPayment(val errorMsg: String) : Action(FAIL_PRODUCT_ORDER_PAYMENT)
