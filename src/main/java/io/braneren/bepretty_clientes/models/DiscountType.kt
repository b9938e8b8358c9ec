package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A promotion: a kind of discount that venues and services take part in.
 */
class DiscountType(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("name") @Expose val name: String,
    @SerializedName("slug") @Expose val slug: String,
    @SerializedName("description") @Expose val description: String? = null,
    @SerializedName("mobile_banner") @Expose val mobileBanner: String? = null
) : Serializable
