/*
 * Request to replace one contact with another. The constructor fixes its path to xdsModifyContact,
 * and the token and device ids come from XdsMainReqBean.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * modify contact request bean: contact is replaced by newContact
 */
public class MdfContactReqBean extends XdsMainReqBean {

    private String contact;
    private String newContact;

    public MdfContactReqBean() {
        super(PathEnum.xdsModifyContact);
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setNewContact(String newContact) {
        this.newContact = newContact;
    }
}
