/*
 * Read-only reply on the 4G card with its expiry state and card status, both kept as strings.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * 4G card status response bean; expiredStatus "1" = about to expire, "2" = expired
 */
public class XdsNetworkStatusRspBean extends RspBean {

    private String expiredStatus;
    private String cardStatus;

    public String getExpiredStatus() {
        return expiredStatus;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    /**
     * A shorter log form that leaves out cardStatus, while toString prints both fields.
     */
    public String toStringSimple() {
        return "XdsNetworkStatusRspBean{expiredStatus='" + expiredStatus + "'}";
    }

    @Override
    public String toString() {
        return "XdsNetworkStatusRspBean{" +
                "expiredStatus='" + expiredStatus + '\'' +
                ", cardStatus='" + cardStatus + '\'' +
                '}';
    }
}
