package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A time taken at a venue: a booking of one provider, or of the venue when provider is null.
 */
class UnavailableBooking(
    @SerializedName("beauty_provider") @Expose val providerId: Int?,
    @SerializedName("start_date") @Expose val startDate: String,
    @SerializedName("end_date") @Expose val endDate: String
) : Serializable
