/*
 * Read-only reply with a token string and its expiry as a long, neither with a setter.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * token response bean
 */
public class XdsTokenRspBean extends RspBean {

    private String token;
    private long expiredTime;

    public String getToken() {
        return token;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
