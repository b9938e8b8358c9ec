// Stand-in for the CarouselLayoutManager library (not available here): shrinks items the farther they are from the
// center, down to 80% one item away or more.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener {

    private static final float MIN_SCALE = 0.8f;

    public CarouselZoomPostLayoutListener() {
    }

    void transformChild(View child, boolean horizontal, float center) {
        float childCenter = horizontal
                ? (child.getLeft() + child.getRight()) / 2f
                : (child.getTop() + child.getBottom()) / 2f;
        int size = horizontal ? child.getWidth() : child.getHeight();
        float distance = size > 0 ? Math.min(1f, Math.abs(childCenter - center) / size) : 0f;
        float scale = 1f - (1f - MIN_SCALE) * distance;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
