/*
 * Checks and requests runtime permissions for storage, foreground location and background
 * location, and checks the package-query permission. The isNo* methods return true when a
 * permission is missing, and they build on selfPermissionGranted, which reports every permission
 * as granted below API 23. The request* methods call ActivityCompat.requestPermissions with the
 * REQUEST_CODE_* constants, so results arrive in the Activity's onRequestPermissionsResult, where
 * callers match those codes. Background location is requested only after foreground location is
 * held.
 */
package com.dralanix.xdsplugin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil {
    //——— request code ———
    //存储权限返回码
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 1000;
    //定位权限返回码
    public static final int REQUEST_CODE_LOCATION = 1001;
    //后台定位权限返回码
    public static final int REQUEST_CODE_LOCATION_BACKGROUND = 1002;
    //——— request code ———

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Index 0 is coarse and index 1 is fine location. isNoLocationPermission relies on this order.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };

    public static boolean isNoExternStoragePermission(Context context){
        // Only index 1, the write permission, is checked, so holding read alone still reports no
        // storage permission.
        return !PermissionUtil.selfPermissionGranted(context, PermissionUtil.PERMISSIONS_STORAGE[1]);
    }

    public static void requestStoragePermissions(Activity context){
        // Below API 23 nothing is requested, because permissions are granted at install time
        // there.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && isNoExternStoragePermission(context)){
            ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE);
        }
    }

    //粗略与精确定位权限均未授予时才视为无定位权限
    public static boolean isNoLocationPermission(Context context){
        // A null context counts as missing permission. Example: with coarse granted and fine
        // denied, the method returns false, because the fine check runs only when coarse is
        // denied.
        if(context == null){
            return true;
        }
        boolean noLocationPermission;
        noLocationPermission = !PermissionUtil.selfPermissionGranted(context, PermissionUtil.PERMISSIONS_LOCATION[0]);
        if(noLocationPermission){
            noLocationPermission = !PermissionUtil.selfPermissionGranted(context, PermissionUtil.PERMISSIONS_LOCATION[1]);
        }
        return noLocationPermission;
    }

    public static void requestLocationPermissions(Activity context){
        // Requests without first checking, unlike the storage and background variants.
        ActivityCompat.requestPermissions(context, PERMISSIONS_LOCATION, REQUEST_CODE_LOCATION);
    }

    //是否后台定位权限
    public static boolean isNoBackgroundLocationPermission(Context context){
        if(context == null){
            return true;
        }
        // Without foreground location, background permission is reported missing at any API level.
        if(isNoLocationPermission(context)){
            return true;
        }
        boolean noLocationPermission = false;
        // Below API 29 the result stays false once foreground location is held, because no
        // separate background permission is checked there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            noLocationPermission = !PermissionUtil.selfPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return noLocationPermission;
    }

    public static void requestBackgroundLocationPermissions(Activity context){
        boolean isNoLpPerm = isNoLocationPermission(context);
        // Requests only on API 29 and above, only while foreground location is held, and only if
        // background location is still missing.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !isNoLpPerm && isNoBackgroundLocationPermission(context)){
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_LOCATION_BACKGROUND);
        }
    }

    /**
     * On API 23 and above, the path depends on the app's targetSdkVersion: targets of 23 or higher
     * use Context.checkSelfPermission, and older targets go through PermissionChecker, which also
     * reflects app-op denials.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    public static boolean isQueryPackagePermissionFail(Activity activity){
        // True means QUERY_ALL_PACKAGES is not granted on API 30 or above, where package
        // visibility limits lookups such as getPackageInfo. Earlier API levels always return
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            String permissionQuery = "android.permission.QUERY_ALL_PACKAGES";
            return ActivityCompat.checkSelfPermission(activity, permissionQuery) != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
