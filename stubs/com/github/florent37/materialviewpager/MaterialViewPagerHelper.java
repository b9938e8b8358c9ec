// Stand-in for the MaterialViewPager library (not available here): remembers which scroll views each activity
// registered and passes their scroll events to the given callbacks.
package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MaterialViewPagerHelper {

    private static final Map<Activity, List<ObservableScrollView>> registered = new WeakHashMap<>();

    private MaterialViewPagerHelper() {
    }

    /** callbacks may be null. */
    public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
            ObservableScrollViewCallbacks callbacks) {
        if (activity == null || scrollView == null) {
            return;
        }
        synchronized (registered) {
            List<ObservableScrollView> views = registered.get(activity);
            if (views == null) {
                views = new ArrayList<>();
                registered.put(activity, views);
            }
            if (!views.contains(scrollView)) {
                views.add(scrollView);
            }
        }
        if (callbacks != null) {
            scrollView.setScrollViewCallbacks(callbacks);
        }
    }

}
