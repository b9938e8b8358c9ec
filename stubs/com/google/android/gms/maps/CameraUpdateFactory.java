// Stand-in for the Google Maps SDK (not available here): makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * These work before any map exists; the real factory throws until MapsInitializer or a map has set
 * it up.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(requireTarget(target), null, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(requireTarget(target), zoom, null, 0);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            throw new IllegalArgumentException("Bounds must not be null.");
        }
        return new CameraUpdate(null, null, bounds, padding);
    }

    private static LatLng requireTarget(LatLng target) {
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        return target;
    }
}
