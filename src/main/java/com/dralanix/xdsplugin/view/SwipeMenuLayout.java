/*
 * Measures the first child at the row's full width and lays the menu children after it, off the
 * right edge, so they appear only through the view's own horizontal scroll. Touch handling turns a
 * horizontal drag into scrollTo calls clamped between 0 and the summed menu width, and on release
 * a Scroller animates to fully open or fully closed. getScrollX() is the only open state: 0 means
 * closed, getMenuWidth() fully open.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row whose first child is the content, filling the width; the further children (e.g. a delete
 * button) sit to its right and are revealed by swiping the row to the left.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * downX and downY hold the gesture's start for the slop test, lastX the previous event's x for
     * incremental scrolling; dragging says the current gesture has become a horizontal swipe.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            // The content's own height decides the row height unless the parent fixes it.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Menu children take the row's height and their own width.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), menuHeightSpec);
        }
        // When the parent forced a height different from the content's own, the content is
        // measured again at that exact height: a fixed 72 px row with content wrapping to 60 px
        // gets 72 px content.
        if (content != null && content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Padding is ignored and children sit side by side from x 0; in a 1080 px row the first
        // menu starts at x 1080, outside the visible area.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private int getMenuWidth() {
        int w = 0;
        // Index 0 is the content, so the sum starts at 1; GONE menus add nothing, just as onLayout
        // skips them.
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                w += getChildAt(i).getMeasuredWidth();
            }
        }
        return w;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undragged. With width 1080 and scrollX 200, a down at x
                // below 880 lands on the still visible content and is intercepted, so the release
                // in onTouchEvent closes the menu; at 880 or more it reaches the menu child.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While open, a tap on the visible part of the content only closes the menu.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A move must pass the touch slop and be more horizontal than vertical before the
                // row takes it from its children; the parent is then told not to intercept, so an
                // enclosing list stops scrolling during the swipe.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left raises the scroll: scrollX 50, lastX 300 and x 280
                    // give 70; clamping to 0..menu width keeps the row from over-scrolling either
                    // way.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap open past half the menu width, otherwise closed; a tap closes.
                boolean open = dragging && getScrollX() > getMenuWidth() / 2;
                // With a 200 px menu the row stays open only when released at scrollX 101 or more.
                smoothTo(open ? getMenuWidth() : 0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void smoothTo(int x) {
        // 200 ms animation from wherever the finger stopped; invalidate leads to the draw pass
        // that calls computeScroll, which keeps requesting frames until the scroller finishes.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    /** Closes the menu at once, without animation. */
    public void quickClose() {
        // Stopping the scroller first keeps a running animation from moving the row again on the
        // next computeScroll.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }
}
