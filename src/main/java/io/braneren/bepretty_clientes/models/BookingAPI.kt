/*
 * Gson reads the backend's booking reply into this model, with the snake_case property names
 * matching the JSON keys. Prices, coupon, discounts and credits preview may each be null when the
 * reply leaves them out. is_paid is the one mutable field, so a payment result can be recorded on
 * an object that already exists.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A booking as the backend returns it, validated or stored. payment is the URI of its payment,
 * e.g. "/api/v1/payments/42/".
 */
class BookingAPI(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("final_price") @Expose val final_price: Price? = null,
    @SerializedName("discounted_price") @Expose val discounted_price: Price? = null,
    @SerializedName("saved_money") @Expose val saved_money: Price? = null,
    @SerializedName("coupon") @Expose val coupon: Coupon? = null,
    @SerializedName("applied_discounts") @Expose val applied_discounts: List<Discount>? = null,
    @SerializedName("credits_preview") @Expose val credits_preview: CreditsPreview? = null,
    @SerializedName("used_credits_amount") @Expose val usedCreditsAmount: Double? = null,
    @SerializedName("is_paid") @Expose var is_paid: Boolean = false,
    @SerializedName("payment") @Expose val payment: String? = null
) : Serializable {

    /**
     * The applied coupon, of which only its code is read.
     */
    class Coupon(@SerializedName("code") @Expose val code: String) : Serializable

    /**
     * Carries only the total of the credits preview, as a Price.
     */
    class CreditsPreview(@SerializedName("total_credits") @Expose val totalCredits: Price) : Serializable
}
