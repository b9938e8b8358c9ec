/*
 * Holds a venue as the backend sends it, with its contact numbers, position, rating, main image,
 * schedule and options. The nested WeeklySchedule and VenueOptions are Serializable too, so the
 * whole venue can be Java-serialized. getCoordinate packs the two raw position numbers into one
 * value.
 */
package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Venue implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("address")
    @Expose
    public String address;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("phone_number")
    @Expose
    public String phoneNumber;

    @SerializedName("whatsapp_number")
    @Expose
    public String whatsappNumber;

    /**
     * Primitive doubles, so a reply without geolat or geolng leaves 0.0 rather than null.
     */
    @SerializedName("geolat")
    @Expose
    public double geolat;

    @SerializedName("geolng")
    @Expose
    public double geolng;

    @SerializedName("rating_decimal")
    @Expose
    public float ratingDecimal;

    @SerializedName("main_image")
    @Expose
    public String main_image;

    @SerializedName("resource_uri")
    @Expose
    public String resource_uri;

    @SerializedName("weekly_schedule")
    @Expose
    public WeeklySchedule weeklySchedule;

    @SerializedName("options")
    @Expose
    public VenueOptions options;

    public String getMainImage() {
        return main_image;
    }

    public String getResourceUri() {
        return resource_uri;
    }

    public Coordinate getCoordinate() {
        // A new Coordinate is built on each call from the two doubles, so a venue sent without a
        // position gives (0.0, 0.0).
        return new Coordinate(geolat, geolng);
    }
}
