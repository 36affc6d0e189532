/*
 * Base request object tagged with the PathEnum that decides how its response is parsed.
 */
package com.dralanix.xdsplugin.data;

public class ReqBean {
    /**
     * Transient, so Gson leaves this tag out when serializing a request.
     */
    private transient PathEnum pathEnum;

    public ReqBean(PathEnum pathEnum){
        this.pathEnum=pathEnum;
    }

    public PathEnum getPathEnum() {
        return pathEnum;
    }

    public void setPathEnum(PathEnum pathEnum) {
        this.pathEnum = pathEnum;
    }

    @Override
    public String toString() {
        return "ReqBean{" +
                "pathEnum=" + pathEnum +
                '}';
    }

    public String getPath(){
        return "";
    }
}
