package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A discount applied to a service or a booking.
 */
class Discount(
    @SerializedName("resource_uri") @Expose val resource_uri: String?,
    @SerializedName("name") @Expose val name: String?,
    @SerializedName("amount") @Expose val amount: Price?
) : Serializable
