/*
 * Read-only reply whose id is a long with no setter.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * remove ride record response bean: id of the removed record
 */
public class RmvRideRecordRspBean extends RspBean {

    private long id;

    public long getId() {
        return id;
    }
}
