package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What a service costs on a day, with its discount when one applies.
 */
class ServicePrice(
    @SerializedName("price") @Expose val price: Price,
    @SerializedName("discounted_price") @Expose val discountedPrice: Price?,
    @SerializedName("discount") @Expose val discount: Discount?
) : Serializable
