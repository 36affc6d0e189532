/*
 * Base activity giving subclasses one-call helpers that check or request storage, camera or
 * location permissions through EasyPermissions and report the outcome to a listener. Each helper
 * stores its listener in its own field and calls MyGranted at once when the permissions are
 * already held; otherwise it requests them with a rationale and a request code. The system result
 * is forwarded to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied, where
 * the request code picks the stored listener. isLocationEnabled separately reports whether device
 * location is switched on.
 */
package com.dralanix.xdsplugin.act;

import android.Manifest;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dralanix.xdsplugin.R;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsActivity extends PluginActivity implements EasyPermissions.PermissionCallbacks {
    private final static String TAG = PermissionsActivity.class.getSimpleName() + "_DEBUG";

    /**
     * One listener per kind, so requests of different kinds reach their own callers; a new request
     * of the same kind replaces the earlier listener.
     */
    private PermissionsActivity.PermissionsListener mLocationListener;
    private PermissionsActivity.PermissionsListener mCameraListener;
    private PermissionsActivity.PermissionsListener mStorageListener;
    /**
     * Callers receive the request code of the finished request: 1 for location, 2 for camera, 3
     * for storage.
     */
    public interface PermissionsListener{
        void MyGranted(int requestCode);
        void MyDenied(int requestCode);
    }

    //获取存储权限
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * These codes must stay distinct because the result callbacks route to listeners by code
     * alone.
     */
    private final int RC_LOCATION = 1;
    private final int RC_CAMERA = 2;
    private final int RC_STORAGE = 3;
    //获取权限
    public void Permission_STORAGE(PermissionsActivity.PermissionsListener listener) {
        mStorageListener = listener;
        // When already held the listener is called synchronously and no dialog appears.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {// Already have permission, do the thing
            mStorageListener.MyGranted(RC_STORAGE);
        }
        else { // Do not have permissions, request them now
            // Otherwise EasyPermissions shows the rationale as needed and asks; the outcome
            // arrives later through the callbacks below.
            EasyPermissions.requestPermissions(this,getResources().getString(R.string.tip_pms_enable_storage),
                    RC_STORAGE, PERMISSIONS_STORAGE);
        }
    }

    //获取相机权限
    public void Permission_CAMERA(PermissionsActivity.PermissionsListener listener) {
        String[] perms = {Manifest.permission.CAMERA};
        mCameraListener = listener;
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            mCameraListener.MyGranted(RC_CAMERA);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,getResources().getString(R.string.tip_pms_enable_camera),
                    RC_CAMERA, perms);
        }
    }

    //获取位置权限
    public void Permission_LOCATION(PermissionsActivity.PermissionsListener listener) {
        // Both location permissions are requested together; hasPermissions is true only when every
        // one in the array is granted.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        mLocationListener = listener;
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            mLocationListener.MyGranted(RC_LOCATION);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,getResources().getString(R.string.tip_pms_enable_location),
                    RC_LOCATION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions splits the results into granted and denied lists and calls this
        // activity's callbacks with them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A request code whose listener is unset is ignored here. When only part of a set is
        // granted, EasyPermissions reports both lists, so one request can reach MyGranted and
        // MyDenied.
        if (requestCode == RC_LOCATION && mLocationListener!=null) {
            mLocationListener.MyGranted(RC_LOCATION);
        } else if (requestCode == RC_CAMERA && mCameraListener!=null) {
            mCameraListener.MyGranted(RC_CAMERA);
        } else if (requestCode == RC_STORAGE && mStorageListener!=null) {
            mStorageListener.MyGranted(RC_STORAGE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Logs the request code and how many permissions were denied.
        Log.e(TAG, "user denied permission " + requestCode + ":" + perms.size());
        if (requestCode == RC_LOCATION) {
            // The listener hears about the denial before any settings dialog is shown.
            mLocationListener.MyDenied(RC_LOCATION);
            // When a permission is marked never-ask-again, a dialog offering the app settings
            // screen is shown, tagged with the same request code.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(getResources().getString(R.string.tip_pms_enable_location))
                        .setTitle(getResources().getString(R.string.pms_setting))
                        .setPositiveButton(getResources().getString(R.string.btn_setting))
                        .setNegativeButton(getResources().getString(R.string.btn_cancel))
                        .setRequestCode(RC_LOCATION)
                        .build()
                        .show();
            }
        } else if (requestCode == RC_CAMERA) {
            mCameraListener.MyDenied(RC_CAMERA);
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(getResources().getString(R.string.tip_pms_enable_camera))
                        .setTitle(getResources().getString(R.string.pms_setting))
                        .setPositiveButton(getResources().getString(R.string.btn_setting))
                        .setNegativeButton(getResources().getString(R.string.btn_cancel))
                        .setRequestCode(RC_CAMERA)
                        .build()
                        .show();
            }
        } else if (requestCode == RC_STORAGE) {
            mStorageListener.MyDenied(RC_STORAGE);
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(getResources().getString(R.string.tip_pms_enable_storage))
                        .setTitle(getResources().getString(R.string.pms_setting))
                        .setPositiveButton(getResources().getString(R.string.btn_setting))
                        .setNegativeButton(getResources().getString(R.string.btn_cancel))
                        .setRequestCode(RC_STORAGE)
                        .build()
                        .show();
            }
        }
    }


    /**
     * Get the System GPS Settings, API conpatible
     *
     * @return true available,false unavailable
     */
    public boolean isLocationEnabled() {

        // From API 19 the LOCATION_MODE setting decides; any mode other than off counts as
        // enabled, and a missing setting counts as disabled.
        if (android.os.Build.VERSION.SDK_INT >= 19) {

            try {
                return Settings.Secure.getInt(getContentResolver(),
                        Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Older versions store a comma list of allowed providers, so a non-empty string means
            // at least one provider is on.
            String locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }




}
