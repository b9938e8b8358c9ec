/*
 * A mutable row model filled one field at a time through its setters. It has no JSON annotations
 * and no constructor arguments, so every field stays null, 0 or false until a caller sets it, and
 * no setter checks its value.
 */
package io.braneren.bepretty_clientes.models;

/**
 * A venue as the lists show it. The id is the venue id as text; rating is whole stars; distance
 * is null while the user's location is unknown.
 */
public class VenueItem {

    private String id;
    private String name;
    private String address;
    private int rating;
    private String imageUrl;
    private String uriResource;
    private Coordinate coordinate;
    /**
     * Kept as display text, not a number, so any unit and rounding come from whoever sets it.
     */
    private String distance;
    private boolean isFavorited;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUriResource(String uriResource) {
        this.uriResource = uriResource;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * Starts false, so a row shows as not favorited until a caller sets it.
     */
    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}
