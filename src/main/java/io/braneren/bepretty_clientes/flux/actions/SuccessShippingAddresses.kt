/*
 * Action of type SUCCESS_SHIPPING_ADDRESSES that carries a list of ShippingAddress entries.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.ShippingAddress

class SuccessShippingAddresses(val shippingAddresses : List<ShippingAddress>): Action(SUCCESS_SHIPPING_ADDRESSES)
