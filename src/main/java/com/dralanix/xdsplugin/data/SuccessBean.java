/*
 * Result handed to FlUrl.RspResult.response. It holds the PathEnum of the request, the parsed
 * payload as an RspBean subtype, and a message string.
 */
package com.dralanix.xdsplugin.data;

public class SuccessBean {

    private PathEnum pathEnum;

    private RspBean rspBean;
    private String message;

    public PathEnum getPathsEnum() {
        return pathEnum;
    }

    public void setPathsEnum(PathEnum pathEnum) {
        this.pathEnum = pathEnum;
    }


    /**
     * Null for Other and xdsDeleteDevice replies, which RspManager.set returns without a payload.
     */
    public RspBean getDataBean() {
        return rspBean;
    }

    public void setDataBean(RspBean rspBean) {
        this.rspBean = rspBean;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SuccessBean{" +
                "pathEnum=" + pathEnum +
                ", rspBean=" + rspBean +
                ", message='" + message + '\'' +
                '}';
    }
}
