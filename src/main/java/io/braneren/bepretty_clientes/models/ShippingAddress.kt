/*
 * Carries a delivery address. Only streetAddress must be supplied when it is built in Kotlin;
 * every other field defaults to null.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills the fields without running this constructor, so these defaults apply only to Kotlin
 * callers.
 */
data class ShippingAddress(
    @SerializedName("id") @Expose val id: Int? = null,
    @SerializedName("user") @Expose val user: User? = null,
    @SerializedName("street_address") @Expose val streetAddress: String,
    @SerializedName("external_id") @Expose val external_id: String? = null,
    @SerializedName("is_active") @Expose val isActive: Boolean? = null,
    @SerializedName("notes") @Expose val notes: String? = null,
    @SerializedName("is_default") @Expose val isDefault: Boolean? = null
): Serializable
