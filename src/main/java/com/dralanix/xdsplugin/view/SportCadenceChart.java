/*
 * Draws a filled area chart of cadence against time, with axes, a dotted grid and labels. Either
 * setData overload rebuilds a timestamp-to-cadence map and a sorted timestamp list, then
 * updateChartPathArea turns them into a closed Path using pixel scales from the view size;
 * onSizeChanged repeats that after moving the origin. onDraw fills the path, paints a gradient
 * bitmap with SRC_IN so it shows only inside the fill, then draws axes, grid and text and strokes
 * the path as an outline. Path, scales and origin are state shared by these calls.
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
import com.dralanix.xdsplugin.data.xds.XdsCadenceDetail;
import com.dralanix.xdsplugin.util.BitmapUtil;
import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportCadenceChart extends View {
    private static final String TAG = SportCadenceChart.class.getSimpleName() + "_DEBUG";

    /**
     * onDraw indexes this table: 1 is SRC and 5 is SRC_IN, so reordering it changes the
     * compositing.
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
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
    };

    /**
     * Cadence above this is drawn at 199, keeping the line inside the 0..200 vertical range set by
     * unitV.
     */
    private final static int MAX_CADENCE_DRAW_LIMIT = 200;

    // Data.
    private final HashMap<Long, Integer> cadenceMap;
    /**
     * The map holds one cadence per timestamp; the list holds the same timestamps ascending,
     * filled only when there are at least two, so an empty list means an empty path.
     */
    private final ArrayList<Long> timeStampList;

    // View.
    private int width = 0;
    private int height = 0;

    // Paint.
    private final Paint paint;
    private Bitmap dstBmp;

    // Path.
    private final Path path;

    // Global parameters (pixel).
    private final Point crdOrg;

    /**
     * Pixel margins between the view edges and the plot area; the origin sits at (left margin,
     * height minus bottom margin).
     */
    private int crdOffsetL;
    private int crdOffsetR;
    private int crdOffsetU;
    private int crdOffsetD;
    private final Rect rectTxt;

    // Parameters related to coordinates (not pixel).
    private float unitH = 1f;
    /**
     * unitH is the horizontal range (the time span in ms once data is set) and unitV the vertical
     * range in cadence; pixUnitH and pixUnitV are pixels per one of those units.
     */
    private float unitV;
    private float pixUnitH = 0f;
    private float pixUnitV = 0f;
    /**
     * -1 until setData sees two or more points; then the first timestamp and the last minus the
     * first.
     */
    private long timeSpanMillis = -1;
    private long timeBaseMillis = -1;

    // Colors.
    private int colorFill;
    private int colorOutline;
    private int colorCoordinate;
    private int colorNetLine;

    public SportCadenceChart(Context context) {
        super(context);
        cadenceMap = new HashMap<>();
        timeStampList = new ArrayList<>();
        paint = new Paint();
        crdOrg = new Point();
        rectTxt = new Rect();
        path = new Path();
        initParams();
    }

    public SportCadenceChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        cadenceMap = new HashMap<>();
        timeStampList = new ArrayList<>();
        paint = new Paint();
        crdOrg = new Point();
        rectTxt = new Rect();
        path = new Path();
        initParams();
    }

    public SportCadenceChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cadenceMap = new HashMap<>();
        timeStampList = new ArrayList<>();
        paint = new Paint();
        crdOrg = new Point();
        rectTxt = new Rect();
        path = new Path();
        initParams();
    }

    public SportCadenceChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        cadenceMap = new HashMap<>();
        timeStampList = new ArrayList<>();
        paint = new Paint();
        crdOrg = new Point();
        rectTxt = new Rect();
        path = new Path();
        initParams();
    }

    private void initParams() {
        crdOffsetL = 95;
        crdOffsetR = 85;
        crdOffsetU = 105;
        crdOffsetD = 125;

        unitV = 200;

        colorFill = Color.BLACK;
        colorOutline = Color.parseColor("#E5CF27");
        colorCoordinate = Color.GRAY;
        colorNetLine = Color.argb(125, 125, 125, 125);

        paint.setColor(colorFill);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);

        dstBmp = BitmapUtil.loadOptionalBmp(getResources(), R.drawable.bg_orange2tsp,
                Bitmap.Config.ARGB_8888, 5);

        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        // A software layer gives the view its own offscreen buffer, so the SRC and SRC_IN modes in
        // onDraw composite against the chart's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Expects objects with a long "key" (kept only if > 0) and an int "value" (kept only if >= 0);
     * a repeated key keeps its last value. Null or empty input clears the chart.
     */
    public void setData(JSONArray sportData) {
        try {
            cadenceMap.clear();
            timeStampList.clear();
            if (sportData == null || sportData.length() <= 0) {
                updateChartPathArea();
                invalidate();
                return;
            }

            // A malformed entry throws out of the loop and is logged; the list is then never
            // filled, so the chart draws without a path.
            for (int i = 0, size = sportData.length(); i < size; i++) {
                JSONObject jsonEntry = (JSONObject) sportData.get(i);
                long key = jsonEntry.getLong("key");
                int cadence = jsonEntry.getInt("value");
                if (key > 0 && cadence >= 0) cadenceMap.put(key, cadence);
            }

            // Sort time stamps and compute the time span.
            int n = cadenceMap.size();
            // With fewer than two valid points the list stays empty and timeBaseMillis,
            // timeSpanMillis and unitH keep their earlier values.
            if (n >= 2) {
                timeStampList.addAll(cadenceMap.keySet());
                timeStampList.sort((entry0, entry1) -> {
                    // Map keys are distinct, so equal timestamps never reach this comparator.
                    if (entry0 != null && entry1 != null) return (entry0 - entry1 < 0) ? -1 : 1;
                    else return 0;
                });
                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(n - 1) - timeBaseMillis;
                unitH = (float) timeSpanMillis;
            }

        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        updateChartPathArea();
        invalidate();
    }

    /**
     * Same rules as the JSON overload, with each value cast to int.
     */
    public void setData(List<XdsCadenceDetail> cadenceData) {
        try {
            cadenceMap.clear();
            timeStampList.clear();
            if (cadenceData == null || cadenceData.isEmpty()) {
                updateChartPathArea();
                invalidate();
                return;
            }

            for (XdsCadenceDetail data : cadenceData) {
                long key = data.getKey();
                int value = (int) data.getValue();
                if (key > 0 && value >= 0) cadenceMap.put(key, value);
            }

            // Sort time stamps and compute the time span.
            int n = cadenceMap.size();
            if (n >= 2) {
                timeStampList.addAll(cadenceMap.keySet());
                timeStampList.sort((entry0, entry1) -> {
                    if (entry0 != null && entry1 != null) return (entry0 - entry1 < 0) ? -1 : 1;
                    else return 0;
                });
                timeBaseMillis = timeStampList.get(0);
                timeSpanMillis = timeStampList.get(n - 1) - timeBaseMillis;
                unitH = (float) timeSpanMillis;
            }

        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        updateChartPathArea();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int pw, int ph) {
        super.onSizeChanged(w, h, pw, ph);
        width = w;
        height = h;

        // The origin must be set before updateChartPathArea, which starts and ends the path at
        // crdOrg.
        crdOrg.x = crdOffsetL;
        crdOrg.y = height - crdOffsetD;

        updateChartPathArea();
        // The gradient bitmap is resized to cover the whole view.
        dstBmp = BitmapUtil.getResizedBitmap(dstBmp, width, height);
    }

    private void updateChartPathArea() {
        // Avoids dividing by a zero horizontal range.
        if (unitH < 1e-6) return;

        // Example: width 1080 leaves 900 px, so a 600000 ms span gives 0.0015 px per ms; height
        // 600 leaves 370 px, 1.85 px per cadence step.
        pixUnitH = (width - crdOffsetL - crdOffsetR) / unitH;
        pixUnitV = (height - crdOffsetU - crdOffsetD) / unitV;

        path.reset();
        if (timeStampList.size() <= 0) return;
        // The path runs from the origin through every point, drops to the baseline under the last
        // x and returns along the x axis. Example with the scales above: t = base + 300000 and
        // cadence 100 give (545, 290).
        path.moveTo(crdOrg.x, crdOrg.y);
        float px = 0, py;
        for (Long t : timeStampList) {
            Integer cadence = cadenceMap.get(t);
            if (cadence == null || cadence < 0) continue;
            if (cadence > MAX_CADENCE_DRAW_LIMIT)
                cadence = MAX_CADENCE_DRAW_LIMIT - 1;

            px = crdOrg.x + (t - timeBaseMillis) * pixUnitH;
            py = crdOrg.y - cadence * pixUnitV;
            path.lineTo(px, py);
        }

        path.lineTo(px, crdOrg.y);
        path.lineTo(crdOrg.x, crdOrg.y);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private void drawCrdMain(Canvas canvas) {
        paint.setStrokeWidth(3f);
        paint.setColor(colorCoordinate);

        // Origin.
        canvas.drawCircle(crdOrg.x, crdOrg.y, 1, paint);
        // X.
        canvas.drawLine(crdOrg.x, crdOrg.y, width - crdOffsetR, crdOrg.y, paint);
        // Y.
        canvas.drawLine(crdOrg.x, crdOrg.y, crdOrg.x, crdOffsetU, paint);
    }


    private void drawCrdInfo(Canvas canvas) {
        paint.setStrokeWidth(1f);
        paint.setColor(colorNetLine);
        // Grid lines at a quarter, half, three quarters and all of the vertical range: cadence 50,
        // 100, 150 and 200.
        float[] arrY = {0.25f, 0.50f, 0.75f, 1.00f};
        for (float ps : arrY) {
            float y = crdOrg.y - ps * unitV * pixUnitV;
            drawHorizontalDotLine(canvas, crdOrg.x, width - crdOffsetR, y);
        }

        paint.setTextSize(38);
        // Y text.
        String[] arrTxtY = new String[] {"   0", " 50", "100", "150", "200"};
        final float ofsRatio = 1.2f;
        String testStrY = XdsApplication.get().getResStr(R.string.crd_y_cadence);
        paint.getTextBounds(testStrY, 0, testStrY.length(), rectTxt);
        // The y-axis title's measured size, times 1.2, is the horizontal and vertical offset used
        // for the labels.
        float ofsH = ofsRatio * rectTxt.width();
        float ofsV = ofsRatio * rectTxt.height();
        for (int i = 0; i < arrTxtY.length; i++)
            canvas.drawText(arrTxtY[i], crdOrg.x - ofsH, (crdOrg.y - pixUnitV * unitV * i * 0.25f) * 1.03f, paint);
        canvas.drawText(testStrY, crdOrg.x - ofsH, crdOrg.y - 1.0f * pixUnitV * unitV - ofsV * 1.5f, paint);

        // X text.
        String testStrX = XdsApplication.get().getResStr(R.string.crd_x_cadence_time);
        paint.getTextBounds(testStrX, 0, testStrX.length(), rectTxt);
        canvas.drawText(testStrX, width - crdOffsetR - rectTxt.right * 1.5f / 2, crdOrg.y + ofsV * 2, paint);
        canvas.drawText("0", crdOrg.x, crdOrg.y + ofsV, paint);
        // Right-hand x label is the span in whole minutes: 600000 ms shows "10".
        canvas.drawText(String.valueOf(timeSpanMillis / 60000), width - crdOffsetR * 1.5f, crdOrg.y + ofsV, paint);
    }

    private void drawHorizontalDotLine(Canvas canvas, float x0, float x1, float y) {
        // save and restore undo the translations below so later drawing is unaffected.
        canvas.save();

        paint.setColor(Color.GRAY);
        float dl = 15, epsl = 0;
        float sp = Math.abs(x1 - x0);
        float[] pts = new float[]{0.0f, 0.0f, dl, 0.0f};
        float l = Math.min(x0, x1);
        canvas.translate(l, y + 1.5f);
        // Dash of 15 px every 25 px.
        while (epsl <= sp) {
            canvas.drawLines(pts, paint);
            canvas.translate(25, 0.0f);
            // Example: a 900 px span runs epsl 0..900, drawing 37 dashes, the last starting at x1.
            epsl += 25;
        }

        canvas.restore();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only where the fill is painted matters: SRC_IN next keeps the bitmap there and replaces
        // the fill's colour.
        paint.setXfermode(X_FER_MODE[1]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(X_FER_MODE[5]);
        // With no bitmap, the area keeps the plain fill colour.
        if (dstBmp != null) canvas.drawBitmap(dstBmp, 0, 0, paint);
        // Back to SRC for axes, text and outline.
        paint.setXfermode(X_FER_MODE[1]);

        // Coordinates.
        drawCrdMain(canvas);
        drawCrdInfo(canvas);

        // Outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(colorOutline);
        canvas.drawPath(path, paint);
    }
}
