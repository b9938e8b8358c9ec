/*
 * Action carrying the error message when loading MercadoPago identification types fails.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailMercadoPagoIdentificationTypes(val errorMsg: String) :
    Action(FAIL_MERCADO_PAGO_IDENTIFICATION_TYPES)
