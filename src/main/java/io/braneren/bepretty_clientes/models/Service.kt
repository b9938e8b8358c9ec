package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A service a venue offers. allowedPaymentMethods holds PaymentMethod strings; null allows all.
 */
class Service(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("name") @Expose val name: String,
    @SerializedName("description") @Expose val description: String? = null,
    @SerializedName("time_length") @Expose val time_length: Int = 0,
    @SerializedName("price") @Expose val price: Price? = null,
    @SerializedName("discounted_price") @Expose val discountedPrice: Price? = null,
    @SerializedName("discount") @Expose val discount: Discount? = null,
    @SerializedName("allowed_payment_methods") @Expose val allowedPaymentMethods: List<String>? = null,
    @SerializedName("resource_uri") @Expose val resourceUri: String = "",
    @SerializedName("is_price_start_in") @Expose val is_price_start_in: Boolean = false,
    @SerializedName("category") @Expose val category: Category? = null
) : Serializable
