/*
 * Draws a speed-over-time area chart as a custom view. Either setData overload keeps only samples
 * with a positive timestamp and a non-negative speed, stores them in speedMap keyed by timestamp,
 * and sorts the timestamps into timeStampList. It then rebuilds the shared path through
 * updateChartPathArea. onSizeChanged rebuilds the same path, because the geometry depends on the
 * view size and the origin point, so data set before layout is laid out again once the size is
 * known. onDraw fills the path, masks a gradient bitmap into it, draws the axes, grid and labels,
 * and finally strokes the curve outline.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.data.xds.XdsSpeedDetail;
import com.dralanix.xdsplugin.util.BitmapUtil;
import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运动速度统计图表
 */
public class SportSpeedChart extends View {
    private static final String TAG = SportSpeedChart.class.getSimpleName() + "_DEBUG";
    /**
     * Index 1 (SRC) and index 5 (SRC_IN) are the only entries onDraw selects.
     */
    private static final Xfermode[] X_FER_MODE = {
            new PorterDuffXfermode(PorterDuff.Mode.CLEAR),
            new PorterDuffXfermode(PorterDuff.Mode.SRC),
            new PorterDuffXfermode(PorterDuff.Mode.DST),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN),
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.XOR),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN)
    };

    /**
     * Full scale of the vertical axis; larger speeds are flattened onto the top of the chart.
     */
    private static final int MAX_SPEED_DRAW_LIMIT = 60;

    // temp objects
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * Bottom-left corner of the plot area in view pixels, set in onSizeChanged to (crdOffsetL,
     * height - crdOffsetD).
     */
    private final Point crdOrg = new Point();
    private final Rect rectTxt = new Rect();
    private final HashMap<Long, Integer> speedMap = new HashMap<>();
    private final ArrayList<Long> timeStampList = new ArrayList<>();

    // used objects
    private Bitmap dstBmp;

    // drawing param
    private int width = 0;
    private int height = 0;
    /**
     * Horizontal extent in milliseconds, taken from the span between the first and last sample.
     * The initial 1.0 keeps the division in updateChartPathArea finite before any data arrives.
     */
    private float unitH = 1.0f;
    /**
     * Vertical extent in speed units; together with pixUnitV it maps speed to pixels.
     */
    private float unitV;
    /**
     * Pixels per millisecond and pixels per speed unit, recomputed on every path rebuild.
     */
    private float pixUnitH = 0.0f;
    private float pixUnitV = 0.0f;
    private int crdOffsetL;    // 坐标系基点到内容边界距离: 左
    private int crdOffsetR;    // 坐标系基点到内容边界距离: 右
    private int crdOffsetU;    // 坐标系基点到内容边界距离: 上
    private int crdOffsetD;    // 坐标系基点到内容边界距离: 下
    private int colorFill;
    private int colorOutline;
    private int colorCoordinate;
    private int colorNetLine;

    /**
     * Both stay at -1 until at least two valid samples arrive, and are not reset when later data
     * has fewer. With -1, integer division by one minute makes the x-axis end label read 0.
     */
    private long timeSpanMillis = -1L;
    private long timeBaseMillis = -1L;

    private boolean useBritishUnit = false;

    public SportSpeedChart(Context context) {
        super(context);
        initParams();
    }

    public SportSpeedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public SportSpeedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public SportSpeedChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    private void initParams() {
        crdOffsetL = 95;
        crdOffsetR = 85;
        crdOffsetU = 105;
        crdOffsetD = 125;

        unitV = 60;
        colorFill = Color.BLACK;
        colorOutline = Color.parseColor("#10CF27");
        colorCoordinate = Color.GRAY;
        colorNetLine = Color.argb(125, 125, 125, 125);

        paint.setColor(colorFill);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);

        // Gradient image that onDraw clips to the filled curve; onSizeChanged stretches it to the
        // full view size.
        dstBmp = BitmapUtil.loadOptionalBmp(getResources(),
                R.drawable.bg_green2tsp, Bitmap.Config.ARGB_8888, 5);

        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Software layer, so the PorterDuff modes in onDraw combine with pixels this view has
        // already drawn. setWillNotDraw(false) makes sure onDraw runs at all.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setData(final JSONArray bodySpeed, boolean useBritishUnit) {
        try {
            this.useBritishUnit = useBritishUnit;
            speedMap.clear();
            timeStampList.clear();
            // Empty input still rebuilds and redraws, which clears the old curve from the path.
            if (bodySpeed == null || bodySpeed.length() <= 0) {
                updateChartPathArea();
                invalidate();
                return;
            }
            final int recordCount = bodySpeed.length();
            JSONObject item = null;
            for (int i = 0; i < recordCount; i++) {
                item = (JSONObject) bodySpeed.get(i);
                final long timeLong = item.getLong("key");
                final int speedInt = item.getInt("value");
                // Invalid samples are dropped. A repeated timestamp overwrites the earlier speed,
                // so each key appears once.
                if (timeLong > 0 && speedInt >= 0) {
                    speedMap.put(timeLong, speedInt);
                }
            }

            final int validCount = speedMap.size();
            // With fewer than two samples, timeStampList stays empty and the path ends up empty,
            // so nothing is plotted.
            if (validCount >= 2) {
                timeStampList.addAll(speedMap.keySet());
                timeStampList.sort((left, right) -> {
                    if (left != null && right != null) {
                        long res = left - right;
                        return res < 0 ? -1 : 1;
                    }
                    return 0;
                });

                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(validCount - 1) - timeBaseMillis;
                // Because map keys are distinct, the span here is always positive and passes the
                // guard in updateChartPathArea.
                unitH = timeSpanMillis;
            }
        } catch (Exception excp) {
            LogUtil.writeLog(TAG, excp.toString());
        }
        // Runs even after a parse exception, so whatever samples were stored before the failure
        // are still plotted.
        updateChartPathArea();
        invalidate();
    }

    /**
     * Same filtering and sorting as the JSON overload, reading timestamp and speed from
     * XdsSpeedDetail. The value is truncated to an int.
     */
    public void setData(List<XdsSpeedDetail> speedLst, boolean useBritishUnit) {
        try {
            this.useBritishUnit = useBritishUnit;
            speedMap.clear();
            timeStampList.clear();
            if (speedLst == null || speedLst.isEmpty()) {
                updateChartPathArea();
                invalidate();
                return;
            }
            for (XdsSpeedDetail speedItem : speedLst) {
                final long timeLong = speedItem.getKey();
                final int speedInt = (int) speedItem.getValue();
                if (timeLong > 0 && speedInt >= 0) {
                    speedMap.put(timeLong, speedInt);
                }
            }

            final int validCount = speedMap.size();
            if (validCount >= 2) {
                timeStampList.addAll(speedMap.keySet());
                timeStampList.sort((left, right) -> {
                    if (left != null && right != null) {
                        long res = left - right;
                        return res < 0 ? -1 : 1;
                    }
                    return 0;
                });

                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(validCount - 1) - timeBaseMillis;
                unitH = timeSpanMillis;
            }
        } catch (Exception excp) {
            LogUtil.writeLog(TAG, excp.toString());
        }
        updateChartPathArea();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        crdOrg.x = crdOffsetL;
        crdOrg.y = height - crdOffsetD;

        updateChartPathArea();
        // The stretch uses the new width and height.
        dstBmp = BitmapUtil.getResizedBitmap(dstBmp, width, height);
    }

    private void updateChartPathArea() {
        // Returns without resetting the path, so an earlier curve would be kept.
        if (unitH < 0.000001) {
            return;
        }

        // Pixel per unit
        pixUnitH = (width - crdOffsetL - crdOffsetR) / unitH;
        // Example: for a 1080x600 view, pixUnitH = 900 / span and pixUnitV = (600-105-125)/60 ≈
        // 6.17 px per unit.
        pixUnitV = (height - crdOffsetU - crdOffsetD) / unitV;

        // Update chart data path
        path.reset();
        if (timeStampList.size() <= 0) {
            return;
        }

        // The outline starts at the origin so the closed shape includes the area down to the time
        // axis.
        path.moveTo(crdOrg.x, crdOrg.y);
        float xOffset = 0;
        for (Long timeStamp : timeStampList) {
            Integer speedInteger = speedMap.get(timeStamp);
            if (speedInteger != null && speedInteger >= 0) {
                // Speeds over 60 are drawn at 59, while exactly 60 stays at 60. For example, 75 is
                // plotted as 59.
                if (speedInteger > MAX_SPEED_DRAW_LIMIT) {
                    speedInteger = MAX_SPEED_DRAW_LIMIT - 1;
                }

                xOffset = crdOrg.x + ((timeStamp - timeBaseMillis) * pixUnitH);
                // Continuing the 600px example, crdOrg.y = 475, so speed 30 lands at y = 475 -
                // 30·6.17 ≈ 290.
                float yOffset = crdOrg.y - (speedInteger * pixUnitV);
                path.lineTo(xOffset, yOffset);
            }
        }
        // Drops to the baseline under the last sample, then returns to the origin, closing the
        // area under the curve.
        path.lineTo(xOffset, crdOrg.y);
        path.lineTo(crdOrg.x, crdOrg.y);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private void drawCrdMain(Canvas canvas) {
        paint.setStrokeWidth(3f);
        paint.setColor(colorCoordinate);
        canvas.drawCircle(crdOrg.x, crdOrg.y, 1f, paint);

        // Draws the time axis along the bottom of the plot and the speed axis up to the top
        // margin.
        canvas.drawLine(crdOrg.x, crdOrg.y, width - crdOffsetR, crdOrg.y, paint);

        canvas.drawLine(crdOrg.x, crdOrg.y, crdOrg.x, crdOffsetU, paint);
    }

    private void drawCrdInfo(Canvas canvas) {
        paint.setStrokeWidth(1f);
        paint.setColor(colorNetLine);

        // Spacing is one quarter of the plot height, so grid lines and labels sit at 1/4 through
        // 4/4 of full scale.
        float spanHeight = unitV / 4f * pixUnitV;
        float spanTextWidth;
        float spanTextHeight;
        String str;

        // draw horizontal grid lines
        paint.setTextSize(38);
        // drawHorizontalDotLine leaves the paint gray, so the labels below are drawn in gray
        // rather than colorNetLine.
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - spanHeight);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - spanHeight * 2);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - spanHeight * 3);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - spanHeight * 4);

        final String yStr = XdsApplication.get().getResStr(R.string.crd_y_speed);
        paint.getTextBounds(yStr, 0, yStr.length(), rectTxt);
        spanTextWidth = rectTxt.width() * 1.1f;
        spanTextHeight = rectTxt.height() * 1.1f;
        String[] arrYStr = {
                "  0", " 15", " 30", " 45", " 60"
        };
        // Only the label text changes here; the curve scaling is the same for both unit systems.
        if (useBritishUnit) {
            arrYStr = new String[]{
                    " 0", " 9", "18", "27", "36"
            };
        }
        for (int i = 0; i < arrYStr.length; ++i) {
            // Multiplying the whole y coordinate by 1.03 pushes the lower labels down further than
            // the upper ones.
            canvas.drawText(arrYStr[i], crdOrg.x - spanTextWidth, (crdOrg.y - (spanHeight * i)) * 1.03f, paint);
        }
        canvas.drawText(yStr, crdOrg.x - spanTextWidth, crdOrg.y - (spanHeight * 4) - (spanTextHeight * 1.5f), paint);

        str = XdsApplication.get().getResStr(R.string.crd_x_speed_time);
        paint.getTextBounds(str, 0, str.length(), rectTxt);
        spanTextWidth = rectTxt.right * 1.5f;
        canvas.drawText(str, width - crdOffsetR - (spanTextWidth / 2), crdOrg.y + spanTextHeight * 2, paint);
        canvas.drawText("0", crdOrg.x, crdOrg.y + spanTextHeight, paint);
        // Whole minutes of the time span, truncated, shown at the right end of the time axis.
        canvas.drawText(String.valueOf(timeSpanMillis / DateUtils.MINUTE_IN_MILLIS), width - crdOffsetR * 1.5f, crdOrg.y + spanTextHeight, paint);
    }

    /**
     * x0 and x1 are the two horizontal bounds, in either order, and y is the position of the line.
     */
    private void drawHorizontalDotLine(Canvas canvas, float x0, float x1, float y) {
        canvas.save();
        paint.setColor(Color.GRAY);

        float minX, maxX;
        if (x0 > x1) {
            minX = x1;
            maxX = x0;
        } else {
            minX = x0;
            maxX = x1;
        }
        float distAll = maxX - minX;

        // Draws a 15px dash every 25px. Example: a 900px width gives dashes starting at 0, 25, …,
        // 900, which is 37 dashes, and the last one runs 15px past maxX.
        float step = 25;
        float[] pointsA = {0, 0, 15, 0};
        // Each dash is drawn at the local origin while the canvas shifts right, and restore()
        // undoes all the translations.
        canvas.translate(minX, y + 1.5f);
        float useDist = 0;
        while (useDist <= distAll) {
            canvas.drawLines(pointsA, paint);
            canvas.translate(step, 0);
            useDist += step;
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // SRC fills the path with the paint's current color. After the first frame that color is
        // the outline color left over from the previous draw.
        paint.setXfermode(X_FER_MODE[1]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // SRC_IN keeps the bitmap only where the filled path already put pixels, so the gradient
        // shows just under the curve.
        paint.setXfermode(X_FER_MODE[5]);
        if (dstBmp != null) {
            canvas.drawBitmap(dstBmp, 0, 0, paint);
        }

        // Back to SRC so the axes, grid and text draw normally on top of the masked area.
        paint.setXfermode(X_FER_MODE[1]);
        drawCrdMain(canvas);
        drawCrdInfo(canvas);

        // Stroking the same closed path also traces the drop to the baseline and the run back
        // along the axis.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(colorOutline);
        canvas.drawPath(path, paint);
    }

}
