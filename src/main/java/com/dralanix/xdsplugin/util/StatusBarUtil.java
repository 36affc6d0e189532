package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class StatusBarUtil {
    private static final String TAG = StatusBarUtil.class.getSimpleName() + "_DEBUG";

    // lay the content under a transparent status bar
    public static void transparencyBar(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Log.e(TAG, "exception when transparencyBar.(" + e.toString() + ")");
        }
    }

    // dark status bar icons and text, keeping the flags set before
    public static void StatusBarLightMode(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            Log.e(TAG, "exception when StatusBarLightMode.(" + e.toString() + ")");
        }
    }
}
