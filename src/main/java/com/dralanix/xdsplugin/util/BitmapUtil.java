/*
 * Bitmap helpers: decode a resource with downsampling, scale to an exact size, compose a
 * screenshot from a map bitmap plus overlay views, render a ScrollView's full content height,
 * round-trip through JPEG, and write a PNG file. Most methods check their arguments, log failures
 * through LogUtil and return null rather than throw; getMapAndViewScreenShot has no guard, so its
 * exceptions reach the caller. None of the methods recycle their input bitmaps.
 */
package com.dralanix.xdsplugin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.TextureMapView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    private final static String TAG = BitmapUtil.class.getSimpleName() + "_DEBUG";

    @Nullable
    public static Bitmap loadOptionalBmp(Resources res, int rawResId, Bitmap.Config bmpConfig, int sampleSize) {
        try {
            if (res == null || rawResId <= 0 || sampleSize <= 0) {
                LogUtil.writeLog(TAG, "load optinal bmp params error.");
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inPurgeable and inInputShareable are ignored on Lollipop and later. inSampleSize is
            // rounded down to a power of two; example: 4 gives a quarter of the width and height,
            // one sixteenth of the pixels.
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = bmpConfig;
            opts.inSampleSize = sampleSize;

            return BitmapFactory.decodeResource(res, rawResId, opts);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            return null;
        }
    }

    @Nullable
    public static Bitmap getResizedBitmap(@NonNull Bitmap srcBitmap, int toWidth, int toHeight) {
        try {
            if (srcBitmap == null || srcBitmap.isRecycled()
                    || toWidth <= 0 || toHeight <= 0
            ) {
                LogUtil.writeLog(TAG, "resize bmp params error.");
                return null;
            }

            int width = srcBitmap.getWidth();
            int height = srcBitmap.getHeight();
            Matrix matrix = new Matrix();
            // Width and height are scaled independently, so the aspect ratio is not kept. Example:
            // 200x100 to 50x50 gives scales 0.25 and 0.5. The true flag below enables filtering.
            float scaleWidth = ((float) toWidth) / width;
            float scaleHeight = ((float) toHeight) / height;
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            return null;
        }
    }

    public static Bitmap getMapAndViewScreenShot(
            final Bitmap mapBitmap,
            final ViewGroup rootView,
            TextureMapView mapView,
            View... screenShotViewArray
    ) {
        // The output has rootView's size. Each piece is drawn at its view's left and top, which
        // are relative to that view's parent, so the layers line up only when the map view and the
        // overlays are direct children of rootView.
        Bitmap bitmapFinal = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapFinal);
        canvas.drawBitmap(mapBitmap, mapView.getLeft(), mapView.getTop(), null);

        for (View v : screenShotViewArray) {
            // Enables the drawing cache so getDrawingCache can return the view's rendered pixels
            // for the canvas.
            v.setDrawingCacheEnabled(true);
            canvas.drawBitmap(v.getDrawingCache(), v.getLeft(), v.getTop(), null);
        }

        return bitmapFinal;
    }

    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        try {
            int h = 0;
            Bitmap bitmap;
            // The loop sums child heights in its update clause, so h is the content height, which
            // can exceed the visible height. RGB_565 below has no alpha channel.
            for (int i = 0; i < scrollView.getChildCount(); h += scrollView.getChildAt(i).getHeight(), i++) {
                // 这里的getHeight()是ScrollView的子控件的实际高度
            }
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
            // 按高度创建位图大小，画布
            final Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return null;
    }

    @Nullable
    public static Bitmap compressImage(Bitmap image, int qualitySize) {
        try {
            // The first compress output is discarded by reset, so only the second pass remains in
            // baos. Quality outside 0..100 throws IllegalArgumentException, which is caught and
            // returns null. The decoded result is a JPEG and has no alpha.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, qualitySize, baos);
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, qualitySize, baos);//按qualitySize%压缩，把压缩后的数据存放到baos中
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
            return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return null;
    }

    public static String saveBitmapToPngFile(Bitmap srcBmp, String filePath) {
        try {
            if (srcBmp == null || filePath == null || filePath.isEmpty()) {
                LogUtil.writeLog(TAG, "sava bmp params error.");
                return null;
            }
            File file = new File(filePath);
            // An existing file is deleted first; if the delete fails, the method returns null
            // without writing anything.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    LogUtil.writeLog(TAG, "cannot delete exist old file." + "(" + filePath + ")");
                    return null;
                }
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 85 has no effect. The path is returned only
            // after flush and close succeed.
            srcBmp.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
            return filePath;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return null;
    }
}
