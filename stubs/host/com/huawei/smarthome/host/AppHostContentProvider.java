// Stand-in for the SmartHome host's content provider (test side); not the real host.
// "/call/plugin/startForeground" shows the plug-in's notification for its service and
// "/call/plugin/stopForeground" removes it; the answer Bundle carries "code" (0 = done) and "message".
package com.huawei.smarthome.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class AppHostContentProvider extends ContentProvider {

    private int foregroundId = -1;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        NotificationManager manager = getContext().getSystemService(NotificationManager.class);
        int id = extras == null ? -1 : extras.getInt("notificationId", -1);
        int code = -1;
        String message;
        if ("/call/plugin/startForeground".equals(method)) {
            Notification notification = extras == null ? null : extras.getParcelable("notification");
            String service = extras == null ? null : extras.getString("pluginServiceName");
            if (notification == null || service == null) {
                message = "notification or pluginServiceName missing";
            } else {
                manager.notify(id, notification);
                foregroundId = id;
                HostStandIn.get().foregroundService = service;
                code = 0;
                message = "foreground started";
            }
        } else if ("/call/plugin/stopForeground".equals(method)) {
            if (id != foregroundId) {
                message = "no foreground notice " + id;
            } else {
                manager.cancel(id);
                foregroundId = -1;
                HostStandIn.get().foregroundService = null;
                code = 0;
                message = "foreground stopped";
            }
        } else {
            message = "unknown method " + method;
        }
        Bundle answer = new Bundle();
        answer.putInt("code", code);
        answer.putString("message", message);
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
