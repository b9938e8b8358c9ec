/*
 * Holds a latitude and longitude read from the JSON keys "lat" and "lng", which only the
 * constructor sets.
 */
package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinate implements Serializable {

    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lng")
    @Expose
    private double lng;

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * 0,0 is what the backend sends for a place without a location.
     */
    public boolean hasCoordinates() {
        // One nonzero value is enough: (0, -70.6) has coordinates, and only (0, 0) does not.
        return lat != 0 || lng != 0;
    }
}
