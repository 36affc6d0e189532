/*
 * Two status-bar helpers for an Activity: one hands the transparent style to StatusBarProUtil, the
 * other ORs the light-status-bar flag into the decor view's current flags. Failures are logged
 * through LogUtil, never thrown to the caller.
 */
package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtil {
    private static final String TAG = StatusBarUtil.class.getSimpleName() + "_DEBUG";

    // lay the content under a transparent status bar
    public static void transparencyBar(Activity activity) {
        StatusBarProUtil.changeStyle(activity, Color.TRANSPARENT, false, true);
    }

    // dark status bar icons and text, keeping the flags set before
    public static void StatusBarLightMode(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR has an effect from API 23 on; OR-ing keeps any
            // fullscreen or layout flags already set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when StatusBarLightMode.(" + e.toString() + ")");
        }
    }
}
