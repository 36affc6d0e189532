/*
 * Draws a 240° gauge whose filled part reveals a rainbow image, built from two offscreen bitmaps.
 * One holds the dark track with round caps, cached until the size changes; the other holds the
 * blue progress arc, redrawn on every frame. onDraw combines the rainbow, the progress mask and
 * the track through Porter-Duff modes on a software layer. setCurProg clamps progress and
 * setArcSize sets the stroke width, and both trigger a repaint; each drawing method recomputes the
 * shared rectF before use.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.BitmapUtil;

public class RainbowProView extends View {
    private static final String TAG = RainbowProView.class.getSimpleName() + "_DEBUG";

    // start: top point center radian, 180 - 30
    private static final float cosValue30 = (float) Math.cos(Math.toRadians(30));
    /**
     * The arc starts at 150° and ends at 30°, each 30° below the horizontal through the center, so
     * the caps sit at x = cx ∓ cos30·r and y = cy + sin30·r.
     */
    private static final float sinValue30 = (float) Math.sin(Math.toRadians(30));

    private int width;
    private int height;
    private Paint paint;
    /**
     * Stroke width of both arcs; the cap discs use radius arcSize/2 − 1. The cached track keeps
     * the width it was drawn with until onSizeChanged clears isDstBmpDrawAlready.
     */
    private int arcSize;
    private RectF rectF;
    /**
     * Progress percent, kept in 0..100 by setCurProg.
     */
    private float curProg;

    // double buffer is need
    // for dst bmp draw background
    private boolean isDstBmpDrawAlready;
    /**
     * Holds the dark track and its caps. As the DST_ATOP source in onDraw, its alpha decides where
     * anything shows.
     */
    private Bitmap dstBmp;
    private Canvas dstCanvas;
    private Paint dstPaint;
    // for src bmp draw current arc
    private Bitmap srcBmp;
    /**
     * Draws into srcBmp, the blue progress arc, whose alpha alone masks the rainbow in onDraw.
     */
    private Canvas srcCanvas;
    private Paint srcPaint;

    private final int colorBg = Color.parseColor("#4B555F");
    private final int colorFg = Color.BLUE;

    // final rainbow
    private Bitmap rainbowBmp;

    /**
     * The trailing numbers in these comments count from 1. onDraw reads index 1 (SRC), 6 (DST_IN)
     * and 10 (DST_ATOP).
     */
    private static final Xfermode[] X_FER_MODE = {
            new PorterDuffXfermode(PorterDuff.Mode.CLEAR), // 清除：两层绘制内容都不显示。1
            new PorterDuffXfermode(PorterDuff.Mode.SRC),    // 显示上层绘制图片。2
            new PorterDuffXfermode(PorterDuff.Mode.DST),    // 显示下层绘制图片。3
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER), // 正常绘制显示上层不透明内容，下层只显示重合非透明部分不重合透明部分。4
            new PorterDuffXfermode(PorterDuff.Mode.DST_OVER), // 反过来 下上   5
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN),    // 取两层绘制交集。仅显示上层。 6
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN),    // 取两层绘制交集。仅显示下层。 7
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT),   // 取上层绘制非交集部分。 8
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),   // 取下层绘制非交集部分。 9
            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP),   // 显示上层非交集+上层与下层交集部分 10
            new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP),   // 显示下层非交集+上层与下层交集部分 11
            new PorterDuffXfermode(PorterDuff.Mode.XOR),        // 异或：去除两图层交集部分 12
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),     // 取两图层全部区域，交集部分颜色加深 13
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),    // 取两图层全部，点亮交集部分颜色 14
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),   // 取两图层交集部分叠加后颜色 15
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN)      // 取两图层全部区域，交集部分滤色叠加 16
    };

    public RainbowProView(Context context) {
        super(context);
        initParams();
    }

    public RainbowProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public RainbowProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public RainbowProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    public void setArcSize(int arcSize) {
        this.arcSize = arcSize;
        invalidate();
    }

    public void setCurProg(float curProg) {
        // Values under 0.001 become 0 and values over 100 become 100, keeping the sweep within
        // 0..240°.
        this.curProg = curProg < 0.001 ? 0 : Math.min(curProg, 100);

        invalidate();
    }

    private void initParams() {
        this.width = 0;
        this.height = 0;
        this.arcSize = 75;
        this.rectF = new RectF();
        this.curProg = 0;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.dstPaint = new Paint();
        this.dstPaint.setAntiAlias(true);
        this.srcPaint = new Paint();
        this.srcPaint.setAntiAlias(true);
        this.isDstBmpDrawAlready = false;
        // onDraw checks rainbowBmp for null before drawing it; onSizeChanged replaces it with the
        // result of resizing it to the view.
        this.rainbowBmp = BitmapUtil.loadOptionalBmp(getResources(), R.drawable.bg_rainbow, Bitmap.Config.ARGB_8888, 5);

        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        // A software layer gives the view its own offscreen bitmap, so the Porter-Duff passes in
        // onDraw combine only this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Non-positive sizes return before anything is stored, so the previous size, bitmaps and
        // cached track stay in use.
        if (w <= 0 || h <= 0) {
            return;
        }

        this.width = w;
        this.height = h;
        // Forces the next drawBackground to paint the track into the freshly created dstBmp.
        this.isDstBmpDrawAlready = false;

        this.dstBmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.dstCanvas = new Canvas(this.dstBmp);

        this.srcBmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.srcCanvas = new Canvas(this.srcBmp);

        this.rainbowBmp = BitmapUtil.getResizedBitmap(this.rainbowBmp, this.width, this.height);
    }

    /**
     * draw background to dstBmp
     */
    private void drawBackground() {
        // The track does not depend on progress, so it is drawn once per size and reused on every
        // frame.
        if (this.isDstBmpDrawAlready) {
            return;
        }

        this.dstBmp.eraseColor(Color.TRANSPARENT);

        // draw dark gray arc which size = 240°
        this.dstPaint.setStyle(Paint.Style.STROKE);
        this.dstPaint.setStrokeWidth(this.arcSize);
        this.dstPaint.setColor(this.colorBg);

        int minWH = Math.min(this.width, this.height);
        float offsetX = (this.width - minWH) / 2.0f;
        float offsetY = (this.height - minWH) / 2.0f;
        int padding = Math.round(minWH / 8.0f);

        this.rectF.set(padding + offsetX,
                padding + offsetY,
                minWH - padding + offsetX,
                minWH - padding + offsetY);

        // Starts at 150° and sweeps 360 − 180 + 60 = 240°, clockwise over the top to 30°.
        this.dstCanvas.drawArc(this.rectF, 180 - 30, 360 - 180 + 30 * 2, false, this.dstPaint);

        // draw arc cap
        float capLen = this.rectF.centerX() - padding - offsetX;

        // capLen is the arc radius. For 400×300 it is 112, which puts the caps at x 103.0 and
        // 297.0, y 206, around the center (200, 150).
        float startX = this.rectF.centerX() - cosValue30 * capLen;
        float endX = this.rectF.centerX() + cosValue30 * capLen;
        float y = this.rectF.centerY() + sinValue30 * capLen;

        // Filled discs with a 1 px stroke reach radius arcSize/2 − 0.5, close to the stroke's
        // half-width, so they round the arc ends.
        this.dstPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.dstPaint.setStrokeWidth(1);
        this.dstCanvas.drawCircle(startX, y, this.arcSize / 2.0f - 1, this.dstPaint);
        this.dstCanvas.drawCircle(endX, y, this.arcSize / 2.0f - 1, this.dstPaint);

        this.isDstBmpDrawAlready = true;
    }

    /**
     * draw foreground to srcBmp
     */
    private void drawForeground() {
        // Erased on every call since progress changes. At 0 the bitmap stays empty, the DST_IN
        // pass leaves no rainbow, and only the track shows.
        this.srcBmp.eraseColor(Color.TRANSPARENT);
        if (this.curProg <= 0) {
            return;
        }

        // draw blue arc which size = curProg x  240°
        this.srcPaint.setStyle(Paint.Style.STROKE);
        this.srcPaint.setStrokeWidth(this.arcSize);
        this.srcPaint.setColor(this.colorFg);

        int minWH = Math.min(this.width, this.height);
        float offsetX = (this.width - minWH) / 2.0f;
        float offsetY = (this.height - minWH) / 2.0f;
        int padding = Math.round(minWH / 8.0f);

        this.rectF.set(padding + offsetX,
                padding + offsetY,
                minWH - padding + offsetX,
                minWH - padding + offsetY);

        // The sweep scales linearly with progress: curProg 50 gives 120°, ending at 270°, the top
        // of the circle.
        this.srcCanvas.drawArc(this.rectF, 180 - 30, curProg / 100.0f * (360 - 180 + 30 * 2), false, this.srcPaint);

        // draw arc cap
        float capLen = this.rectF.centerX() - padding - offsetX;

        float startX = this.rectF.centerX() - cosValue30 * capLen;
        float y = this.rectF.centerY() + sinValue30 * capLen;

        float sweepAngle = curProg / 100.0f * (360 - 180 + 30 * 2);
        // Point at angle 150 + sweep. For curProg 50 the sweep is 120°, so sin(0) = 0 and cos(0) =
        // 1 give (cx, cy − r). At 100 the point reaches the track's end cap at 30°.
        float edgeX = (float) (this.rectF.centerX() - capLen * Math.sin((90 + 30 - sweepAngle) * Math.PI / 180.0));
        float edgeY = (float) (this.rectF.centerY() - capLen * Math.cos((90 + 30 - sweepAngle) * Math.PI / 180.0));

        this.srcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.srcPaint.setStrokeWidth(1);
        // The start disc lands on the track's start cap; the second disc follows the moving end.
        this.srcCanvas.drawCircle(startX, y, this.arcSize / 2.0f - 1, this.srcPaint);
        this.srcCanvas.drawCircle(edgeX, edgeY, this.arcSize / 2.0f - 1, this.srcPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw background -> dstBmp
        drawBackground();

        // draw foreground -> srcBmp
        drawForeground();

        // final draw
        this.paint.setXfermode(X_FER_MODE[1]);
        // SRC replaces the layer's pixels with the rainbow, discarding the transparent background
        // drawn before onDraw.
        if (null != this.rainbowBmp) {
            canvas.drawBitmap(this.rainbowBmp, 0, 0, this.paint);
        }

        // DST_IN keeps the rainbow only where srcBmp has alpha, so it shows only through the
        // progress shape.
        this.paint.setXfermode(X_FER_MODE[6]);
        if (null != this.srcBmp) {
            canvas.drawBitmap(this.srcBmp, 0, 0, this.paint);
        }

        // DST_ATOP gives the result dstBmp's alpha. Inside the track the masked rainbow covers the
        // dark gray, the rest of the track stays dark, and everything outside the track is
        // cleared.
        this.paint.setXfermode(X_FER_MODE[10]);
        if (null != this.dstBmp) {
            canvas.drawBitmap(this.dstBmp, 0, 0, this.paint);
        }
    }
}
