// Stand-in for the CarouselLayoutManager library (not available here): when scrolling stops, scrolls on so the item
// nearest the center ends up centered.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    public CenterScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        boolean horizontal = layoutManager.canScrollHorizontally();
        float center = horizontal ? recyclerView.getWidth() / 2f : recyclerView.getHeight() / 2f;
        int bestDelta = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            float childCenter = horizontal
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDelta = Math.round(childCenter - center);
            }
        }
        if (bestDelta == 0) {
            return;
        }
        if (horizontal) {
            recyclerView.smoothScrollBy(bestDelta, 0);
        } else {
            recyclerView.smoothScrollBy(0, bestDelta);
        }
    }
}
