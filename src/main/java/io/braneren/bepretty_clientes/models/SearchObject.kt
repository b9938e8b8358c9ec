/*
 * Models search results as an abstract base that holds the id, the name and the match type, with a
 * venue subclass and a service subclass. Each subclass maps the same JSON key, "extra_info", onto
 * its own type of extra data. Because the two fields sit in different classes, Gson sees no clash
 * between them.
 */
package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One search result. Its match_type ("venue" or "service") decides the subclass Gson builds.
 */
abstract class SearchObject(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("name") @Expose val name: String,
    @SerializedName("match_type") @Expose val matchType: String
) : Serializable

/**
 * A result built in code gets matchType "venue" from this constructor. Its extra data describes a
 * venue: address, rating, image, position and categories.
 */
class SearchObjectVenue(id: Int, name: String,
    @SerializedName("extra_info") @Expose val extraInfoVenue: ExtraInfoVenue
) : SearchObject(id, name, "venue") {

    /**
     * The venue's position arrives as geolat and geolng. Its rating is a primitive float, so a
     * missing rating reads 0.
     */
    class ExtraInfoVenue(
        @SerializedName("address") @Expose val address: String?,
        @SerializedName("rating_decimal") @Expose val ratingDecimal: Float,
        @SerializedName("main_image") @Expose val mainImage: String?,
        @SerializedName("geolat") @Expose val geolat: Double,
        @SerializedName("geolng") @Expose val geolng: Double,
        @SerializedName("resource_uri") @Expose val resourceUri: String?,
        @SerializedName("categories") @Expose val categories: List<Category>?
    ) : Serializable
}

/**
 * A result built in code gets matchType "service" from this constructor. Its extra data names the
 * venue that offers the service by its id and name.
 */
class SearchObjectService(id: Int, name: String,
    @SerializedName("extra_info") @Expose val extraInfoService: ExtraInfoService
) : SearchObject(id, name, "service") {

    /**
     * The price and the discounted price may each be null. venueId is a primitive int, so a
     * missing key reads 0.
     */
    class ExtraInfoService(
        @SerializedName("venue_id") @Expose val venueId: Int,
        @SerializedName("venue_name") @Expose val venueName: String?,
        @SerializedName("price") @Expose val price: Price?,
        @SerializedName("discounted_price") @Expose val discountedPrice: Price?,
        @SerializedName("main_image") @Expose val mainImage: String?,
        @SerializedName("categories") @Expose val categories: List<Category>?
    ) : Serializable
}
