/*
 * Holds a product's size and color. Either may be null when the JSON omits it.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProductAttributes(
    @Expose
    @SerializedName("size")
    val size: String?,
    @Expose
    @SerializedName("color")
    val color: String?,
) : Serializable
