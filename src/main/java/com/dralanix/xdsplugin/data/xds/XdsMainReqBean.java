/*
 * Adds the token and device ids to every request built on it, and subclasses pass their PathEnum
 * up. The three values have setters only, so a request carries whatever was set, or null.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * XDS request carrying the token and the device ids (deviceId = device SN, hwDeviceId = HiLink deviceId).
 */
public class XdsMainReqBean extends XdsReqBean {

    private String token;
    private String deviceId;
    private String hwDeviceId;

    public XdsMainReqBean(PathEnum pathEnum) {
        super(pathEnum);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHwDeviceId(String hwDeviceId) {
        this.hwDeviceId = hwDeviceId;
    }
}
