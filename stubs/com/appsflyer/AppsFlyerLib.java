// Stand-in for the AppsFlyer SDK (not available here): keeps tracked events in memory.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final List<Map.Entry<String, String>> trackedEvents = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        synchronized (trackedEvents) {
            trackedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventValue));
        }
    }

}
