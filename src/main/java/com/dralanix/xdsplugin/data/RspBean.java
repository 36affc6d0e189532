/*
 * Common base type for parsed payloads held by SuccessBean.
 */
package com.dralanix.xdsplugin.data;

public class RspBean {
    @Override
    public String toString() {
        return "RspBean{}";
    }
}
