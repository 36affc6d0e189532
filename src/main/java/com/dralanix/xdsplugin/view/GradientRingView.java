/*
 * Draws a circular progress ring: a faint full-circle track, then a sweep-gradient arc that runs
 * clockwise from the top in proportion to curProg, with a dot at each end of the arc.
 * onSizeChanged fits a square ring box centred in the view and stores the centreline radius r,
 * which the end dots rely on. setCurProg stores the progress and the colour state, then
 * invalidates. onDraw then paints the track, the arc with its end dot, and the start dot, in that
 * order. stateOk picks the blue or the orange colour pair for both the gradient and the start dot.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;

public class GradientRingView extends View {
    private static final String TAG = GradientRingView.class.getSimpleName() + "_DEBUG";
    /**
     * Stroke width in pixels for the track, the arc and both dots; a radius-1 circle stroked
     * ARC_SIZE - 2 wide reaches 1 + 36.5 = 37.5 px out, exactly half the 75 px band.
     */
    private final int ARC_SIZE = 75;
    private final int[] GRID_COLORS_OK = {Color.parseColor("#86C1FF"),
             Color.parseColor("#2B5BF9")};
    private final int[] GRID_COLORS_EXP = {Color.parseColor("#F57643"),
            Color.parseColor("#E84026")};
    /**
     * Gradient stops as fractions of a full turn: the first colour holds up to 5%, blends into the
     * second by 35%, and the second colour covers the rest.
     */
    private final float[] GRID_POSITION = {0.05f, 0.35f};
    private Paint paint;
    private Paint gridPaint;
    private Paint paintSmall;
    private RectF rectF;
    /**
     * Progress in percent; 100 maps to a full 360° sweep, and the value is not clamped.
     */
    private float curProg = 0.0f;
    private int width = 0, height = 0;
    private int colorBg = Color.GRAY;
    private boolean stateOk = true;
    /**
     * Radius of the stroke centreline, used to place the end dots on the band.
     */
    private float r;

    public GradientRingView(Context context) {
        super(context);
        initParams(context);
    }

    public GradientRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public GradientRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public GradientRingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    private void initParams(Context context) {
        width = 0;
        height = 0;
        paint = new Paint();
        paint.setAntiAlias(true);

        paintSmall = new Paint();
        paintSmall.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);

        rectF = new RectF();
        curProg = 0.0f;
        colorBg = context.getColor(R.color.dn_ring_bg);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Example: 400x300 gives size 300, offSet 50, offSetY 0, space round(37.5)=38, rect
        // (88,38)-(312,262), and r = 200-38-50 = 112, half the rect width.
        int size = Math.min(width, height);
        float offSet = (width - size) / 2.0f;
        float offSetY = (height - size) / 2.0f;
        int space = Math.round(size / 8.0f);
        rectF.set(space + offSet, space + offSetY, (size - space) + offSet, (size - space) + offSetY);
        r = rectF.centerX() - space - offSet;
    }

    public void setCurProg(float prog, boolean ok) {
        curProg = prog;
        stateOk = ok;
        invalidate();
    }

    // 圆环背景
    private void drawBackground(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ARC_SIZE);

        paint.setColor(colorBg);
        // Must come after setColor, which replaces the alpha with colorBg's own; 25 of 255 gives a
        // faint track.
        paint.setAlpha(25);
        canvas.drawArc(rectF, 0, 360, false, paint);
    }

    // 渐变色圆环
    private void drawForeground(Canvas canvas) {
        // Zero or negative progress draws no arc and no end dot, leaving only the track.
        if (curProg <= 0.001) {
            return;
        }
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(ARC_SIZE);
        gridPaint.setColor(Color.BLUE);
        // Example: curProg 25 gives 90°, a quarter turn clockwise from 12 o'clock.
        float curAngle = curProg / 100 * 360;
        //扫描渐变
        SweepGradient sweepGradient = new SweepGradient(rectF.centerX(),
                rectF.centerY(), stateOk ? GRID_COLORS_OK : GRID_COLORS_EXP, GRID_POSITION);
        // 起点位置 matrix
        Matrix matrix = new Matrix();
        // SweepGradient starts at 3 o'clock; rotating -90° about the centre moves its start to 12
        // o'clock, matching the arc's -90 start angle so the colour stops follow the arc.
        matrix.setRotate(-90, rectF.centerX(), rectF.centerY());
        sweepGradient.setLocalMatrix(matrix);
        gridPaint.setShader(sweepGradient);

        canvas.drawArc(rectF, -90, curAngle, false, gridPaint);

        // End point on the centreline: for 90°, sin is 1 and cos is 0, giving (cx + r, cy), the 3
        // o'clock position.
        float sX = (float) (rectF.centerX()
                + r * Math.sin( Math.PI * (curAngle)/  180));// 圆环末端X坐标
        float sY = (float) (rectF.centerY()
                - r * Math.cos( Math.PI * (curAngle)/  180));// 圆环末端Y坐标
        gridPaint.setStrokeWidth(ARC_SIZE - 2);
        // Drawn with the gradient shader, so the end dot takes the gradient colour at its angle
        // and rounds off the arc's flat end.
        canvas.drawCircle(sX, sY, 1, gridPaint);
    }

    // 圆环起点点
    private void drawPoint(Canvas canvas) {
        if (curProg <= 0.001) {
            return;
        }
        // Solid first colour, which matches the gradient at the start, where the gradient holds
        // that colour through 5%.
        paintSmall.setColor(stateOk ? GRID_COLORS_OK[0] : GRID_COLORS_EXP[0]);
        paintSmall.setStyle(Paint.Style.STROKE);

        float sX = rectF.centerX();
        // Top of the centreline, where the arc begins.
        float sY = rectF.centerY() - r;
        paintSmall.setStrokeWidth(ARC_SIZE - 2);
        canvas.drawCircle(sX, sY, 1, paintSmall);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later draws cover earlier ones, so the start dot sits over the arc's flat start.
        drawBackground(canvas);
        drawForeground(canvas);
        drawPoint(canvas);// 圆环起点点
    }

}
