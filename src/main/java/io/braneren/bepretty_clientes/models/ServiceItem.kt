package io.braneren.bepretty_clientes.models

import java.io.Serializable

/**
 * A service as a list row, with the venue that offers it. The venue and its options may still be
 * unknown.
 */
class ServiceItem(
    val service: Service,
    val venue: Venue?,
    val venueOptions: VenueOptions?,
    val category: Category?
) : Serializable
