/*
 * Static helpers that query the package manager and resource configuration for install state,
 * manifest meta-data, version, locale and night mode. Each wraps its query in try/catch, logs
 * through LogUtil and returns a fallback (false, null, 0, "" or, for the locale check, true)
 * instead of throwing. isRunningAsSmartHomePlugin tells a standalone run from a hosted run by
 * package name. The *AsPluginRunning methods return fixed values without asking the package
 * manager.
 */
package com.dralanix.xdsplugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.Locale;

public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName() + "_DEBUG";

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException; the catch
     * turns that into false. Null or empty names return false without a query.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
            return false;
        }
    }

    private static String getManifestInfo(@NonNull Context context, String key) {
        try {
            String channelKey = null;
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // metaData is null when the manifest has no meta-data entries; the resulting
                // NullPointerException is caught, and the method returns null.
                channelKey = appInfo.metaData.getString(key);
            }
            return channelKey;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when get manifest info." + "(" + e.toString() + ")");
        }
        return null;
    }

    public static boolean isRunningAsSmartHomePlugin(Context context) {
        // Any package name other than this literal counts as plugin mode, because the context
        // reports the package the code is loaded into.
        return !"com.dralanix.xdsplugin".equals(context.getPackageName());
    }

    /**
     * @return plugin version code
     */
    public static int getVersionCodeAsPluginRunning() {
        return 10329;
    }

    /**
     * @return plugin version name
     */
    public static String getVersionNameAsPluginRunning() {
        return "1.3.29";
    }

    /**
     * Example: true gives "version name 1.3.29 code 10329"; false gives "1.3.29 (10329)".
     */
    public static String getVersionInfoAsPluginRunning(boolean versionMonitor) {
        String version = "";
        try {
            if (versionMonitor) {
                version = "version name " + getVersionNameAsPluginRunning() + " code " + getVersionCodeAsPluginRunning();
            } else {
                version = getVersionNameAsPluginRunning() + " (" + getVersionCodeAsPluginRunning() + ")";
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception in get version info:" + e.toString());
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field; 0 is returned if the lookup fails.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none, so callers may receive null as
            // well as "".
            version = packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return version;
    }

    public static String getAppProcessInfoForDebug(@NonNull Context context) {
        String appProcessInfo = "";
        try {
            // The text after "processName=" is the ApplicationInfo's toString, and "threadId="
            // follows it with no separator.
            appProcessInfo = appProcessInfo + "processName=" + context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            appProcessInfo = appProcessInfo + "threadId=" + Thread.currentThread().getId();
        } catch (Exception e) {
            appProcessInfo = "";
        }
        return appProcessInfo;
    }

    /**
     * 判断当前环境是否是中文环境（简体中文、繁体中文、新疆维吾尔文、藏文）<br/>
     * @param context current context
     * @return 返回True, 表明当前系统偏向性为中文环境
     */
    public static boolean isChineseEnvironment(Context context) {
        try {
            // Only the first locale, the user's top preference, is checked. LocaleList needs API
            // 24.
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            Locale locale = localeList.get(0);
            String language = locale.getLanguage();
            String detailInfor = locale.toString();

            LogUtil.writeLog(TAG, "context environment:locale=" + detailInfor + ",language=" + language);

            // Only the language code is tested. Example: locale zh_TW has language "zh", so the
            // result is true. Any failure returns true, so Chinese is the fallback.
            return  language.startsWith("zh")
                    || language.startsWith("ug")
                    || language.startsWith("bo");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            return true;
        }
    }

    public static boolean isSystemDarkMode(@NonNull Context context) {
        try {
            // The mask keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
            // both give false.
            int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return mode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when check system ui mode." + "(" + e.toString() + ")");
        }
        return false;
    }
}
