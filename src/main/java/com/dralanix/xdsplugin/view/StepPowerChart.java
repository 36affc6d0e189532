/*
 * Draws a filled time-versus-power area chart as an Android view. Either setData overload fills a
 * timestamp-to-power map and a sorted key list, then updateChartPathArea turns them into a closed
 * Path scaled to the current size. onSizeChanged fixes the axis origin, rebuilds the path and
 * stretches a gradient bitmap to the view. onDraw fills the path, uses SRC_IN so the bitmap shows
 * only inside that fill, then draws the axes, grid and labels and strokes the outline.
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
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.data.xds.XdsCdsRateDetail;
import com.dralanix.xdsplugin.util.BitmapUtil;
import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepPowerChart extends View {

    private static final String TAG = StepPowerChart.class.getSimpleName() + "_DEBUG";
    /**
     * Table of Porter-Duff modes picked by index; onDraw uses only index 1 (SRC) and index 5
     * (SRC_IN).
     */
    private static final Xfermode[] X_FER_MODE =
            new Xfermode[]{new PorterDuffXfermode(PorterDuff.Mode.CLEAR),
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
                    new PorterDuffXfermode(PorterDuff.Mode.SCREEN)};

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Point crdOrg = new Point();
    private final Rect rectTxt = new Rect();

    /**
     * Power value per timestamp; a repeated timestamp keeps the last value put.
     */
    private final HashMap<Long, Integer> powerMap = new HashMap<>();
    /**
     * Keys of powerMap in ascending order; filled only when at least two points exist, so an empty
     * list means nothing is plotted.
     */
    private final ArrayList<Long> timeStampList = new ArrayList<>();

    private static final int MAX_POWER_DRAW_LIMIT = 400;

    private int width = 0, height = 0;
    private int crdOffsetU, crdOffsetD, crdOffsetL, crdOffsetR;
    private int colorFill;
    private int colorCoordinate, colorOutline, colorNetLine;
    /**
     * unitH is the x range in milliseconds (the data span), unitV the fixed y range of 400.
     */
    private float unitH, unitV;//单位
    /**
     * Pixels per millisecond and pixels per power unit, recomputed by updateChartPathArea.
     */
    private float pixUnitH, pixUnitV;//像素单位
    /**
     * Earliest timestamp and last minus earliest; both stay -1 until a data set with two or more
     * points arrives.
     */
    private long timeSpanMillis = -1, timeBaseMillis = -1;

    private Bitmap dstBmp;

    public StepPowerChart(Context context) {
        super(context);
        initParams();
    }

    public StepPowerChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public StepPowerChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams();
    }

    public StepPowerChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams();
    }

    /**
     * Init params.
     */
    private void initParams() {
        // Margins in pixels between the view edges and the plot area; the origin sits at
        // (crdOffsetL, height - crdOffsetD).
        crdOffsetL = 95;//距离左边距离
        crdOffsetR = 85;//距离右边距离
        crdOffsetU = 105;//距离上边距离
        crdOffsetD = 125;//距离下边距离
        unitH = 1f;
        unitV = 400f;//y轴最大值：400
        pixUnitH = 0f;
        pixUnitV = 0f;

        //颜色设置
        colorFill = Color.BLACK;
        colorOutline = Color.parseColor("#CF1048");
        colorCoordinate = Color.GRAY;
        colorNetLine = Color.argb(125, 125, 125, 125);

        //填充色
        paint.setColor(colorFill);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        dstBmp = BitmapUtil.loadOptionalBmp(getResources(),
                R.drawable.bg_red2tsp, Bitmap.Config.ARGB_8888, 5);

        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        // A software layer keeps the CLEAR/SRC_IN style modes in onDraw working on this view's own
        // pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Sets data.
     *
     * @param jArray array of objects with "key" (timestamp) and "value" (power)
     */
    public void setData(JSONArray jArray) {
        try {
            powerMap.clear();
            timeStampList.clear();

            // Null or empty input still rebuilds and redraws, so earlier data is cleared from the
            // screen.
            if (jArray == null || jArray.length() <= 0) {
                updateChartPathArea();
                invalidate();
                return;
            }

            JSONObject jsonCurr;
            long key;
            int value, size;

            size = jArray.length();
            for (int i = 0; i < size; i++) {
                jsonCurr = (JSONObject) jArray.get(i);
                key = jsonCurr.getLong("key");
                value = jsonCurr.getInt("value");

                // Points with a non-positive timestamp or negative power are dropped.
                if (key > 0 && value >= 0) {
                    powerMap.put(key, value);
                }
            }

            size = powerMap.size();
            // With one point the span would be zero, so unitH and the key list are left alone and
            // nothing is drawn.
            if (size >= 2) {
                timeStampList.addAll(powerMap.keySet());
                timeStampList.sort((l1, l2) -> {
                    if (l1 != null && l2 != null) {
                        return (l1 - l2 < 0) ? -1 : 1;
                    } else {
                        return 0;
                    }
                });

                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(size - 1) - timeBaseMillis;
                // Example: keys 1000 and 601000 give timeBaseMillis 1000 and a span of 600000 ms.
                unitH = timeSpanMillis;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        updateChartPathArea();
        invalidate();
    }

    /**
     * Sets data.
     *
     * @param crdList 步频集合
     */
    public void setData(List<XdsCdsRateDetail> crdList) {
        try {
            powerMap.clear();
            timeStampList.clear();

            if (crdList == null || crdList.isEmpty()) {
                updateChartPathArea();
                invalidate();
                return;
            }

            long key;
            int value;
            for (XdsCdsRateDetail crd : crdList) {
                key = crd.getKey();
                // The value is truncated to an int before the same filtering and sorting as the
                // JSON overload.
                value = (int) crd.getValue();
                if (key > 0 && value >= 0) {
                    powerMap.put(key, value);
                }
            }

            int size = powerMap.size();
            if (size >= 2) {
                timeStampList.addAll(powerMap.keySet());
                timeStampList.sort((l1, l2) -> {
                    if (l1 != null && l2 != null) {
                        return (l1 - l2 < 0) ? -1 : 1;
                    } else {
                        return 0;
                    }
                });

                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(size - 1) - timeBaseMillis;
                unitH = timeSpanMillis;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        updateChartPathArea();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        width = w;
        height = h;

        crdOrg.x = crdOffsetL;
        // Android y grows downward, so the origin is measured up from the bottom edge.
        crdOrg.y = height - crdOffsetD;

        // Pixel units depend on width and height, so the path must be rebuilt on every size
        // change.
        updateChartPathArea();
        dstBmp = BitmapUtil.getResizedBitmap(dstBmp, width, height);
    }

    private void updateChartPathArea() {
        // Guards the division below against a zero x range.
        if (unitH < 1e-6) {
            return;
        }

        // Example: width 1080 and a 600000 ms span give (1080-95-85)/600000 = 0.0015 px per ms, so
        // a point 300000 ms in lands at x = 95 + 450 = 545.
        pixUnitH = 1f * (width - crdOffsetL - crdOffsetR) / unitH;
        pixUnitV = 1f * (height - crdOffsetU - crdOffsetD) / unitV;

        path.reset();

        if (timeStampList.size() <= 0) {
            return;
        }

        // Starting at the origin and closing back along the x axis below makes a region that can
        // be filled.
        path.moveTo(crdOrg.x, crdOrg.y);

        float x = 0, y;
        Integer curr;
        for (Long key : timeStampList) {
            curr = powerMap.get(key);
            if (curr != null && curr >= 0) {
                // Powers above 400 are drawn as 399, keeping the shape inside the plot area; with
                // height 1000, pixUnitV is 770/400 = 1.925 and y = origin - 399*1.925.
                if (curr > MAX_POWER_DRAW_LIMIT) {
                    curr = MAX_POWER_DRAW_LIMIT - 1;
                }
                x = crdOrg.x + (key - timeBaseMillis) * pixUnitH;
                y = crdOrg.y - curr * pixUnitV;
                path.lineTo(x, y);
            }
        }

        // x holds the last point's position, so this drops straight to the axis from the final
        // sample.
        path.lineTo(x, crdOrg.y);
        path.lineTo(crdOrg.x, crdOrg.y);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Draws the x axis to the right margin and the y axis up to the top margin.
     */
    private void drawCrdMain(Canvas canvas) {
        paint.setStrokeWidth(3);
        paint.setColor(colorCoordinate);

        canvas.drawCircle(crdOrg.x, crdOrg.y, 1, paint);
        canvas.drawLine(crdOrg.x, crdOrg.y, width - crdOffsetR, crdOrg.y, paint);
        canvas.drawLine(crdOrg.x, crdOrg.y, crdOrg.x, crdOffsetU, paint);
    }

    private void drawCrdInfo(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setColor(colorNetLine);

        // One quarter of the plot height, the spacing between the four grid lines labelled 100 to
        // 400.
        float bhValDelta = (unitV / 4f) * pixUnitV;

        paint.setTextSize(38);

        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - bhValDelta);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - bhValDelta * 2);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - bhValDelta * 3);
        drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, crdOrg.y - bhValDelta * 4);

        String desc = XdsApplication.get().getResStr(R.string.crd_y_step_power);
        paint.getTextBounds(desc, 0, desc.length(), rectTxt);
        float xScaleFactor = 1.1f, yScaleFactor = 1.1f;
        // The width of the y-axis title sets how far left of the axis the tick numbers and title
        // start.
        float offsetWidth = rectTxt.width() * xScaleFactor, offsetHeight = rectTxt.height() * yScaleFactor;
        String[] bhGridNums = new String[]{"  0", "100", "200", "300", "400"};
        for (int i = 0; i < bhGridNums.length; i++) {
            // The baseline is the grid line's y multiplied by 1.03, so labels sit a little below
            // their lines.
            canvas.drawText(bhGridNums[i], crdOrg.x - offsetWidth, (crdOrg.y
                    - i * bhValDelta) * 1.03f, paint);
        }

        canvas.drawText(desc, crdOrg.x - offsetWidth, crdOrg.y - bhValDelta * 4 - offsetHeight * 1.5f,
                paint);

        desc = XdsApplication.get().getResStr(R.string.crd_y_step_power_time);
        paint.getTextBounds(desc, 0, desc.length(), rectTxt);
        canvas.drawText(desc, width - crdOffsetR - rectTxt.right * 1.5f / 2, crdOrg.y + offsetHeight * 2,
                paint);

        canvas.drawText("0", crdOrg.x, +crdOrg.y + offsetHeight, paint);

        // Integer division gives whole minutes, e.g. 150000 ms shows "2"; the initial -1 shows
        // "0".
        desc = String.valueOf(timeSpanMillis / 60000);
        canvas.drawText(desc, width - crdOffsetR * 1.5f, crdOrg.y + offsetHeight, paint);
    }

    /**
     * Draw horizontal dot line.
     *
     * @param canvas the canvas
     * @param startX the start x
     * @param stopX  the stop x
     * @param y      the y
     */
    private void drawHorizontalDotLine(Canvas canvas, float startX, float stopX, float y) {
        canvas.save();
        paint.setColor(Color.GRAY);

        float realStartX, realStopX;
        // Swaps the ends so dashes always run left to right.
        if (startX > stopX) {
            realStartX = stopX;
            realStopX = startX;
        } else {
            realStartX = startX;
            realStopX = stopX;
        }


        float lineWidth = 15;
        float delWidth = 25;

        float totalWidth = realStopX - realStartX, offsetWidth = 0;
        float[] pts = new float[]{0, 0, lineWidth, 0};
        // Moving the canvas lets the same dash points be reused; save and restore undo the shifts.
        canvas.translate(realStartX, y + 1.5f);
        // A 15 px dash every 25 px; with a width of 900 the loop draws 37 dashes, the last
        // starting at 900.
        while (offsetWidth <= totalWidth) {
            canvas.drawLines(pts, paint);
            canvas.translate(delWidth, 0);
            offsetWidth += delWidth;
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // SRC writes the fill straight into the layer, giving an opaque mask in the shape of the
        // area.
        paint.setXfermode(X_FER_MODE[1]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // SRC_IN keeps bitmap pixels only where the mask has alpha, so the gradient takes the
        // area's shape.
        paint.setXfermode(X_FER_MODE[5]);
        if (dstBmp != null) {
            canvas.drawBitmap(dstBmp, 0f, 0f, paint);
        }

        // Back to SRC so axes and text are not clipped by the mask.
        paint.setXfermode(X_FER_MODE[1]);
        drawCrdMain(canvas);
        drawCrdInfo(canvas);

        // The outline is stroked last so it lies on top of the gradient fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(colorOutline);
        canvas.drawPath(path, paint);
    }

}
