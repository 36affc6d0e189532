/*
 * Request bean that pairs an int privacyType with a unionId string under
 * PathEnum.xdsGaoDeMapPrivacy; toString prints both.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * xds精灵(探索精灵)高德地图隐私请求bean
 *
 */
public class XdsMapPrivacyReqBean extends XdsMainReqBean {

    /**
     * privacyType defaults to 0 and unionId to null, and neither setter checks its input.
     */
    private int privacyType;
    private String unionId;

    public XdsMapPrivacyReqBean() {
        super(PathEnum.xdsGaoDeMapPrivacy);
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String toString() {
        // A null unionId prints as unionId='null', because string concatenation turns null into
        // the text null.
        return "XdsMapPrivacyReqBean{" +
                "privacyType=" + privacyType +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
