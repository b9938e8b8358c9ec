/*
 * Action pairing the booking confirmation info from the stores package with venue options, both
 * required, under LOAD_BOOKING_CONFIRMATION_INFO.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions

class LoadBookingConfirmationInfo(val bookingConfirmationInfo: BookingConfirmationInfo, val venueOptions: VenueOptions) : Action(
    LOAD_BOOKING_CONFIRMATION_INFO
)
