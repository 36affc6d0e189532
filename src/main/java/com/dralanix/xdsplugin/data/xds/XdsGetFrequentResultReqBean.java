/*
 * Request bean that carries a message-type string under PathEnum.xdsGetFrequentResult;
 * MSG_TYPE_GPS_STATUS is the only type value declared here.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * xds精灵(探索精灵)获取高频结果请求bean
 *
 */
public class XdsGetFrequentResultReqBean extends XdsMainReqBean {

    public final static String MSG_TYPE_GPS_STATUS = "1";//信息类型：1=GPS定位状态

    private String msgType = "";

    public XdsGetFrequentResultReqBean(){
        super(PathEnum.xdsGetFrequentResult);
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        // Null becomes an empty string, so msgType is never null and toString never prints
        // msgType='null'.
        this.msgType = msgType==null?"":msgType;
    }

    @Override
    public String toString() {
        return "XdsGetFrequentResultReqBean{" +
                "msgType='" + msgType + '\'' +
                '}';
    }
}
