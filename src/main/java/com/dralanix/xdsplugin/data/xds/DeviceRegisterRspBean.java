/*
 * Read-only reply to device registration carrying the location switch and a unionId, and toString
 * prints both for logging.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * device register response bean; locationSwitch "1" = car position sharing on
 */
public class DeviceRegisterRspBean extends RspBean {

    /**
     * Kept as a string, so callers compare it with "1" instead of testing a boolean.
     */
    private String locationSwitch;
    private String unionId;

    public String getLocationSwitch() {
        return locationSwitch;
    }

    public String getUnionId() {
        return unionId;
    }

    @Override
    public String toString() {
        return "DeviceRegisterRspBean{" +
                "locationSwitch='" + locationSwitch + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
