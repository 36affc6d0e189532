/*
 * Launches system settings screens: this app's details page, either plainly or for a result, and
 * the Bluetooth settings activity addressed by an explicit class name.
 */
package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SystemUtil {
    private static final String TAG = SystemUtil.class.getSimpleName() + "_DEBUG";

    // requestCode -1 starts the page without waiting for a result
    public static void goAppDetailSettingPage(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // Any other value goes to startActivityForResult, and the answer comes back in the
            // activity's onActivityResult under that code.
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when goAppDetailSettingPage.(" + e.toString() + ")");
        }
    }

    // the caller catches a missing settings page
    public static void goBluetoothSettingByClassName(Activity activity) {
        Intent intent = new Intent();
        // The class name is fixed, so a settings app without that activity makes startActivity
        // throw ActivityNotFoundException, which nothing here catches.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$BluetoothSettingsActivity");
        activity.startActivity(intent);
    }
}
