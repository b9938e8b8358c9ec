/*
 * Action of type SUCCESS_VALIDATE_PRODUCT_ORDER that carries the resulting ProductOrder object.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.ProductOrder

class SuccessProductOrderValidation(val productOrder: ProductOrder) : Action(SUCCESS_VALIDATE_PRODUCT_ORDER)
