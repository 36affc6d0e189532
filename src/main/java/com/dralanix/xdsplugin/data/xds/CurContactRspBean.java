/*
 * Read-only reply holding the first and second contact; it has no setters, so its values are only
 * read here.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * current contacts after add/modify/remove
 */
public class CurContactRspBean extends RspBean {

    private String contactFirst;
    private String contactSecond;

    public String getContactFirst() {
        return contactFirst;
    }

    public String getContactSecond() {
        return contactSecond;
    }
}
