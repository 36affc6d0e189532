/*
 * Draws a 240° gauge straight onto the view's canvas: a dark track, then a progress arc colored by
 * a sweep gradient, then a solid disc over the arc's start. onSizeChanged derives the arc square
 * rectF, its radius r and the gradient from the view size, and all the drawing steps rely on them.
 * Before the first size change the rectangle is empty and no gradient exists. setCurProg stores
 * the value as given and triggers a repaint.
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

public class RainbowGradient extends View {
    private static final String TAG = RainbowGradient.class.getSimpleName() + "_DEBUG";
    // background arc color
    private static final int colorBg = Color.parseColor("#4B555F");
    // start: top point center radian, 180 - 30
    private static final float cosValue30 = (float) Math.cos(Math.toRadians(30));
    /**
     * The arc starts at 150° and ends at 30°, each 30° below the horizontal through the center, so
     * the caps lie at x = cx ∓ cos30·r and y = cy + sin30·r.
     */
    private static final float sinValue30 = (float) Math.sin(Math.toRadians(30));

    private int width;
    private int height;
    private Paint paint;
    private Paint paintSmall;
    private Paint gridPaint;
    private RectF rectF;
    /**
     * Progress percent, not clamped here, so values above 100 sweep past the 240° track.
     */
    private float curProg;

    private final int ARC_SIZE = 75;
    /**
     * The first color is also used for the start disc in drawStartPoint, matching the gradient at
     * the arc's start.
     */
    private final int[] GRID_COLORS = {Color.parseColor("#46B1E3"), Color.parseColor("#64BB5C"), Color.parseColor("#F7CE00"), Color.parseColor("#ED6F21"), Color.parseColor("#E64566")};
    /**
     * Fractions of a full turn, counted from the arc start once drawForeground rotates the
     * gradient. 0.03 → 10.8°, 0.15 → 54°, 0.35 → 126°, 0.45 → 162°, 0.65 → 234°, all inside the
     * 240° arc, which is 0.667 of a turn.
     */
    private final float[] GRID_POS = new float[]{0.03f, 0.15f, 0.35f, 0.45f, 0.65f};
    private SweepGradient sweepGradient;
    /**
     * Arc radius, half the side of rectF. For 400×300 the 300 px square is inset by 38 px, so r is
     * 112.
     */
    private float r;

    public RainbowGradient(Context context) {
        super(context);
        initParams();
    }

    public RainbowGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public RainbowGradient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public RainbowGradient(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    private void initParams() {
        this.width = 0;
        this.height = 0;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paintSmall = new Paint();
        this.paintSmall.setAntiAlias(true);
        this.gridPaint = new Paint();
        this.gridPaint.setAntiAlias(true);

        this.rectF = new RectF();
        this.curProg = 0;

        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        int minWH = Math.min(this.width, this.height);
        float offsetX = (this.width - minWH) / 2.0f;
        float offsetY = (this.height - minWH) / 2.0f;
        int padding = Math.round(minWH / 8.0f);

        this.rectF.set(padding + offsetX,
                padding + offsetY,
                minWH - padding + offsetX,
                minWH - padding + offsetY);

        this.r = this.rectF.centerX() - padding - offsetX;

        // Centered on the arc so each angle along it maps to one position in GRID_POS; rebuilt on
        // every size change.
        sweepGradient = new SweepGradient(rectF.centerX(), rectF.centerY(), GRID_COLORS, GRID_POS);
    }

    public void setCurProg(float curProg) {
        this.curProg = curProg;
        invalidate();
    }

    /**
     * draw background
     */
    private void drawBackground(Canvas dstCanvas) {
        // draw dark gray arc which size = 240°
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(ARC_SIZE);
        this.paint.setColor(colorBg);

        // Starts at 150° and sweeps 360 − 180 + 60 = 240°, over the top to 30°.
        dstCanvas.drawArc(rectF, 180 - 30, 360 - 180 + 30 * 2, false, this.paint);

        // draw arc cap
        int minWH = Math.min(this.width, this.height);
        float offsetX = (this.width - minWH) / 2.0f;
        int padding = Math.round(minWH / 8.0f);
        float capLen = this.rectF.centerX() - padding - offsetX;

        float startX = this.rectF.centerX() - cosValue30 * capLen;
        float endX = this.rectF.centerX() + cosValue30 * capLen;
        float y = this.rectF.centerY() + sinValue30 * capLen;

        // The paint is still STROKE at width ARC_SIZE, so a 0.1 px circle renders as a disc about
        // 75 px across, rounding the track's ends.
        dstCanvas.drawCircle(startX, y, 0.1f, this.paint);
        dstCanvas.drawCircle(endX, y, 0.1f, this.paint);
    }

    /**
     * draw foreground
     */
    private void drawForeground(Canvas dstCanvas) {
        // At 0.001 percent or less nothing is drawn, and drawStartPoint returns too, so the track
        // shows bare.
        if (this.curProg <= 0.001) {
            return;
        }

        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(ARC_SIZE);
        this.gridPaint.setColor(Color.BLUE);

        float sweepAngle = this.curProg / 100.0f * (360 - 180 + 30 * 2);
        // rotate the gradient so that it starts at the arc start
        Matrix mMatrix = new Matrix();
        // SweepGradient starts at 0° (3 o'clock). Rotating it 150° about the center makes position
        // 0 meet the arc's start.
        mMatrix.setRotate(180 - 30, rectF.centerX(), rectF.centerY());
        // sweepGradient is null before the first onSizeChanged; setShader(null) then leaves the
        // plain blue color.
        if (sweepGradient != null) {
            sweepGradient.setLocalMatrix(mMatrix);
        }
        gridPaint.setShader(sweepGradient);

        dstCanvas.drawArc(rectF, 180 - 30, sweepAngle, false, this.gridPaint);

        // End point at angle 150 + sweep. For example, curProg 25 gives a 60° sweep and the point
        // (cx − 0.866·r, cy − 0.5·r), upper left.
        float edgeX = (float) (rectF.centerX() - r * Math.sin((90 + 30 - sweepAngle) * Math.PI / 180.0));
        float edgeY = (float) (rectF.centerY() - r * Math.cos((90 + 30 - sweepAngle) * Math.PI / 180.0));
        // A 0.5 px circle stroked 73 px wide gives a disc about 74 px across, colored by the same
        // gradient, rounding the moving end.
        gridPaint.setStrokeWidth(ARC_SIZE - 2);
        dstCanvas.drawCircle(edgeX, edgeY, 0.5f, this.gridPaint);

    }

    /**
     * Covers the arc's start with a disc in the gradient's first color. onDraw calls it last, so
     * it sits over the track cap and the start of the progress arc.
     */
    private void drawStartPoint(Canvas dstCanvas) {
        if (this.curProg <= 0.001) {
            return;
        }
        this.paintSmall.setColor(GRID_COLORS[0]);
        paintSmall.setStyle(Paint.Style.STROKE);
        float startX = this.rectF.centerX() - r * cosValue30;
        float startY = this.rectF.centerY() + r * sinValue30;

        paintSmall.setStrokeWidth(ARC_SIZE - 2);
        dstCanvas.drawCircle(startX, startY, 0.5f, this.paintSmall);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw background
        drawBackground(canvas);

        // draw foreground
        drawForeground(canvas);

        // 在startPoint 上方再填充一个圆
        drawStartPoint(canvas);
    }
}
