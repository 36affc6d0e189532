/*
 * Builds the notification shown while a background location service runs, using the application
 * context from XdsApplication.get(). On O and later it caches the NotificationManager and creates
 * one high-importance channel, keyed by the package name, only on the first call; a static flag
 * records that. The title comes from the app label via getAppName and the text from a string
 * resource. getAppName returns "" on any failure.
 */
package com.dralanix.xdsplugin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;

/**
 * 后台定位服务工具类
 */
public class ForegroundUtil {

    /**
     * 用来显示服务运行状态的 Notification ID
     */
    public static final int NOTIFY_ID = 1988;

    private final static String TAG = ForegroundUtil.class.getSimpleName() + "_DEBUG";
    /**
     * The channel-created flag lives per process and is not synchronized; it resets only when the
     * process restarts.
     */
    private static boolean isCreatedChannel = false;
    private static final String NOTIFICATION_CHANNEL_NAME = "AMapBackgroundLocation";
    /**
     * Cached on first use by buildNotification and reused afterwards.
     */
    private static NotificationManager notificationManager = null;

    /**
     * 构建用于显示后台定位服务用的 Notification
     */
    public static Notification buildNotification() {

        Notification.Builder builder;
        Context context = XdsApplication.get();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel ID is the package name, so this channel is separate from the one
            // XdsForeKeepService creates.
            String channelId = context.getPackageName();
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (!isCreatedChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
                );
                // 是否开启指示灯
                notificationChannel.enableLights(true);
                // 指示灯颜色
                notificationChannel.setLightColor(Color.BLUE);
                // 是否在桌面图标上显示角标
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);

                isCreatedChannel = true;
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        String foregroundContent = XdsApplication.get().getString(R.string.navi_is_running_bg_content);
        // setWhen stamps the notification with the time it is built, not the time the service
        // started.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getAppName(context))
                .setContentText(foregroundContent)
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    public static String getAppName(Context context) {
        int resId;
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0
            );
            // labelRes is 0 when the manifest label is a literal string; getString(0) then throws
            // Resources.NotFoundException, and the method returns "".
            resId = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(resId);
        } catch (Throwable e) {
            appName = "";
            LogUtil.writeLog(TAG, e.toString());
        }
        return appName;
    }
}
