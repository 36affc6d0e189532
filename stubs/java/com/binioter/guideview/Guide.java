// Stand-in for the guide-overlay library (binioter guideview); not the real library.
package com.binioter.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** An overlay over the activity's decor view: dims all but the target and shows the components. */
public class Guide {
    private final GuideBuilder b;
    private Overlay overlay;

    Guide(GuideBuilder builder) {
        this.b = builder;
    }

    public void show(Activity activity) {
        if (overlay != null) return;
        overlay = new Overlay(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Component c : b.components) {
            View v = c.getView(inflater);
            v.setTag(c);
            overlay.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.listener != null) b.listener.onShown();
    }

    public void dismiss() {
        if (overlay == null) return;
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
        overlay = null;
        if (b.listener != null) b.listener.onDismiss();
    }

    private class Overlay extends FrameLayout {
        private final RectF hole = new RectF();
        private final float dp;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            dp = context.getResources().getDisplayMetrics().density;
        }

        /** Target's rect (with padding) in this overlay's coordinates. */
        private void updateHole() {
            int[] t = new int[2];
            int[] o = new int[2];
            b.target.getLocationInWindow(t);
            getLocationInWindow(o);
            float pad = b.padding * dp;
            hole.set(t[0] - o[0] - pad, t[1] - o[1] - pad,
                    t[0] - o[0] + b.target.getWidth() + pad, t[1] - o[1] + b.target.getHeight() + pad);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
            updateHole();
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = (Component) v.getTag();
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                float x = fit(c.getFitPosition(), hole.left, hole.right, w);
                float y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT: x = hole.left - w; break;
                    case Component.ANCHOR_RIGHT: x = hole.right; break;
                    case Component.ANCHOR_TOP: y = hole.top - h; break;
                    case Component.ANCHOR_BOTTOM: y = hole.bottom; break;
                    default: x = hole.centerX() - w / 2f; y = hole.centerY() - h / 2f; break;
                }
                int left = Math.round(x + c.getXOffset() * dp);
                int top = Math.round(y + c.getYOffset() * dp);
                v.layout(left, top, left + w, top + h);
            }
        }

        private float fit(int fit, float start, float end, int size) {
            if (fit == Component.FIT_START) return start;
            if (fit == Component.FIT_END) return end - size;
            return (start + end - size) / 2f;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Everything outside the target's rounded rect is dimmed.
            Path path = new Path();
            path.addRoundRect(hole, b.corner * dp, b.corner * dp, Path.Direction.CW);
            path.setFillType(Path.FillType.INVERSE_WINDING);
            paint.setColor(b.alpha << 24);
            canvas.drawPath(path, paint);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (b.autoDismiss && event.getAction() == MotionEvent.ACTION_UP) dismiss();
            return true;
        }
    }
}
