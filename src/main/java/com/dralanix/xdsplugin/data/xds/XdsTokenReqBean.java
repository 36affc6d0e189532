/*
 * Token request whose path is fixed to xdsGetToken. It extends XdsReqBean directly, so it carries
 * the two key values set here and no token or device ids.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * token request bean
 */
public class XdsTokenReqBean extends XdsReqBean {

    private String apiKey;
    private String keySecret;

    public XdsTokenReqBean() {
        super(PathEnum.xdsGetToken);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setKeySecret(String keySecret) {
        this.keySecret = keySecret;
    }
}
