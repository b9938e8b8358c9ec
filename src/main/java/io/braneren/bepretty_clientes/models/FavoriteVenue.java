/*
 * Gson fills this favourite venue's public fields from the JSON keys named in @SerializedName.
 */
package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A venue the user marked as favourite, as the favourites list shows it.
 */
public class FavoriteVenue implements Serializable {

    @SerializedName("id") @Expose public int id;
    @SerializedName("name") @Expose public String name;
    @SerializedName("address") @Expose public String address;
    /**
     * The venue's rating as a decimal number; when the key is missing it stays 0.
     */
    @SerializedName("rating_decimal") @Expose public float rating_decimal;
    /**
     * geolat and geolng hold the venue's position; a reply without them leaves both at 0.0.
     */
    @SerializedName("geolat") @Expose public double geolat;
    @SerializedName("geolng") @Expose public double geolng;
    /**
     * The thumbnail image reference exactly as the backend sends it, or null when the key is
     * missing.
     */
    @SerializedName("favorite_venue_mobile_thumbnail") @Expose public String favorite_venue_mobile_thumbnail;
    @SerializedName("resource_uri") @Expose public String resource_uri;
}
