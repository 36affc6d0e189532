/*
 * Read-only reply with the privacy page url and its version. Callers must tell null apart from "",
 * because the two mean different things.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

/**
 * plugin privacy response bean; url null = error, "" = no dialog, else show it
 */
public class XdsPrivacyRspBean extends RspBean {

    private String url;
    private String privacyVersion;

    public String getUrl() {
        return url;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    @Override
    public String toString() {
        return "XdsPrivacyRspBean{" +
                "url='" + url + '\'' +
                ", privacyVersion='" + privacyVersion + '\'' +
                '}';
    }
}
