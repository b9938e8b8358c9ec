/*
 * Holds one sellable variant of a product as read from JSON, including its price, stock,
 * attributes and venue. It also turns the stock count into a Spanish label for display.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProductVariant(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("sku") @Expose val sku: String,
    @SerializedName("name") @Expose val name: String,
    @SerializedName("slug") @Expose val slug: String,
    @SerializedName("description") @Expose val description: String,
    @SerializedName("price") @Expose val price: Price,
    @SerializedName("discounted_price") @Expose val discountedPrice: Price?,
    @SerializedName("stock") @Expose val stock: Int,
    @SerializedName("main_image") @Expose val imageUrl: String?,
    @SerializedName("is_active") @Expose val isActive: Boolean,
    @SerializedName("attributes") @Expose val productAttributes: ProductAttributes,
    @SerializedName("venue") @Expose val venue: Venue
): Serializable {

    /**
     * Only a stock of exactly zero gives the unavailable text. Any other value is shown as-is: 5
     * gives "Cantidad disponible: 5", and -1 gives "Cantidad disponible: -1".
     */
    fun stockDescription(): String {
        return if (stock == 0) "Temporalmente indisponible" else "Cantidad disponible: $stock"
    }
}
