/*
 * Keeps one static map, shared by the whole process, from device id to whether the Xds protocol
 * was agreed. Null or empty ids are ignored on write and read as false. An id never stored also
 * reads false, and any exception from the map is logged and treated as false.
 */
package com.dralanix.xdsplugin.base;

import com.dralanix.xdsplugin.util.LogUtil;

import java.util.HashMap;

public class CachedState {
    private static final String TAG = CachedState.class.getSimpleName() + "_DEBUG";

    private static final HashMap<String, Boolean> xdsProtocolAgreed = new HashMap<>();

    public static void setXdsProtocolAgreed(String deviceId, boolean xdsProtocolAgreed) {
        if (deviceId == null || deviceId.isEmpty())
            return;

        try {
            CachedState.xdsProtocolAgreed.put(deviceId, xdsProtocolAgreed);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    public static boolean getXdsProtocolAgreed(String deviceId) {
        if (deviceId == null || deviceId.isEmpty())
            return false;

        try {
            if (!CachedState.xdsProtocolAgreed.containsKey(deviceId))
                return false;

            Boolean result = CachedState.xdsProtocolAgreed.get(deviceId);
            return (result != null && result);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }
}
