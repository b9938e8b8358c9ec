package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A professional of a venue who performs services.
 */
class BeautyProvider(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("alias") @Expose val alias: String?,
    @SerializedName("resource_uri") @Expose val resourceUri: String? = null
) : Serializable
