/*
 * Draws a gray ring track, a green arc that sweeps from the bottom by current over max, and a red
 * percentage label centered in the ring. onMeasure stores the width that places the ring, so only
 * the width sizes the drawing. The ring stroke is fixed at 30 pixels, and the same 30 insets the
 * circle and the arc box so that they line up.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    private int _current = 1;
    private int _max = 100;

    private final Paint _paint;
    private final RectF _rectF;
    private final Rect _rect;
    private float _width;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _paint = new Paint();
        _paint.setAntiAlias(true);

        /// Draw Arc Rect
        _rectF = new RectF();

        _rect = new Rect();
    }

    public void setCurrent(int current) {
        _current = current;
        invalidate();
    }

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
        _paint.setStrokeWidth(30);
        _paint.setColor(Color.GRAY);

        float centerX = _width / 2;
        float centerY = _width / 2;
        canvas.drawCircle(centerX, centerY, centerX - 30, _paint);

        /// Draw Arc Fill
        _paint.setColor(Color.GREEN);

        _rectF.set(30, 30, _width - 30, _width - 30);
        canvas.drawArc(_rectF, 90, _current * 360f / _max, false, _paint);

        /// Draw Text
        String txt = (_max == 0 ? 0 : _current * 100 / _max) + "%";
        // Stroke width 0 means the label text is drawn without an added outline thickness.
        _paint.setStrokeWidth(0);
        _paint.setTextSize(40);
        // getTextBounds fills _rect with the text's pixel extent, and the label is placed half its
        // width left and half its height down from the center.
        _paint.getTextBounds(txt, 0, txt.length(), _rect);
        _paint.setColor(Color.RED);
        canvas.drawText(txt + "\r\n--",  centerX - _rect.width()/2.0f, centerY + _rect.height()/2.0f, _paint);

    }
}
