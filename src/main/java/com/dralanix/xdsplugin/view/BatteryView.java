/*
 * Draws a horizontal battery icon: an outlined rounded body with a white interior, a small cap on
 * the right, and a filled bar whose length follows a level from 0 to 100. onSizeChanged stores the
 * view size that both drawing helpers read, and setLevel clamps the level and redraws. Every inset
 * is a fixed pixel offset rather than a value scaled to density.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.util.ViewUtil;

public class BatteryView extends View {

    private static final String TAG = BatteryView.class.getSimpleName() + "_DEBUG";

    private Paint paint;
    private int  width, height;    //背景的宽和高
    private int colorOutline;   //电池轮廓颜色
    /**
     * The body's right edge is width - capWidth, so this much room is left on the right for the
     * cap.
     */
    private int  capWidth;     //头部电池宽
    private int colorCntFill;  //电池内容填充颜色
    private int cntInterval;  //电池内容边缘
    private int colorEnergyOrg; //电量填充颜色

    private float addPercent;

    public BatteryView(Context context) {
        super(context);
        initParams();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    public void setLevel(float level) {
        addPercent = level;
        // Clamps the level to 0..100 so that drawPower can treat it as a percentage; for example,
        // 120 becomes 100 and -5 becomes 0.
        if (addPercent < 0) {
            addPercent = 0;
        }
        if (addPercent > 100) {
            addPercent = 100;
        }
        invalidate();
    }

    private void initParams() {
        width = height = 0;
        capWidth = 100;
        cntInterval = 5;
        addPercent = 0;
        colorOutline = Color.parseColor("#AAAAAA");
        colorCntFill = Color.WHITE;
        colorEnergyOrg = Color.parseColor("#55CC55");
        paint = new Paint();

        paint.setAntiAlias(true);
        // Without this call a plain View may skip onDraw.
        setWillNotDraw(false);
    }

    private void drawOutline(Canvas canvas) {

        // 绘制电池外轮廓
        paint.setColor(colorOutline);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRoundRect(25, 25, width - capWidth, height - 25, 60, 60, paint);

        // 绘制电池内容
        paint.setColor(colorCntFill);
        canvas.drawRoundRect(50, 50, width - capWidth - 25, height - 50, 50, 50, paint);

        // 绘制头部
        paint.setColor(colorOutline);
        paint.setStrokeWidth(0.5f);
        // The cap spans x from width - 75 to width - 50, inside the gap that capWidth leaves.
        canvas.drawRoundRect(width - 75, height * 0.75f, width - 50, height - height * 0.75f, 25, 25, paint);
    }

    /// 绘制电量
    private void drawPower(Canvas canvas) {
        // Below 0.001 no bar is drawn at all.
        if (addPercent < 0.001) { return; }

        paint.setColor(colorEnergyOrg);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        // At full level the bar runs from x = 55 to width - 130. Example: width 600 gives
        // fullWidth 415; at 50 percent, right = 470 - 207.5 = 262.5, a bar 207.5 pixels wide.
        float fullWidth = width - (cntInterval + 50) - (capWidth + 25 + cntInterval);
        float filledWidth = addPercent / 100 * fullWidth;
        float left = cntInterval + 50;
        float top = cntInterval + 50;
        float right = width - (capWidth + 25 + cntInterval) - (fullWidth - filledWidth);
        float bottom = height - 50 - cntInterval;
        // On views taller than 75 dp, levels under 13 shrink the bar vertically. Each 2-point step
        // below 13 adds 5 pixels of inset at top and bottom, so level 4 adds 25 and a level under
        // 1 adds 35.
        if (ViewUtil.pxToDp(height, getContext()) > 75) {
            if (addPercent < 1) {
                top += 35;
                bottom -= 35;
            } else if (addPercent < 3) {
                top += 30;
                bottom -= 30;
            } else if (addPercent < 5) {
                top += 25;
                bottom -= 25;
            } else if (addPercent < 7) {
                top += 20;
                bottom -= 20;
            } else if (addPercent < 9) {
                top += 15;
                bottom -= 15;
            } else if (addPercent < 11) {
                top += 10;
                bottom -= 10;
            }
            else if (addPercent < 13) {
                top += 5;
                bottom -= 5;
            }
        }
        canvas.drawRoundRect(left, top, right, bottom, 45, 45, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both helpers read these values; before the first size change they hold 0 from
        // initParams.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn first so that the power bar paints over the white body.
        drawOutline(canvas);
        drawPower(canvas);
    }
}
