package io.braneren.bepretty_clientes.view

import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions

/**
 * Shows the summary of the booking being confirmed.
 */
interface BookingConfirmationInfoView {
    fun render(bookingConfirmationInfo: BookingConfirmationInfo, venueOptions: VenueOptions)
}
