/*
 * Holds two read-only strings, status and url, with no setters and no checks.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * GaoDe map privacy response bean; status "0" = show the dialog of url
 */
public class XdsMapPrivacyRspBean extends RspBean {

    private String status;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
