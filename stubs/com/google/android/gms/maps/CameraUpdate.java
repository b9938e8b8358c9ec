// Stand-in for the Google Maps SDK (not available here): a camera change, applied to the current position when the
// map moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2.0f;
    /**
     * These are fixed limits here; on the real map, the maximum zoom depends on map type and
     * location.
     */
    static final float MAX_ZOOM = 21.0f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition current, int width, int height, float density) {
        if (bounds != null) {
            return fitBounds(width, height, density);
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? clampZoom(zoom) : current.zoom;
        return new CameraPosition(newTarget, newZoom);
    }

    /** Centers the bounds and picks the largest zoom that shows all of them inside the padding. */
    private CameraPosition fitBounds(int width, int height, float density) {
        double west = Projection.toX(bounds.southwest.longitude);
        double east = Projection.toX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double top = Projection.toY(bounds.northeast.latitude);
        double bottom = Projection.toY(bounds.southwest.latitude);
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoomX = zoomToFit(east - west, availableWidth, density);
        double zoomY = zoomToFit(bottom - top, availableHeight, density);
        float newZoom = clampZoom((float) Math.min(zoomX, zoomY));
        double centerX = (west + east) / 2.0;
        if (centerX >= 1.0) {
            centerX -= 1.0;
        }
        double centerY = (top + bottom) / 2.0;
        LatLng center = new LatLng(Projection.toLatitude(centerY), Projection.toLongitude(centerX));
        return new CameraPosition(center, newZoom);
    }

    private static double zoomToFit(double span, double pixels, float density) {
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / (span * Projection.TILE_SIZE * density)) / Math.log(2.0);
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }
}
