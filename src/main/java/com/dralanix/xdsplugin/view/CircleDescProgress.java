/*
 * Draws a ring progress indicator: a full circle track in a color that can be set, then a blue arc
 * that sweeps clockwise from the bottom (90 degrees) in proportion to current over max. The width
 * recorded in onMeasure sets both the ring's size and its center, and the arc width serves as both
 * the stroke and the inset.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleDescProgress extends View {

    private int _arcBgColor = Color.LTGRAY;
    private int _current = 0;
    private int _max = 100;

    private final Paint _paint;
    private final RectF _rectF;
    private float _arcWidth = 60;
    private float _width;

    public CircleDescProgress(Context context) {
        this(context, null);
    }

    public CircleDescProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDescProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _paint = new Paint();
        _paint.setAntiAlias(true);

        /// Draw Arc Rect
        _rectF = new RectF();
    }

    public void setCurrent(int current) {
        _current = current;
        invalidate();
    }

    public void setArcWidth(float width) {
        // A negative width is clamped to 0.
        _arcWidth = (width < 0) ? 0 : width;
        invalidate();
    }

    public void setArcBgColor(int bgColor) {
        _arcBgColor = bgColor;
        invalidate();
    }

    /**
     * Only stores the value and does not request a redraw.
     */
    public void setMax(int max) {
        _max = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        _width = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /// Draw Arc Background
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(_arcWidth);
        _paint.setColor(_arcBgColor);

        float centerX = _width / 2;
        float centerY = _width / 2;
        // The radius centerX - _arcWidth matches the inset of the arc box below, so the fill lies
        // exactly over the track.
        canvas.drawCircle(centerX, centerY, centerX - _arcWidth, _paint);

        /// Draw Arc Fill
        _paint.setColor(Color.BLUE);

        _rectF.set(_arcWidth, _arcWidth, _width - _arcWidth, _width - _arcWidth);
        // The sweep is current/max of 360 degrees; for example, 25 of 100 gives 90 degrees. A max
        // of 0 makes this float division infinite, or NaN when current is also 0.
        canvas.drawArc(_rectF, 90, _current * 360f / _max, false, _paint);
    }
}
