/*
 * Request bean for device registration. The constructor fixes PathEnum.xdsDeviceRegister on the
 * parent, the five string fields are filled through setters, and toString renders all five.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;

/**
 * device register request bean
 *
 */
public class DeviceRegisterReqBean extends XdsMainReqBean {

    /**
     * All five fields start as null and nothing checks them, so any field left unset stays null
     * until its setter runs.
     */
    private String hmsCode;
    private String clientId;
    private String clientSecret;
    private String productId;
    private String hwDeviceSn;


    public DeviceRegisterReqBean() {
        super(PathEnum.xdsDeviceRegister);
    }

    public String getHmsCode() {
        return hmsCode;
    }

    public void setHmsCode(String hmsCode) {
        this.hmsCode = hmsCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getHwDeviceSn() {
        return hwDeviceSn;
    }

    public void setHwDeviceSn(String hwDeviceSn) {
        this.hwDeviceSn = hwDeviceSn;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order with each value quoted, so a null field prints as
        // the text null inside quotes, e.g. hmsCode='null'.
        return "DeviceRegisterReqBean{" +
                "hmsCode='" + hmsCode + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", productId='" + productId + '\'' +
                ", hwDeviceSn='" + hwDeviceSn + '\'' +
                '}';
    }
}
