/*
 * Keeps one shared instance that registers itself with every enabled location provider and passes
 * each provider callback on to a list of registered listeners. getUserLocation refreshes the
 * cached fix from the providers' last known locations and keeps the newest by fix time, while
 * onLocationChanged overwrites the cache with every update. Callers enable updates with a context
 * that holds fine or coarse location permission, add their listeners, and later remove them and
 * disable updates. Without either permission, enabling does nothing and getUserLocation only
 * returns whatever fix is already cached.
 */
package io.braneren.bepretty_clientes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the user's last location and passes location updates on to the screens that listen.
 */
public class LocationService implements LocationListener {

    /**
     * Created lazily by getInstance and shared by every caller, so the listener list and the
     * cached fix outlive any one screen.
     */
    private static LocationService instance;

    private final List<LocationListener> listeners = new ArrayList<>();
    /**
     * Written both by getUserLocation, which compares fix times, and by onLocationChanged, which
     * does not.
     */
    private Location lastLocation;

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * The newest fix known, from updates or from the providers' last known locations; null
     * without permission or any fix.
     */
    public Location getUserLocation(Context context) {
        if (!hasPermission(context)) {
            return lastLocation;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // A provider's fix replaces the cache only when it is newer: with a cached time of
            // 1000 and a provider time of 900, the cached fix stays; with no cache, the first
            // non-null fix is taken.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }

    public void enableLocationUpdates(Context context) {
        if (!hasPermission(context)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            // Asks each enabled provider for updates no more often than every 10000 ms (10 s) and
            // only after 50 m of movement, with this service as the receiver.
            manager.requestLocationUpdates(provider, 10000, 50, this);
        }
    }

    /**
     * Removes this service from every provider at once; the registered listeners stay in the list
     * and simply stop receiving calls.
     */
    public void disableLocationUpdates(Context context) {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    private boolean hasPermission(Context context) {
        // Either permission is enough for the provider queries and update requests above.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Iterates over a copy, so a listener can add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onProviderDisabled(provider);
        }
    }
}
