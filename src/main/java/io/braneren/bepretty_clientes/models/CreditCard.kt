package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A card the user saved with a payment provider; token is what the provider charges.
 */
class CreditCard(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("token") @Expose val token: String,
    @SerializedName("masked_number") @Expose val maskedNumber: String?,
    @SerializedName("card_type") @Expose val cardType: String?
) : Serializable
