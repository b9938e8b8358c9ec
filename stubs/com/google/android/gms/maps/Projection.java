// Stand-in for the Google Maps SDK (not available here): works out the visible region from the camera and the map
// size with the Web Mercator projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Width of the whole world at zoom 0, in density-independent pixels. */
    static final double TILE_SIZE = 256.0;
    static final double MAX_LATITUDE = 85.05112878;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height, float density) {
        double world = worldSize(camera.zoom, density);
        double centerX = toX(camera.target.longitude) * world;
        double centerY = toY(camera.target.latitude) * world;
        double west;
        double east;
        if (width >= world) {
            west = -180.0;
            east = 180.0 - 1e-9;
        } else {
            west = toLongitude((centerX - width / 2.0) / world);
            east = toLongitude((centerX + width / 2.0) / world);
        }
        double north = toLatitude((centerY - height / 2.0) / world);
        double south = toLatitude((centerY + height / 2.0) / world);
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    static double worldSize(float zoom, float density) {
        return TILE_SIZE * density * Math.pow(2.0, zoom);
    }

    /** Longitude to a fraction of the world width, 0 at 180 W. */
    static double toX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a fraction of the world height, 0 at the top. */
    static double toY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double toLongitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double toLatitude(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * clamped))));
    }
}
