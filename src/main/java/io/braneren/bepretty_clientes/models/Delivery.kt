/*
 * Gson-mapped delivery record: an id, method and status strings, plus a nested shipping address
 * and product order read from snake_case keys.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Delivery(
    @SerializedName("id")
    @Expose
    val id : Int,
    @SerializedName("method")
    @Expose
    val method: String,
    @SerializedName("status")
    @Expose
    val status: String,
    @SerializedName("shipping_address")
    @Expose
    val shippingAddress: ShippingAddress,
    @SerializedName("product_order")
    @Expose
    val productOrder: ProductOrder
) : Serializable
