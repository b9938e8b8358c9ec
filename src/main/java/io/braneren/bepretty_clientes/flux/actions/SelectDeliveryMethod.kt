/*
 * Action of type SELECT_DELIVERY_METHOD that carries the chosen DeliveryMethod value.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.application.DeliveryMethod

class SelectDeliveryMethod(val deliveryMethod : DeliveryMethod) : Action(SELECT_DELIVERY_METHOD)
