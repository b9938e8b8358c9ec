/*
 * Gson reads one booking from JSON, mapping each key named in @SerializedName onto its property,
 * with nested venue, service, provider, price and comment objects. Only status and comment are
 * declared mutable, so these two can be changed on an existing object.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One of the user's bookings, as listed in their bookings and shown in its detail.
 */
class Booking(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("start_date") @Expose val startDate: String,
    @SerializedName("status") @Expose var status: String,
    @SerializedName("venue") @Expose val venue: Venue,
    @SerializedName("service") @Expose val service: Service,
    @SerializedName("beauty_provider") @Expose val beautyProvider: BeautyProvider?,
    @SerializedName("final_price") @Expose val finalPrice: Price?,
    @SerializedName("is_paid") @Expose val isPaid: Boolean,
    @SerializedName("comment") @Expose var comment: Comment?
) : Serializable {

    /**
     * The user's rating, with text that may be absent.
     */
    class Comment(
        @SerializedName("rating") @Expose val rating: Int,
        @SerializedName("text") @Expose val text: String?
    ) : Serializable

    companion object {
        /**
         * The value of status that marks a cancelled booking.
         */
        const val STATUS_CANCELLED = "cancelled"
    }
}
