package com.dralanix.xdsplugin.data;

/**
 * Describes one failed request: its PathEnum, a message and a result string. The path accessors
 * are named getPathsEnum and setPathsEnum, and result has only a setter, so it is read back only
 * through toString.
 */
public class FailureBean {

    private PathEnum pathEnum;

    private String message;

    private String result;

    public PathEnum getPathsEnum() {
        return pathEnum;
    }

    public void setPathsEnum(PathEnum pathEnum) {
        this.pathEnum = pathEnum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "FailureBean{" +
                "pathEnum=" + pathEnum +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
