/*
 * Action carrying the booking request that is about to be confirmed.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest

class LoadBookingToConfirm(val bookingRequest: BookingRequest) : Action(LOAD_BOOKING_TO_CONFIRM)
