/*
 * Request bean holding one contact string and passing PathEnum.xdsRemoveContact to its parent;
 * apart from that constant it matches AddContactReqBean.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * remove contact request bean
 *
 */
public class RmvContactReqBean extends XdsMainReqBean {

    private String contact;

    public RmvContactReqBean() {
        super(PathEnum.xdsRemoveContact);
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
