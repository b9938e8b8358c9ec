/*
 * Holds a product read by Gson, with its brand, categories, a list of product variants and a
 * separate single productVariant. All properties are read-only, so a change means building a new
 * instance.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being a data class, its equals, hashCode and copy cover all twelve constructor properties,
 * including the nested lists.
 */
data class Product(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("description")
    val description: String,
    @Expose
    @SerializedName("main_image")
    val imageUrl: String,
    @Expose
    @SerializedName("is_active")
    val isActive: Boolean,
    @Expose
    @SerializedName("slug")
    val slug: String,
    @Expose
    @SerializedName("rating")
    val rating: Double,
    @Expose
    @SerializedName("categories")
    val categories: List<Category>,
    @Expose
    @SerializedName("product_variants")
    val productVariants: List<ProductVariant>,
    @Expose
    @SerializedName("product_variant")
    val productVariant: ProductVariant,
    @Expose
    @SerializedName("position")
    val position: Int,
    @Expose
    @SerializedName("brand")
    val brand: Brand,

    ) : Serializable
