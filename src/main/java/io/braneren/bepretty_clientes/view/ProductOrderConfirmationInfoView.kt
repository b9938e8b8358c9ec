package io.braneren.bepretty_clientes.view

import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions

/**
 * Shows the summary of the product order being confirmed.
 */
interface ProductOrderConfirmationInfoView {
    fun render(productOrderConfirmationInfo: ProductOrderConfirmationInfo, venueOptions: VenueOptions)
}
