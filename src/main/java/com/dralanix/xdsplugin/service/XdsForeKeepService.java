/*
 * Keeps the process in the foreground by posting a high-importance notification whose text comes
 * from the start intent, but only when the package name marks a standalone run; as a plugin it
 * just logs. Each onStartCommand reads the TAG_NOTIFICATION_CNT extra, defaulting to empty, and
 * hands it to setOrUpdateNotification, which rebuilds the notification and calls startForeground
 * with the same ID, so a repeated start replaces the text instead of adding a notification. Bound
 * clients reach this instance through LocalBinder. The Handler shows toasts on the thread that
 * constructed the service, and onDestroy clears its queue.
 */
package com.dralanix.xdsplugin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

public class XdsForeKeepService extends Service {

    private static final String TAG = XdsForeKeepService.class.getSimpleName() + "_DEBUG";

    /**
     * Every startForeground call uses this ID, so each update replaces the previous notification.
     * It has the same value as ForegroundUtil.NOTIFY_ID.
     */
    public static final int NOTIFICATION_ID = 1988;
    /**
     * Intent extra key for the notification text; a missing extra becomes an empty string.
     */
    public static final String TAG_NOTIFICATION_CNT = "tag_notification_cnt";
    private static final String NTC_CHANNEL_HIGH_ID = "ID_XDS_NOTIFICATION_HIGH";
    private static final String NTC_CHANNEL_HIGH_NAME = "XDS_NOTIFICATION_HIGH";
    /**
     * Message what code for a short toast; msg.obj must be a String, or the cast in the handler
     * throws ClassCastException.
     */
    public static final int MSG_SHOW_SHORT_TOAST = 1000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * The callback returns true for every message, so nothing else handles it; only
     * MSG_SHOW_SHORT_TOAST produces output.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_SHOW_SHORT_TOAST) {
            Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
        return true;
    });

    /**
     * getService is package-private, so only code in this package can turn the binder from onBind
     * into the service instance.
     */
    public class LocalBinder extends Binder {
        XdsForeKeepService getService() {
            return XdsForeKeepService.this;
        }
    }

    /**
     * Synchronized, so channel creation and startForeground from concurrent callers do not
     * interleave. Any exception is logged and swallowed, which leaves the service without a
     * foreground notification for that call.
     */
    private synchronized void setOrUpdateNotification(String notificationMsg) {
        LogUtil.writeLog(TAG, "setOrUpdateNotification()");
        try {
            final Notification ntc;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                    NTC_CHANNEL_HIGH_ID, NTC_CHANNEL_HIGH_NAME, NotificationManager.IMPORTANCE_HIGH
                );
                // The channel is created on every update. The platform accepts repeated creation
                // with the same ID, so no flag is kept here, unlike in ForegroundUtil.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);

                // The title is empty, so the content text carries the whole message.
                ntc = new Notification.Builder(this, NTC_CHANNEL_HIGH_ID)
                        .setContentTitle("")
                        .setContentText(notificationMsg)
                        .setSmallIcon(R.mipmap.ic_laun)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_laun))
                        .build();
                startForeground(NOTIFICATION_ID, ntc);
                LogUtil.writeLog(TAG, "update notification by notification channel.");
            } else {
                ntc = new Notification.Builder(this)
                        .setContentTitle("")
                        .setContentText(notificationMsg)
                        .setSmallIcon(R.mipmap.ic_laun)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_laun))
                        .build();
                startForeground(NOTIFICATION_ID, ntc);
                LogUtil.writeLog(TAG, "update notification by notification builder.");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when update notification." + e.toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.writeLog(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // With the default sticky return below, a restart by the system can deliver a null
            // intent. This line then throws NullPointerException, the catch logs it, and no
            // notification is posted.
            String notificationMsg = intent.getStringExtra(TAG_NOTIFICATION_CNT);
            if (notificationMsg == null) {
                notificationMsg = "";
                LogUtil.writeLog(TAG, "get string extra from tag is null.");
            }

            // True when running inside another package. In that case no foreground notification is
            // posted, and the message is only logged.
            if (AppInfoUtils.isRunningAsSmartHomePlugin(this)) {
                LogUtil.writeLog(TAG, "app state info updated." + "(" + notificationMsg + ")");
            } else {
                setOrUpdateNotification(notificationMsg);
                LogUtil.writeLog(TAG, "try update notification." + "(" + notificationMsg + ")");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        // The inherited return value is START_STICKY on current targets, which is why a null
        // intent can reach the code above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.writeLog(TAG, "onBind()");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.writeLog(TAG, "onUnbind()");
        // Returning false means onRebind is never called when clients bind again.
        return false;
    }

    @Override
    public void onDestroy() {
        LogUtil.writeLog(TAG, "onDestroy().");
        // Drops pending toast messages so none runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
