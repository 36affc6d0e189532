/*
 * A ScrollView whose drag scrolling happens only when no child consumes the gesture. Because it
 * never intercepts, events reach it only through its own onTouchEvent, and the constructors just
 * pass through.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NestScrollView extends ScrollView {

    public NestScrollView(Context context) {
        super(context);
    }

    public NestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NestScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Never intercepts, so touch events always reach the child views.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false for every event also means interception requests from children have no
        // effect here.
        return false;
    }
}
