/*
 * Response bean holding one locationSwitch string, which defaults to "0".
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * xds精灵(探索精灵)站点分享响应bean
 *
 */
public class XdsSiteShareRspBean extends RspBean{

    private String locationSwitch = "0";

    public String getLocationSwitch() {
        return locationSwitch;
    }

    public void setLocationSwitch(String locationSwitch) {
        // Null maps to an empty string rather than back to "0", so after setLocationSwitch(null)
        // the getter returns "".
        this.locationSwitch = locationSwitch==null?"":locationSwitch;
    }

    @Override
    public String toString() {
        return "XdsSiteShareReqBean{" +
                "locationSwitch='" + locationSwitch + '\'' +
                '}';
    }
}
