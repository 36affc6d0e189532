/*
 * Read-only reply holding an int GPS status that starts at 0 and has no setter; toString prints it
 * for logs.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * high frequency result response bean (GPS status)
 */
public class XdsGetFrequentResultRspBean extends RspBean {

    private int gpsStatus;

    public int getGpsStatus() {
        return gpsStatus;
    }

    @Override
    public String toString() {
        return "XdsGetFrequentResultRspBean{gpsStatus=" + gpsStatus + '}';
    }
}
