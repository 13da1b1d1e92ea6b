/*
 * Draws a vertical picker without child views. Item views come from an AbstractWheelTextAdapter,
 * are cached by index, and are measured, laid out and drawn by hand around currentItem each frame.
 * Position is currentItem plus a pixel offset. Drags feed doScroll directly, while flings and
 * settling run through a Scroller that computeScroll turns into doScroll steps. doScroll moves
 * currentItem whenever the offset passes half a row, and justify slides the offset back to zero
 * and then tells listeners the scroll has finished.
 */
package com.allelor.sdk.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.allelor.sdk.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：竖直滚动的选择器。拖动或甩动后停在最近的一项，并通知滚动开始与结束。
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    /**
     * Index of the item drawn in the middle row. doScroll never moves it below 0 or past count-1,
     * and setCurrentItem clamps to that range once the adapter has items.
     */
    private int currentItem = 0;
    /**
     * How far, in pixels, the items are moved down from the rest position of currentItem.
     */
    private float offset;
    /**
     * Cached measured row height. 0 means not yet measured; invalidateWheel(true) resets it, so
     * the row height is measured again from the new first item.
     */
    private int itemHeight;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private boolean scrolling;
    /**
     * The Scroller y already applied. computeScroll passes only the change since then to doScroll,
     * so it is reset to 0 whenever a new scroll starts from 0.
     */
    private int lastY;
    private Scroller scroller;
    private GestureDetector gesture;
    /**
     * Never shown; it is only the parent handed to the adapter when item views are created.
     */
    private LinearLayout itemsParent;
    private SparseArray<View> items = new SparseArray<View>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsParent = new LinearLayout(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or settle in progress and leaves the wheel where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is the finger's upward movement since the last event, so its negative moves
                // the items down with the finger.
                doScroll(-dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                lastY = 0;
                // The fling runs from y 0 with the touch velocity and very wide limits, so only
                // the wheel's ends, checked in doScroll, stop it early.
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        invalidateWheel(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getDrawable(resource);
        invalidate();
    }

    /**
     * The shading at the top and bottom edges, from the edge colour through the middle one to the
     * colour next to the selected row.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to the item, kept within the adapter's items when it has any.
     */
    public void setCurrentItem(int index) {
        int n = getItemsCount();
        if (n > 0) {
            // For 24 items, -3 becomes 0 and 30 becomes 23.
            index = Math.max(0, Math.min(index, n - 1));
        }
        // Stopping the scroller keeps a running fling or settle from moving the wheel off the new
        // item.
        scroller.forceFinished(true);
        offset = 0;
        currentItem = index;
        invalidate();
    }

    /**
     * Redraws the wheel; clearCaches rebuilds the item views from the adapter (after its data
     * changed).
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            items.clear();
            itemHeight = 0;
        }
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View getItemView(int index) {
        View v = items.get(index);
        if (v == null) {
            v = adapter.getItem(index, null, itemsParent);
            items.put(index, v);
        }
        return v;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View v = getItemView(0);
            // A fixed layout_height in the item layout sets the row height.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            v.measure(unspecified, lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified);
            itemHeight = v.getMeasuredHeight();
        }
        // When there are no items or the first one measures 0, rows are 40dp, which is 120px at
        // density 3.
        return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for visibleItems rows, limited by the parent's spec: 5 rows of 120px ask
        // for 600px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getItemHeight();
        // Top edge of the middle row: in a 600px view with 120px rows it is 240.
        int top = getHeight() / 2 - h / 2;
        int n = getItemsCount();
        // One row beyond each visible edge is also drawn, so rows sliding in under the offset are
        // already painted; with 5 visible items, currentItem-3 to currentItem+3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= n) {
                continue;
            }
            View v = getItemView(i);
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
            canvas.save();
            // Rows sit one row height apart per index step from the middle, shifted by offset:
            // with offset 30, row currentItem+1 is drawn at 240 + 120 + 30 = 390.
            canvas.translate(0, top + (i - currentItem) * h + offset);
            v.draw(canvas);
            canvas.restore();
        }
        if (topShadow != null) {
            // The shadows cover everything above and below the middle row, and the foreground then
            // marks the middle row itself.
            topShadow.setBounds(0, 0, w, top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, top + h, w, getHeight());
            bottomShadow.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(0, top, w, top + h);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A release that does not fling settles on the nearest item at once.
        if (!gesture.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        doScroll(y - lastY);
        lastY = y;
        // When a fling ends, justify starts a settle scroll; when that settle ends with the offset
        // near 0, justify reports the finish.
        if (scroller.isFinished()) {
            justify();
        } else {
            invalidate();
        }
    }

    /**
     * Moves the items down by d pixels (up when negative); the current item follows the row that
     * passes the middle, and the wheel stops at its first and last item.
     */
    private void doScroll(float d) {
        int h = getItemHeight();
        int n = getItemsCount();
        offset += d;
        // With 120px rows, a drag down to offset 70 makes currentItem one less and the offset -50,
        // so the previous item is now the middle one.
        while (offset > h / 2f && currentItem > 0) {
            currentItem--;
            offset -= h;
        }
        while (offset < -h / 2f && currentItem < n - 1) {
            currentItem++;
            offset += h;
        }
        // The items may not move further down at the first item or further up at the last; the
        // offset snaps to 0 and any fling stops there.
        if ((currentItem <= 0 && offset > 0) || (currentItem >= n - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void startScrolling() {
        // The started callback fires once per scroll, until justify clears the flag.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /**
     * Slides the current item back to the middle; once it is there, a scroll in progress ends.
     */
    private void justify() {
        // Offsets under a pixel count as settled. Otherwise a 200ms scroll by -offset starts, and
        // when it ends computeScroll calls back here with the offset near 0.
        if (Math.abs(offset) >= 1) {
            lastY = 0;
            scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
            invalidate();
            return;
        }
        offset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }
}
