/*
 * Serves as the plugin's application object: on creation it stores itself in a static singleton,
 * logs version and config details, and sets the map SDK key when running inside the host app. It
 * asks the host, through a remote-call bridge, for a drawable resource id to use as the
 * notification icon and caches that id in hostNoticeResId. startForegroundServiceBySmartHome
 * depends on that cache. It builds an ongoing notification with that icon and passes it to a host
 * content provider that starts or stops a foreground service. A start request is skipped until
 * reqGetHostNoticeResId has stored a non-negative id.
 */
package com.dralanix.xdsplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.amap.api.maps.MapsInitializer;
import com.dralanix.xdsplugin.act.BaseApplication;
import com.dralanix.xdsplugin.act.CustomNavigateActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import com.qihoo360.replugin.RePlugin;

import org.json.JSONObject;

/**
 * Description:
 *  小迪插件的全局对象实例，主要保存全局的上下文对象，统一管理全局的信息，如系统资源、app信息等等
 */
public class XdsApplication extends BaseApplication {
    /**
     * On Android 8.0 (API 26) and later, the channel with this id is created before each start
     * notification is built.
     */
    private static final String XDS_NTC_CHANNEL_ID = "XDS_NOTIFICATION_HIGH_ID";
    private static final String XDS_NTC_CHANNEL_NAME = "XDS_NOTIFICATION_HIGH";
    /**
     * The same id is sent on start and on stop, so the stop request refers to the notification
     * posted at start.
     */
    private static final int ARGS_XDS_NOTIFICATION_ID = 11101;
    /**
     * These are method names passed to ContentResolver.call on the host provider, not file paths.
     */
    private static final String START_SRV_AGRS = "/call/plugin/startForeground";
    private static final String STOP_SRV_AGRS = "/call/plugin/stopForeground";

    /**
     * Set in onCreate, so get() returns null if called before the application has been created.
     */
    private static XdsApplication instance;
    private static final String TAG = XdsApplication.class.getSimpleName() + "_DEBUG";
    /**
     * Authority of the host's content provider, which is the target of both the start and the stop
     * calls.
     */
    private final Uri authorityUri = Uri.parse("content://com.huawei.smarthome.host.AppHostContentProvider");

    // 用于显示到手机通知栏里面的icon的资源文件Id
    private int hostNoticeResId = -1;

    public static XdsApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate, so get() works for any code that runs after
        // application creation.
        instance = this;
        LogUtil.writeLog(TAG,"xdsPlugin app start.(" + AppInfoUtils.getVersionInfoAsPluginRunning(true) + ")");
        LogUtil.writeLog(TAG,"show globalConfig.(" + GlobalConfig.getDebugInfo() + ")");

        // 运行在智慧空间中作为插件时使用插件key
        if (AppInfoUtils.isRunningAsSmartHomePlugin(this)) {
            LogUtil.writeLog(TAG, "current app run as plugin so init GaoDeMap with plugin key.");
            // The key is set only in the plugin case; when the app runs standalone, no key is set
            // here.
            MapsInitializer.setApiKey("YOUR_GAODE_MAP_API_KEY");
        }
    }

    /**
     * 通过全局对象获取插件自身的字符串资源
     * @param strId 要获取的字符串资源id
     * @return 指定Id的字符串
     */
    public String getResStr(int strId) {
        // Any failure, such as an unknown id, is logged and turned into an empty string, so the
        // notification builders get a blank title instead of an exception.
        try {
            return this.getResources().getString(strId);
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, "exception when get string res.(" + ex.toString() + ")");
            return "";
        }
    }

    /**
     * 请求从宿主获取通知图标的资源id
     */
    public void reqGetHostNoticeResId() {
        // A positive cached id ends further requests; an id of 0 or below lets later calls request
        // again.
        if (hostNoticeResId > 0) {
            LogUtil.writeLog(TAG, "HostNoticeResId get already.(" + hostNoticeResId + ")");
            return;
        }
        // Without a bound host connection, the request is dropped without retry, so it must be
        // called again once the binding exists.
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "try req call getResourceIdFromHost() while smartHome not bind.");
            return;
        }
        try {
            JSONObject reqJO = new JSONObject();
            reqJO.put("functionName", "getResourceIdFromHost"); // 要请求SmartHome调用的函数名
            // 设备标识信息
            reqJO.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJO.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqJO.put("resourceName", "app_logo"); // 要获取的资源名称
            reqJO.put("resourceType", "drawable"); // 要获取的资源类型

            // The id is stored only inside onSuccess, and this method returns nothing to tell the
            // caller whether the id was obtained.
            HostRemoteControlManager.getInstance().call(reqJO.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String logInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "req getResourceIdFromHost onSuccess.(" + logInfo + ")");
                    // For example, an errMsg of "12345" becomes an id of 12345; a non-numeric or
                    // null errMsg throws, is logged, and leaves the field at its previous value.
                    try {
                        // 宿主通过errMsg返回资源ID
                        hostNoticeResId = Integer.parseInt(errMsg);
                    } catch (Exception ex) {
                        LogUtil.writeLog(TAG, "exception when parse HostNoticeResId.(" + ex.toString() + ")");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    // Failure only logs and leaves hostNoticeResId unchanged, so a later call to
                    // reqGetHostNoticeResId will ask again.
                    String logInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG,"req getResourceIdFromHost onFailure.(" + logInfo + ")");
                }
            });
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, "exception when req getResourceIdFromHost.(" + ex.toString() + ")");
        }
    }

    /**
     * 请求smartHome来启动/关闭前台保活服务
     * @param start 是否要启动前台服务
     */
    public void startForegroundServiceBySmartHome(boolean start) {
        // Errors from building the notification and from the host calls, in either branch, are
        // caught and logged here, so callers never see an exception and get no result back.
        try {
            if (start) {
                LogUtil.writeLog(TAG, "xdsPlugin try start foregroundServiceNotice by smartHome.");
                // With the initial -1, nothing is built or sent to the host.
                if (hostNoticeResId < 0) {
                    LogUtil.writeLog(TAG, "no valid hostNoticeResId so ignore foregroundServiceNotice.[\u2605]");
                    return;
                }
                Intent intent = new Intent(this, CustomNavigateActivity.class);
                // NEW_TASK is needed because the activity is started from an application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_IMMUTABLE is required for PendingIntents on recent Android targets; with
                // request code 0 and FLAG_UPDATE_CURRENT, repeated starts update the same
                // PendingIntent instead of creating new ones.
                PendingIntent pIntent = PendingIntent.getActivity(
                        this, 0, intent, PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_UPDATE_CURRENT);
                Notification mNotification;
                // Notification channels exist only from API 26 (O); older devices take the compat
                // branch, where the channel id has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LogUtil.writeLog(TAG, "start foregroundServiceNotice by NotificationChannel.");
                    NotificationChannel xdsChannel =
                            new NotificationChannel(XDS_NTC_CHANNEL_ID,
                                    XDS_NTC_CHANNEL_NAME,
                                    NotificationManager.IMPORTANCE_HIGH); // 使用HIGH 确保弹出标记

                    // 管理器就绪通道
                    NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Must run before the notification is posted on this channel; creating a
                    // channel whose id already exists does not add a duplicate.
                    notManager.createNotificationChannel(xdsChannel);

                    // 准备通知消息
                    Notification.Builder ntcBuilder = new Notification.Builder(this, XDS_NTC_CHANNEL_ID)
                            .setContentTitle(getResStr(R.string.title_xds_product_name_default))
                            .setContentText(getResStr(R.string.navi_is_running_bg_content))
                            .setSmallIcon(hostNoticeResId)
                            .setContentIntent(pIntent)
                            .setOngoing(true);
                    mNotification = ntcBuilder.build();
                } else {
                    LogUtil.writeLog(TAG, "start foregroundServiceNotice by NotificationCompat.");
                    // The compat branch sets no content text, so on older devices the notification
                    // shows only the title.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, XDS_NTC_CHANNEL_ID)
                            .setContentTitle(getResStr(R.string.title_xds_product_name_default))
                            .setSmallIcon(hostNoticeResId)
                            .setContentIntent(pIntent)
                            .setOngoing(true);
                    mNotification = builder.build();
                }

                // The built notification travels as a Parcelable in this Bundle, along with the
                // plugin package and the service class the host should run it for.
                Bundle arg = new Bundle();
                arg.putInt("notificationId", ARGS_XDS_NOTIFICATION_ID);
                arg.putParcelable("notification", mNotification);
                arg.putString("pluginPackageName", "com.dralanix.xdsplugin");
                arg.putString("pluginServiceName", "com.dralanix.xdsplugin.service.PluginRemoteControlService");
                // 获取宿主进程ContentResolver
                ContentResolver contentResolver = RePlugin.getHostContext().getContentResolver();
                // The call goes through the host's resolver rather than the plugin's own; the
                // returned code and message are only logged, never checked.
                Bundle bundle = contentResolver.call(authorityUri, START_SRV_AGRS, null, arg);
                String callInfo = "code=" + bundle.getInt("code") + ",message=" + bundle.getString("message");
                LogUtil.writeLog(TAG, "start foregroundServiceNotice call result.(" + callInfo + ")");
            } else {
                LogUtil.writeLog(TAG, "xdsPlugin try stop foregroundServiceNotice by smartHome.");

                // Stopping sends only the notification id, which matches the id used at start, so
                // the host knows which notification to remove.
                Bundle arg = new Bundle();
                arg.putInt("notificationId", ARGS_XDS_NOTIFICATION_ID);
                Bundle bundle = RePlugin.getHostContext().getContentResolver().call(authorityUri, STOP_SRV_AGRS, null, arg);
                String callInfo = "code=" + bundle.getInt("code") + ",message=" + bundle.getString("message");
                LogUtil.writeLog(TAG, "stop foregroundServiceNotice call result.(" + callInfo + ")");
            }
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, "exception when set notification param to smartHome.(" + ex.toString() + ")");
        }
    }
}
