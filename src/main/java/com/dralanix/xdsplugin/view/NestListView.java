/*
 * A ListView meant to sit inside a ScrollView and hand vertical drags to that parent only when the
 * list has reached its edge. The scroll listener keeps two flags saying whether the list shows its
 * top or its bottom. dispatchTouchEvent reads them during each move and tells the registered
 * ScrollView whether it may intercept. setScrollView must be called first; until then the list
 * behaves as a plain ListView.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dralanix.xdsplugin.util.LogUtil;

public class NestListView extends ListView {
    private static final String TAG = NestListView.class.getSimpleName() + "_DEBUG";
    private int mDownY;
    private int mMoveY;
    private ScrollView mScrollView;

    /**
     * Both start true, so before the first onScroll the parent may intercept in either direction.
     */
    private boolean mIsScrolledToTop = true;
    private boolean mIsScrolledToBottom = true;

    public NestListView(Context context) {
        super(context);
        init();
    }

    public NestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NestListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // A later setOnScrollListener call replaces this listener, and the edge flags then stay at
        // their last values.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mIsScrolledToTop = false;
                mIsScrolledToBottom = false;
                // check if we already top (or bottom)
                // check if the first item of the list is visible
                boolean firstItemVisible = firstVisibleItem == 0;
                if (firstItemVisible) {
                    final View firstItemView = NestListView.this.getChildAt(0);
                    // A top of 0 or more means the first row is not clipped above the list.
                    if (firstItemView != null && firstItemView.getTop() >= 0) {
                        mIsScrolledToTop = true;
                    }
                }
                // check if the last item is visible
                boolean lastItemVisible = (firstVisibleItem + visibleItemCount) == totalItemCount;
                if (lastItemVisible) {
                    final View lastItemView = NestListView.this.getChildAt(NestListView.this.getChildCount() - 1);
                    // The last row counts as reached only when it is not clipped below the list's
                    // height.
                    if (lastItemView != null && lastItemView.getBottom() <= NestListView.this.getHeight()) {
                        mIsScrolledToBottom = true;
                    }
                }
            }
        });
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (mScrollView != null) {
                // Capture ListView touch events.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With no adapter or no items, the parent is always allowed to take the
                        // drag.
                        if (getAdapter() != null && getAdapter().getCount() > 0) {
                            mMoveY = (int) ev.getY();
                            // Direction is measured from the DOWN point, not the previous move:
                            // down at 200 and move at 250 is a downward swipe.
                            if (mMoveY > mDownY) { //手指下滑, 看看ListView是否滑动到最上边
                                // While the list can still scroll up, the parent is blocked and
                                // the list takes the drag; at the top, the parent may scroll
                                // instead.
                                mScrollView.requestDisallowInterceptTouchEvent(!mIsScrolledToTop);
                            } else { //手指上滑，看看ListView是否滑动到最底部
                                mScrollView.requestDisallowInterceptTouchEvent(!mIsScrolledToBottom);
                            }
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the request so the next gesture starts with the parent free to
                        // intercept; ACTION_CANCEL goes to default and leaves it as it was.
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        // The ListView always gets the event, even after an exception above.
        return super.dispatchTouchEvent(ev);
    }
}
