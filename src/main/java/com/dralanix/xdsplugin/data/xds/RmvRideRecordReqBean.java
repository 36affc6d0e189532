/*
 * Request bean that names one ride record by a long rideStatiId and passes
 * PathEnum.xdsRideSportRemove to its parent.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * remove ride records request bean
 *
 */
public class RmvRideRecordReqBean extends XdsMainReqBean {

    /**
     * Defaults to 0 when never set.
     */
    private long rideStatiId;

    public RmvRideRecordReqBean() {
        super(PathEnum.xdsRideSportRemove);
    }

    public long getRideStatiId() {
        return rideStatiId;
    }

    public void setRideStatiId(long rideStatiId) {
        this.rideStatiId = rideStatiId;
    }
}
