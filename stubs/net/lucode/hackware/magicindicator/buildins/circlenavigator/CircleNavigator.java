// Stand-in for the MagicIndicator library (not available here): a row of circle outlines, one per page, with the
// current page filled; tapping a circle reports its index.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one stroked circle per page and a filled circle that slides between them with the scroll
 * offset, and reports the circle nearest a released touch; it listens as a
 * ViewPager.OnPageChangeListener, whereas the library's CircleNavigator implements
 * IPagerNavigator.
 */
public class CircleNavigator extends View implements ViewPager.OnPageChangeListener {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int strokeWidth;
    private final int circleSpacing;
    private int circleCount;
    private int circleColor = Color.GRAY;
    private int radius;
    private int currentIndex;
    private float currentOffset;
    private OnCircleClickListener circleClickListener;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = Math.max(1, Math.round(density));
        circleSpacing = Math.round(8 * density);
        radius = Math.round(3 * density);
    }

    public void setCircleCount(int count) {
        circleCount = Math.max(0, count);
        currentIndex = Math.min(currentIndex, Math.max(0, circleCount - 1));
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    /** In pixels. */
    public void setRadius(int radius) {
        this.radius = Math.max(0, radius);
        requestLayout();
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
        setClickable(listener != null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentIndex = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        currentOffset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = contentWidth() + getPaddingLeft() + getPaddingRight();
        int height = 2 * (radius + strokeWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(circleCenterX(i), centerY, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float filledX = circleCenterX(0) + (currentIndex + currentOffset) * (circleCenterX(1) - circleCenterX(0));
        canvas.drawCircle(filledX, centerY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null || circleCount == 0) {
            return super.onTouchEvent(event);
        }
        // Any release counts as a tap here, even after a drag, while the library's CircleNavigator
        // reports one only when the finger moved within the touch slop since going down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < circleCount; i++) {
                if (Math.abs(event.getX() - circleCenterX(i)) < Math.abs(event.getX() - circleCenterX(nearest))) {
                    nearest = i;
                }
            }
            performClick();
            circleClickListener.onClick(nearest);
        }
        return true;
    }

    private int contentWidth() {
        if (circleCount == 0) {
            return 0;
        }
        return circleCount * 2 * (radius + strokeWidth) + (circleCount - 1) * circleSpacing;
    }

    private float circleCenterX(int index) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float start = getPaddingLeft() + (available - contentWidth()) / 2f + radius + strokeWidth;
        return start + index * (2 * radius + 2 * strokeWidth + circleSpacing);
    }
}
