// Stand-in for the Google Maps SDK (not available here): a marker on a GoogleMap; its info window is drawn by the
// map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("A marker needs a position.");
        }
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Draws the info window again, so a window already shown is refreshed. */
    public void showInfoWindow() {
        map.setInfoWindowShown(this, true);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.setInfoWindowShown(this, false);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
