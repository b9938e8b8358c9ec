// Stand-in for the Google Maps SDK (not available here): a plain FrameLayout that hands out a GoogleMap and shows the
// open info window as its child.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;
    private View infoWindow;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No state is kept across instances, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The stand-in draws no tiles and tracks no location, so there is nothing to resume. */
    public void onResume() {
    }

    /** The stand-in draws no tiles and tracks no location, so there is nothing to pause. */
    public void onPause() {
    }

    /** Releases the map: its markers, info window and listeners are dropped. */
    public void onDestroy() {
        if (map != null) {
            map.release();
            map = null;
        }
    }

    /** The stand-in holds no tile cache, so there is nothing to free. */
    public void onLowMemory() {
    }

    /** Calls back at once, always with the same map until onDestroy. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        callback.onMapReady(map);
    }

    /** Replaces the shown info window; null removes it. */
    void showInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
