/*
 * Draws a 210° gauge whose filled part shows a rainbow image. The gray track goes into one
 * offscreen bitmap and the blue progress arc into another. onDraw then combines the rainbow
 * bitmap, the progress arc and the track through Porter-Duff modes. onSizeChanged allocates both
 * bitmaps and resizes the rainbow to the view, and setCurProg clamps progress and triggers a
 * repaint. The track is painted once per size, the progress arc on every frame, and both drawing
 * methods recompute the shared rectF before using it.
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

public class RainbowExView extends View {
    private static final String TAG = RainbowExView.class.getSimpleName() + "_DEBUG";

    // start: top point center radian, 180 - 15
    private static final float cosValue15 = (float) Math.cos(Math.toRadians(15));
    /**
     * With the cosine above, this places the caps. The arc starts at 165° and ends at 15°, both
     * 15° below the horizontal through the center, so the caps sit at x = cx ∓ cos15·r and y = cy
     * + sin15·r, with y growing downward.
     */
    private static final float sinValue15 = (float) Math.sin(Math.toRadians(15));

    private int width;
    private int height;
    private Paint paint;
    /**
     * Stroke width of both arcs in pixels; the cap discs use radius arcSize/2 − 1 so they round
     * off the stroke ends.
     */
    private int arcSize;
    private RectF rectF;
    private int curProg;

    // double buffer is need
    // for dst bmp draw background
    private boolean isDstBmpDrawAlready;
    /**
     * Holds the gray track and its caps. In onDraw it is the DST_ATOP source, so its alpha decides
     * where anything shows at all.
     */
    private Bitmap dstBmp;
    private Canvas dstCanvas;
    private Paint dstPaint;
    // for src bmp draw current arc
    private Bitmap srcBmp;
    /**
     * Draws into srcBmp, which holds only the blue progress arc. In onDraw only its alpha is used,
     * as a mask for the rainbow; its color never reaches the screen.
     */
    private Canvas srcCanvas;
    private Paint srcPaint;

    // final rainbow
    private Bitmap rainbowBmp;

    private final int colorBg = Color.GRAY;
    private final int colorFg = Color.BLUE;

    /**
     * onDraw reads only indices 1 (SRC), 6 (DST_IN) and 10 (DST_ATOP), so reordering entries
     * changes which modes those passes use.
     */
    private static final Xfermode[] X_FER_MODE = {
            new PorterDuffXfermode(PorterDuff.Mode.CLEAR),
            new PorterDuffXfermode(PorterDuff.Mode.SRC),//显示上层绘制图片
            new PorterDuffXfermode(PorterDuff.Mode.DST),//显示下层绘制图片
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN),//取两层绘制交集。显示上层。
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN),//取两层绘制交集。显示下层。
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.XOR),//异或：去除两图层交集部分
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN)
    };

    public RainbowExView(Context context) {
        super(context);
        initParams();
    }

    public RainbowExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public RainbowExView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public RainbowExView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    /**
     * Clamps before repainting: 130 becomes 100 and −5 becomes 0, so the sweep stays within
     * 0..210°.
     */
    public void setCurProg(int curProg) {
        this.curProg = curProg;
        if (this.curProg < 0) {
            this.curProg = 0;
        }
        if (this.curProg > 100) {
            this.curProg = 100;
        }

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
        // onDraw checks rainbowBmp for null before drawing it, and onSizeChanged replaces it with
        // the result of resizing it to the view.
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

        this.width = w;
        this.height = h;
        // Cleared before the size check so the next onDraw repaints the track into the new dstBmp;
        // nothing else resets this flag.
        this.isDstBmpDrawAlready = false;
        // On a zero size the old bitmaps stay, but width or height is stored as 0, so onDraw
        // returns early.
        if (this.width <= 0 || this.height <= 0) {
            return;
        }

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

        // draw gray arc which size = 210°
        this.dstPaint.setStyle(Paint.Style.STROKE);
        this.dstPaint.setStrokeWidth(this.arcSize);
        this.dstPaint.setColor(this.colorBg);

        // Square of side minWH, centered in the view and inset by 1/8. For 400×300: minWH 300,
        // offsetX 50, padding 38, rect (88,38)-(312,262).
        int minWH = Math.min(this.width, this.height);
        float offsetX = (this.width - minWH) / 2.0f;
        float offsetY = (this.height - minWH) / 2.0f;
        int padding = Math.round(minWH / 8.0f);

        this.rectF.set(padding + offsetX,
                padding + offsetY,
                minWH - padding + offsetX,
                minWH - padding + offsetY);

        // Starts at 165° and sweeps 360 − 165 + 15 = 210°, ending at 15°. Android angles run
        // clockwise from 3 o'clock, so the arc passes over the top.
        this.dstCanvas.drawArc(this.rectF, 165, 360 - 165 + 15, false, this.dstPaint);

        // draw arc cap
        float capLen = this.rectF.centerX() - padding - offsetX;

        // capLen is the arc radius, half the square's side. For 400×300 it is 112, which puts the
        // caps at x 91.8 and 308.2, y 179, around the center (200, 150).
        float startX = this.rectF.centerX() - cosValue15 * capLen;
        float endX = this.rectF.centerX() + cosValue15 * capLen;
        float y = this.rectF.centerY() + sinValue15 * capLen;

        // The caps are filled discs with a 1 px stroke, so their outer radius is arcSize/2 − 1 +
        // 0.5 = arcSize/2 − 0.5, close to the stroke's half-width.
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
        // Erased on every call because progress changes between frames. At 0 the bitmap stays
        // empty, so the DST_IN pass leaves no rainbow and only the track shows.
        this.srcBmp.eraseColor(Color.TRANSPARENT);
        if (this.curProg <= 0) {
            return;
        }

        // draw blue arc which size = curProg x  210°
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

        // The sweep scales linearly with progress: curProg 50 gives 105°, ending at 270°, the top
        // of the circle.
        this.srcCanvas.drawArc(this.rectF, 165, curProg / 100.0f * (360 - 165 + 15), false, this.srcPaint);

        // draw arc cap
        float capLen = this.rectF.centerX() - padding - offsetX;

        float startX = this.rectF.centerX() - cosValue15 * capLen;
        float y = this.rectF.centerY() + sinValue15 * capLen;

        // Sweep in degrees. The end point is at angle 165 + sweepAngle, written as sin/cos of
        // 105 − sweep. At 0 it equals the start cap; at 210 it is (cx + cos15·r, cy + sin15·r).
        float sweepAngle = curProg / 100.0f * (360 - 165 + 15);
        // For curProg 50 the sweep is 105°, so sin(0) = 0 and cos(0) = 1 put the end cap at (cx,
        // cy − r), top center.
        float edgeX = (float) (this.rectF.centerX() - capLen * Math.sin((90 + 15 - sweepAngle) * Math.PI / 180.0));
        float edgeY = (float) (this.rectF.centerY() - capLen * Math.cos((90 + 15 - sweepAngle) * Math.PI / 180.0));

        this.srcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.srcPaint.setStrokeWidth(1);
        // The start cap lands on the same spot as the track's start cap; the second disc follows
        // the moving end.
        this.srcCanvas.drawCircle(startX, y, this.arcSize / 2.0f - 1, this.srcPaint);
        this.srcCanvas.drawCircle(edgeX, edgeY, this.arcSize / 2.0f - 1, this.srcPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until onSizeChanged has created the bitmaps with a positive size.
        if (this.dstBmp == null || this.width <= 0 || this.height <= 0) {
            return;
        }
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

        // DST_IN keeps the rainbow only where srcBmp has alpha, scaled by it, so the rainbow shows
        // only through the progress shape.
        this.paint.setXfermode(X_FER_MODE[6]);
        if (null != this.srcBmp) {
            canvas.drawBitmap(this.srcBmp, 0, 0, this.paint);
        }

        // DST_ATOP gives the result dstBmp's alpha. Inside the track the masked rainbow covers the
        // gray, the rest of the track shows gray, and everything outside the track is cleared.
        this.paint.setXfermode(X_FER_MODE[10]);
        if (null != this.dstBmp) {
            canvas.drawBitmap(this.dstBmp, 0, 0, this.paint);
        }
    }
}
