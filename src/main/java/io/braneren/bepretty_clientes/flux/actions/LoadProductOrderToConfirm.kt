/*
 * Action carrying the product order request that is about to be confirmed.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest

class LoadProductOrderToConfirm(val productOrderRequest: ProductOrderRequest) : Action(LOAD_PRODUCT_ORDER_TO_CONFIRM)
