/*
 * Draws a progress gauge: a grey track and a blue fill, each a stroked arc starting at 165 degrees
 * (15 degrees below the left horizontal) and sweeping up to 210 degrees, to 15 degrees below the
 * right. onSizeChanged stores the size, the setters store values and call invalidate, and onDraw
 * paints the track then the fill, both reusing one Paint and one RectF. Each arc end gets a round
 * cap drawn as a tiny stroked circle.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RainbowView extends View {
    private static final String TAG = RainbowView.class.getSimpleName() + "_DEBUG";

    /**
     * Cosine and sine of 15 degrees (pi/12), used to place arc end points, which lie 15 degrees
     * below the horizontal through the centre.
     */
    private static final float cosValue15 = (float) Math.cos(Math.PI / 12);
    private static final float sinValue15 = (float) Math.sin(Math.PI / 12);

    private final int colorBg = Color.GRAY;
    private final int colorFg = Color.BLUE;

    private int width;
    private int height;

    private int arcSize;
    private Paint paint;
    private RectF rectF;

    private int curProg;

    public RainbowView(Context context) {
        super(context);
        initParams();
    }

    public RainbowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public RainbowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public RainbowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    public void setArcSize(int arcSize) {
        this.arcSize = arcSize;
        invalidate();
    }

    public void setCurProg(int curProg) {
        this.curProg = curProg;
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; drawForeground scales this to a
        // sweep of at most 210 degrees.
        if (this.curProg < 0) this.curProg = 0;
        if (this.curProg > 100) this.curProg = 100;
        invalidate();
    }

    private void initParams() {
        width = 0;
        height = 0;
        arcSize = 75;
        paint = new Paint();
        paint.setAntiAlias(true);
        rectF = new RectF();

        curProg = 0;
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int pw, int ph) {
        super.onSizeChanged(w, h, pw, ph);
        width = w;
        height = h;
    }

    private void drawBackground(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcSize);
        paint.setColor(colorBg);
        // The arc sits in a centred square of side min(width, height), inset by an eighth of that
        // side. Example: an 800x400 view gives d=400, ox=200, p=50 and a rect of
        // (250,50)-(550,350).
        int p = Math.round(Math.min(width, height)/8f);
        int d = Math.min(width, height);
        int md = Math.max(width, height);
        float ox = width > height ? (md - d)/2f : 0;
        float oy = height > width ? (md - d)/2f : 0;
        rectF.set(p + ox, p + oy, d - p + ox, d - p + oy);
        canvas.drawArc(rectF, 165, 210, false, paint);
        // b is the arc radius, d/2 - p: 150 in the 800x400 example.
        float b = rectF.centerX() - p - ox;

        // pl and pr are the track's two ends, at 165 and 15 degrees.
        float pl = rectF.centerX() - cosValue15 * b;
        float pr = rectF.centerX() + cosValue15 * b;
        float h = rectF.centerY() + b * sinValue15;
        // A radius-1 circle stroked at arcSize-2 reaches 1+(arcSize-2)/2 = arcSize/2 from its
        // centre, so it forms a disc as thick as the arc, acting as a round cap; arcSize 75 gives
        // stroke 73 and radius 37.5.
        paint.setStrokeWidth(arcSize - 2);
        canvas.drawCircle(pl, h, 1, paint);
        canvas.drawCircle(pr, h, 1, paint);
    }


    private void drawForeground(Canvas canvas) {
        // At zero progress only the track is drawn, with no fill caps.
        if (curProg <= 0) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcSize);
        paint.setColor(colorFg);
        int p = Math.round(Math.min(width, height)/8f);
        int d = Math.min(width, height);
        int md = Math.max(width, height);
        float ox = width > height ? (md - d)/2f : 0;
        float oy = height > width ? (md - d)/2f : 0;
        rectF.set(p + ox, p + oy, d - p + ox, d - p + oy);
        // Example: curProg 40 gives a sweep of 84 degrees, ending at 249 degrees.
        float sweepAngle = curProg / 100f * 210f;
        canvas.drawArc(rectF, 165, sweepAngle, false, paint);
        float b = rectF.centerX() - p - ox;

        float startX = rectF.centerX() - cosValue15 * b;
        float startY = rectF.centerY() + sinValue15 * b;

        // With endAngleFromTop = 105 - sweepAngle, the end of the arc at 165+sweepAngle is
        // (cx - b*sin(endAngleFromTop), cy - b*cos(endAngleFromTop)). At 50, endAngleFromTop=0
        // and the cap sits at top center.
        float endAngleFromTop = 105f - sweepAngle;
        // Check: sweep 0 gives 105, i.e. (cx - b*cos15, cy + b*sin15), the start point; sweep 210
        // gives -105, the right end.
        double cosEnd = Math.cos(Math.PI * endAngleFromTop / 180);
        double sinEnd = Math.sin(Math.PI * endAngleFromTop / 180);
        float endX =  (float) (rectF.centerX() - b * sinEnd);
        float endY = (float) (rectF.centerY() - b * cosEnd);
        paint.setStrokeWidth(arcSize - 2);
        canvas.drawCircle(startX, startY, 1, paint);
        canvas.drawCircle(endX, endY, 1, paint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track first, so the fill is painted over it.
        drawBackground(canvas);
        drawForeground(canvas);
    }
}
