/*
 * Action of type SUCCESS_PRODUCT_ORDER_PAYMENT that carries the resulting ProductOrder object.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.ProductOrder

class SuccessProductOrderPayment(val productOrder: ProductOrder) : Action(SUCCESS_PRODUCT_ORDER_PAYMENT)
