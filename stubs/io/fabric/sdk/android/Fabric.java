// Stand-in for the Fabric SDK (not available here): records the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Crashlytics> kits = new ArrayList<>();
    private static boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kitsToStart) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        synchronized (kits) {
            kits.addAll(Arrays.asList(kitsToStart));
            initialized = true;
        }
    }

}
