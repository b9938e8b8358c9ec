/*
 * Carries a street address with optional notes, and its builder copies its two fields into a new
 * request.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import java.io.Serializable

data class ShippingAddressRequest(
    var street_address: String,
    var notes: String? = null
): Serializable {

    class ShippingAddressRequestBuilder(var nestedStreetName: String, var nestedNotes: String? = null) {

        fun createShippingRequest(): ShippingAddressRequest = ShippingAddressRequest(nestedStreetName, nestedNotes)
    }
}
