/*
 * Stateless bound service whose only work is handing out a new PluginRemoteControlBinder when
 * bound.
 */
package com.dralanix.xdsplugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.smarthome.plugin.communicate.PluginRemoteControlBinder;

/**
 * Service the SmartHome host binds (and keeps in the foreground) to call into the plugin.
 */
public class PluginRemoteControlService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Android caches the returned binder per intent, so this usually runs once.
        return new PluginRemoteControlBinder();
    }
}
