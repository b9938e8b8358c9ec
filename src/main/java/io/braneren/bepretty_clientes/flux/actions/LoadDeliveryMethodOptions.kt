/*
 * Action carrying two flags, for delivery at a location and for pick-up at the venue, under
 * LOAD_DELIVERY_METHODS.
 */
package io.braneren.bepretty_clientes.flux.actions

class LoadDeliveryMethodOptions(
    val allowDeliveryAtLocation: Boolean,
    val allowPickUpDeliveriesAtVenue: Boolean
) :
    Action(LOAD_DELIVERY_METHODS)
