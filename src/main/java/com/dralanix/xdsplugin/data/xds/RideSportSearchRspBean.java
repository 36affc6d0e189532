/*
 * Response bean wrapping a list of RideRecordRspBean. The list is null until setRideRecordList
 * runs, and the setter stores the given reference.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

import java.util.List;

/**
 * ride sport search rsp bean
 *
 */
public class RideSportSearchRspBean extends RspBean {

    private List<RideRecordRspBean> rideRecordList;

    public List<RideRecordRspBean> getRideRecordList() {
        return rideRecordList;
    }

    public void setRideRecordList(List<RideRecordRspBean> rideRecordList) {
        this.rideRecordList = rideRecordList;
    }
}
