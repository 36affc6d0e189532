/*
 * Request bean holding one contact string; its constructor hands the parent
 * PathEnum.xdsAddContact, which XdsReqBean.getPath maps to the addContact URL.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

public class AddContactReqBean extends XdsMainReqBean {

    private String contact;

    public AddContactReqBean() {
        super(PathEnum.xdsAddContact);
    }


    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
