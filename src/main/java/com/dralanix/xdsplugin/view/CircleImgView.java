/*
 * Draws a fixed icon bitmap at its own size and, once a positive value is set, a white stroke arc
 * over it that sweeps clockwise from the top in proportion to that value out of 100. initData
 * prepares the bitmap and the arc box once from the bitmap's size, so the view's own size plays no
 * part in the drawing.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;

public class CircleImgView extends View {
    private Paint paint;
    private RectF rectF;
    private Bitmap bitmap;  //图标


    private Rect src,  dst;
    /**
     * -1 means no value has been set yet; onDraw draws the arc only for values above 0.
     */
    private int currNum = -1;

    public CircleImgView(Context context) {
        super(context);
        initData();
    }

    public CircleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        paint = new Paint();
        rectF = new RectF();
        paint.setAntiAlias(true);
        paint.setAlpha(50);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sports_stop1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        src = new Rect(0, 0, width, height);
        dst = new Rect(0, 0, width, height);
        // The arc box is inset by a tenth of the bitmap on each side; for example, a 100x100
        // bitmap gives 10..90.
        rectF.set(width / 10.0f, height / 10.0f, width / 10.0f * 9, height / 10.0f * 9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /// 底图
        canvas.drawBitmap(bitmap, src, dst, paint);
        if (currNum > 0) {
            drawProgCircle(canvas);
        }
    }


    private void drawProgCircle(Canvas canvas) {
        // The sweep is currNum percent of a full turn; for example, 25 gives 90 degrees starting
        // from -90, the top.
        canvas.drawArc(rectF, -90, currNum * 360f / 100, false, paint);
    }

    public void SetCurrent(int cur) {
        currNum = cur;
        invalidate();
    }
}
