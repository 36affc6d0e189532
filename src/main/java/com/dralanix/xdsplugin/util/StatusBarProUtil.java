/*
 * Sets an Activity's status bar colour and icon style through system UI visibility flags, and logs
 * any exception from the window calls instead of passing it on.
 */
package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class StatusBarProUtil {
    private static final String TAG = StatusBarProUtil.class.getSimpleName() + "_DEBUG";

    //style, true, 背景为白色，黑色字体
    public static void changeStyle(Activity activity, int barColor, boolean style) {
        changeStyle(activity, barColor, style, false);
    }

    public static void changeStyle(Activity activity, int barColor, boolean style, boolean isFull) {
        // LAYOUT_STABLE is always set, and LIGHT_STATUS_BAR (dark icons) is added only when style
        // is true. LAYOUT_FULLSCREEN is OR-ed in when isFull is set, so content can draw under the
        // status bar.
        int option = style ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        try {
            if (isFull) {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
            activity.getWindow().setStatusBarColor(barColor);
        } catch (Exception e) {
            Log.e(TAG, "exception when changeStyle.(" + e.toString() + ")");
        }
    }
}
