/*
 * Action carrying the error message when loading MercadoPago credit cards fails.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailMercadoPagoCreditCards(val errorMsg: String) : Action(FAIL_MERCADO_PAGO_CREDIT_CARDS)
