/*
 * Request bean for PathEnum.xdsPluginPrivacy with the same fields as XdsMapPrivacyReqBean plus a
 * privacyVersion string, all set through unchecked setters.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * xds精灵(探索精灵)隐私请求bean
 *
 */
public class XdsPrivacyReqBean extends XdsMainReqBean {

    private int privacyType;
    /**
     * privacyVersion and unionId start as null, and privacyType starts at 0.
     */
    private String privacyVersion;
    private String unionId;

    public XdsPrivacyReqBean() {
        super(PathEnum.xdsPluginPrivacy);
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String toString() {
        // Prints privacyType bare and both strings quoted, e.g. privacyType=0,
        // privacyVersion='null' for a bean that was never filled.
        return "XdsPrivacyReqBean{" +
                "privacyType=" + privacyType +
                ", privacyVersion='" + privacyVersion + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
