package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A user's rating of a venue, from 1 to 5, with its text.
 */
class VenueComment(
    @SerializedName("user_name") @Expose val userName: String?,
    @SerializedName("rating") @Expose val rating: Int,
    @SerializedName("comment") @Expose val comment: String?
)
