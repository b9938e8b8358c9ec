/*
 * Action of type SUCCESS_MERCADO_PAGO_IDENTIFICATION_TYPES that carries a list of Mercado Pago
 * IdentificationType models.
 */
package io.braneren.bepretty_clientes.flux.actions

import com.mercadopago.android.px.model.IdentificationType

class SuccessMercadoPagoIdentificationTypes(val identificationTypes: List<IdentificationType>) :
    Action(SUCCESS_MERCADO_PAGO_IDENTIFICATION_TYPES)
