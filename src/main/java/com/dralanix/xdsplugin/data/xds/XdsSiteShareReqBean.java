/*
 * Request bean that sends a locationSwitch string and a unionId under PathEnum.xdsSiteShare.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * xds精灵(探索精灵)站点分享请求bean
 *
 */
public class XdsSiteShareReqBean extends XdsMainReqBean {

    /**
     * Starts as "0", but setLocationSwitch(null) stores an empty string rather than this default.
     */
    private String locationSwitch = "0";
    private String unionId = "";

    public XdsSiteShareReqBean(){
        super(PathEnum.xdsSiteShare);
    }

    public String getLocationSwitch() {
        return locationSwitch;
    }

    public void setLocationSwitch(String locationSwitch) {
        this.locationSwitch = locationSwitch==null?"":locationSwitch;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * Unlike setLocationSwitch, this setter has no null guard, so the empty-string default can be
     * replaced with null.
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String toString() {
        return "XdsSiteShareReqBean{" +
                "locationSwitch='" + locationSwitch + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
