/*
 * Holds the connected device's identity, versions, locale, role and cloud flags. They are filled
 * through setters and read through getters with no validation. Only isShareRole() and
 * isCommercialEnvironment() derive anything: each compares one stored string with literals, so a
 * null role or setting type yields false. toString() lists every field for logging.
 */
package com.dralanix.xdsplugin.base;

import com.dralanix.xdsplugin.util.LogUtil;

import java.util.Locale;

public class Device {
    private static final String TAG = Device.class.getSimpleName() + "_DEBUG";

    private String deviceName;
    private String mac;
    private String deviceModel;
    private String productId;
    private String sdkVersion;
    private String firmwareVersion;
    /**
     * Stored apart from firmwareVersion; nothing here compares the two.
     */
    private String firmwareNewVersion;
    private String hardwareVersion;
    private String accessId;
    private String countryCode;
    /**
     * hasNewVersion and hasDeviceNewVersion are independent flags, and setting one leaves the
     * other unchanged.
     */
    private boolean hasNewVersion;
    private boolean hasDeviceNewVersion;
    /**
     * Has no initializer, so it reads 0 until set. The String fields and locale likewise start
     * null, and booleans without initializers start false.
     */
    private int autoUpdate;
    private Locale locale;
    private String sn;
    private String role;
    private String deviceId;
    private String cloudSettingType;
    /**
     * Starts false, and only setOnline4g() changes it.
     */
    private boolean online4g = false;
    /**
     * Starts false and stays true once set, until a caller passes false to
     * setFirmwareUpdateClicked().
     */
    private boolean firmwareUpdateClicked = false;
    private String hmsCode;
    /**
     * Starts true, so a new Device reads as not registered until setNotRegister(false) is called.
     */
    private boolean notRegister = true;
    /**
     * -1 is the unset value. The setter accepts any int, including negatives.
     */
    private int npsBatchTimes = -1;
    /**
     * Starts false, and only setNpsSubmitOk() changes it.
     */
    private boolean npsSubmitOk = false;
    /**
     * Starts false, and only setNeedFixBleInitConn() changes it.
     */
    private boolean needFixBleInitConn = false;

    /**
     * The literal is on the left, so a null role returns false instead of throwing. Any role other
     * than exactly "family" is not a share role.
     */
    public boolean isShareRole() {
        return ("family").equals(role);
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null, so calling this on a partly
        // filled device does not throw.
        return "Device{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", productId='" + productId + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", firmwareNewVersion='" + firmwareNewVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", accessId='" + accessId + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", hasNewVersion=" + hasNewVersion +
                ", hasDeviceNewVersion=" + hasDeviceNewVersion +
                ", autoUpdate=" + autoUpdate +
                ", locale=" + locale +
                ", sn='" + sn + '\'' +
                ", role='" + role + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", cloudSettingType='" + cloudSettingType + '\'' +
                ", online4g=" + online4g +
                ", firmwareUpdateClicked=" + firmwareUpdateClicked +
                ", hmsCode='" + hmsCode + '\'' +
                ", notRegister=" + notRegister +
                ", npsBatchTimes=" + npsBatchTimes +
                ", npsSubmitOk=" + npsSubmitOk +
                ", needFixBleInitConn=" + needFixBleInitConn +
                '}';
    }

    public boolean isFirmwareUpdateClicked() {
        return firmwareUpdateClicked;
    }

    public void setFirmwareUpdateClicked(boolean firmwareUpdateClicked) {
        this.firmwareUpdateClicked = firmwareUpdateClicked;
    }

    public boolean isOnline4g() {
        return online4g;
    }

    public void setOnline4g(boolean online4g) {
        this.online4g = online4g;
    }

    /**
     * "commercial" returns true and "vendor" returns false. Anything else, including null, logs a
     * warning and also returns false, so from the result alone callers cannot tell an unknown type
     * from "vendor".
     */
    public boolean isCommercialEnvironment() {
        if ("commercial".equals(cloudSettingType))
            return true;
        else if ("vendor".equals(cloudSettingType))
            return false;

        LogUtil.writeLog(TAG, "HiLink cloud setting not support.[★]");
        return false;
    }

    public boolean isHasDeviceNewVersion() {
        return hasDeviceNewVersion;
    }

    public void setHasDeviceNewVersion(boolean hasDeviceNewVersion) {
        this.hasDeviceNewVersion = hasDeviceNewVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(int autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getHmsCode() {
        return hmsCode;
    }

    public void setHmsCode(String hmsCode) {
        this.hmsCode = hmsCode;
    }

    public boolean isNotRegister() {
        return notRegister;
    }

    public void setNotRegister(boolean notRegister) {
        this.notRegister = notRegister;
    }

    public int getNpsBatchTimes() {
        return npsBatchTimes;
    }

    public void setNpsBatchTimes(int npsBatchTimes) {
        this.npsBatchTimes = npsBatchTimes;
    }

    public boolean isNpsSubmitOk() {
        return npsSubmitOk;
    }

    public void setNpsSubmitOk(boolean npsSubmitOk) {
        this.npsSubmitOk = npsSubmitOk;
    }

    public String getFirmwareNewVersion() {
        return firmwareNewVersion;
    }

    public void setFirmwareNewVersion(String firmwareNewVersion) {
        this.firmwareNewVersion = firmwareNewVersion;
    }

    public String getCloudSettingType() {
        return cloudSettingType;
    }

    public void setCloudSettingType(String cloudSettingType) {
        this.cloudSettingType = cloudSettingType;
    }

    public boolean isNeedFixBleInitConn() {
        return needFixBleInitConn;
    }

    public void setNeedFixBleInitConn(boolean needFixBleInitConn) {
        this.needFixBleInitConn = needFixBleInitConn;
    }
}
