/*
 * Product variant and venue details for a product order confirmation; only the image may be null.
 */
package io.braneren.bepretty_clientes.flux.stores

class ProductOrderConfirmationInfo(val productVariantName: String, val productVariantDescription: String,
                                   val productVariantImage: String?, val productVariantQuantity: Int,
                                   val venueName: String, val venueAddress: String)
