/*
 * Reports the display size in pixels as a Size, in three ways: from the resource display metrics
 * of any Context, from the activity's default display metrics, and from the real metrics, which
 * include system decoration areas. Each method starts with 0x0 and returns it unchanged if the
 * query throws, so a zero width marks failure.
 */
package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

import androidx.annotation.NonNull;

public class DeviceInfoUtil {

    private final static String TAG = DeviceInfoUtil.class.getSimpleName() + "_DEBUG";

    public static Size getScreenSize(@NonNull Context context) {
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            // Resource metrics follow the app's current configuration, so they can exclude system
            // bars and change with orientation.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return new Size(screenWidth, screenHeight);
    }

    public static Size getScreenSize(@NonNull Activity activity) {
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // getDefaultDisplay().getMetrics gives the area available to the app window, which can
            // be smaller than the physical display.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return new Size(screenWidth, screenHeight);
    }

    public static Size getDeviceScreenRealSize(@NonNull Activity activity) {
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the status and navigation bar areas, so this height can be
            // larger than the one from getScreenSize(activity).
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return new Size(screenWidth, screenHeight);
    }
}
