/*
 * Holds a wallet's two credit balances as Price values, read by Gson from the JSON keys
 * total_credits and future_credits.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WalletDetail(
    @SerializedName("total_credits")
    @Expose
    val availableCredits: Price,
    @SerializedName("future_credits")
    @Expose
    val futureCredits: Price
) : Serializable
