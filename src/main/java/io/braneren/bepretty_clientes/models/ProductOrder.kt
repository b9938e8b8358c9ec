/*
 * Models one ordered product line that Gson reads from JSON. Each property is filled from the
 * snake_case key in its @SerializedName. The nested Product, Price, Payment and Delivery objects
 * are read the same way. Java serialization of an order also serializes those nested objects.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The separate prices (base, discounted, original, final, saved) are kept exactly as received.
 * Nothing here computes one from another.
 */
data class ProductOrder(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("quantity") @Expose val quantity: Int,
    @SerializedName("product") @Expose val product: Product,
    @SerializedName("price") @Expose val price: Price,
    @SerializedName("base_price") @Expose val basePrice: Price,
    @SerializedName("discounted_price") @Expose val discountedPrice: Price,
    @SerializedName("original_price") @Expose val originalPrice: Price,
    @SerializedName("final_price") @Expose val finalPrice: Price,
    @SerializedName("saved_money") @Expose val savedMoney: Price,
    @SerializedName("is_paid") @Expose val isPaid: Boolean,
    @SerializedName("payment") @Expose val payment: Payment,
    @SerializedName("payment_method") @Expose val paymentMethod: String,
    @SerializedName("delivery") @Expose val delivery: Delivery
): Serializable
