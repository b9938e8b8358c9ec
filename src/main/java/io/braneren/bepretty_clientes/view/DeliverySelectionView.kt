package io.braneren.bepretty_clientes.view

import io.braneren.bepretty_clientes.application.DeliveryMethod

/**
 * Shows the delivery methods a venue allows and marks the chosen one.
 */
interface DeliverySelectionView {
    fun setDeliveryMethod(deliveryMethod: DeliveryMethod)
    fun setDeliveryMethodOptions(allowDeliveryAtLocation: Boolean, allowPickUpDeliveriesAtVenue: Boolean)
}
