/*
 * Draws a gauge as a 270-degree open arc that starts at 135 degrees, with a gray track under five
 * colored 54-degree segments. onMeasure records the measured width, and onDraw uses it for a
 * square bounding box, so drawing relies on measurement having run. Each segment covers 20 units
 * of _current: segments before the one holding _current are drawn full, that one is drawn in part,
 * and later ones are skipped. The setters store the value and request a redraw.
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

public class ArcProgress extends View {

    private int _current = 1;
    private int _max = 100;

    private final Paint _paint;
    private final RectF _rectF;
    private final Rect _rect;
    /**
     * Stroke width in pixels; it also insets the arc box so that the stroke stays inside the view.
     */
    private final float _arcWidth = 30;
    private float _width;

    private int colorId;


    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _paint = new Paint();
        _paint.setAntiAlias(true);

        /// Draw Arc Rect
        _rectF = new RectF();

        _rect = new Rect();
    }

    public void SetCurrent(int current) {
        _current = current;
        invalidate();
    }
    public void SetCurrent(int current, int color) {
        _current = current;
        colorId = color;
        invalidate();
    }

    public void SetMax(int max) {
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
        _paint.setColor(Color.GRAY);

        // The box uses _width on both axes, so the arc is circular and sized by width alone.
        _rectF.set(_arcWidth, _arcWidth, _width - _arcWidth, _width - _arcWidth);
        canvas.drawArc(_rectF, 135, 270, false, _paint);

        /// Draw Arc Fill
        if(_current <= 20) {
            // The number of segments comes from the 20-unit band that holds _current; for example,
            // 45 falls in 41 to 60, so segments one to three are drawn. A value above 100 matches
            // no branch and leaves only the track.
            draw_one(_rectF, canvas);
        }else if(_current <= 40){
            draw_one(_rectF, canvas);
            draw_two(_rectF, canvas);
        }else if(_current <= 60){
            draw_one(_rectF, canvas);
            draw_two(_rectF, canvas);
            draw_three(_rectF, canvas);
        }else if(_current <= 80){
            draw_one(_rectF, canvas);
            draw_two(_rectF, canvas);
            draw_three(_rectF, canvas);
            draw_four(_rectF, canvas);
        }else if(_current <= 100){
            draw_one(_rectF, canvas);
            draw_two(_rectF, canvas);
            draw_three(_rectF, canvas);
            draw_four(_rectF, canvas);
            draw_five(_rectF, canvas);
        }

    }
    private void draw_one(RectF rectF, Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_arcWidth);
        paint.setColor(Color.parseColor("#FF46B1E3"));
        if(_current <= 20){
            // A partial sweep scales 0..20 onto 0..54 degrees; for example, _current 10 gives 27
            // degrees.
            canvas.drawArc(rectF, 135, (_current * 54) / 20f, false, paint);
        }else{
            canvas.drawArc(rectF, 135, 54, false, paint);
        }
    }

    private void draw_two(RectF rectF, Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_arcWidth);
        paint.setColor(Color.parseColor("#FF64BB5C"));
        if(_current > 20 && _current <= 40){
            // Starts at 189, which is 135 + 54, where segment one ends; for example, _current 30
            // gives a sweep of 27 degrees.
            canvas.drawArc(rectF, 189, (54 * (_current - 20))/20f, false, paint);
        }else{
            canvas.drawArc(rectF, 189, 54, false, paint);
        }
    }
    private void draw_three(RectF rectF, Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_arcWidth);
        paint.setColor(Color.parseColor("#FFF7CE00"));
        if(_current > 40 && _current <= 60){
            // Segments three and four start at 243 and 297, each 54 degrees past the one before.
            canvas.drawArc(rectF, 243, (54 * (_current - 40))/20f, false, paint);
        }else{
            canvas.drawArc(rectF, 243, 54, false, paint);
        }
    }
    private void draw_four(RectF rectF, Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_arcWidth);
        paint.setColor(Color.parseColor("#FFE64566"));
        if(_current > 60 && _current <= 80){
            canvas.drawArc(rectF, 297, (54 * (_current - 60))/20f, false, paint);
        }else{
            canvas.drawArc(rectF, 297, 54, false, paint);
        }

    }
    private void draw_five(RectF rectF, Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_arcWidth);
        paint.setColor(Color.parseColor("#FFE64566"));
        // Reached only for _current 81 to 100, so the sweep runs from 2.7 to 54 degrees and ends
        // at 405, the same point as the track's end (135 + 270).
        canvas.drawArc(rectF, 351, (54 * (_current - 80))/20f, false, paint);
    }
}
