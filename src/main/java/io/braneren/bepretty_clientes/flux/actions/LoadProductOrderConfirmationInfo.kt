/*
 * Action pairing the product order confirmation info from the stores package with venue options,
 * both required, under LOAD_PRODUCT_ORDER_CONFIRMATION_INFO.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions

class LoadProductOrderConfirmationInfo(val productOrderConfirmationInfo: ProductOrderConfirmationInfo, val venueOptions: VenueOptions) : Action(
    LOAD_PRODUCT_ORDER_CONFIRMATION_INFO
)
