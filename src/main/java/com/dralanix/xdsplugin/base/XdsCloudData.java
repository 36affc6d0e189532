/*
 * Holds, as plain fields with accessors, what the app gets from the xds cloud or still has to send
 * there: token, privacy consents, check flags, car sharing state, ride records and totals, last
 * car position and 4G card state. A few methods derive answers from these fields: whether the
 * token is usable, a "lng,lat" string, whether the position is valid, and whether a recharge is
 * allowed. Nothing here is synchronized, so threads read and write the fields without locking.
 */
package com.dralanix.xdsplugin.base;

import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;

import java.util.List;

/**
 * State received from (or reported to) the xds cloud, kept for the process.
 */
public class XdsCloudData {

    // token and its expiry time (epoch ms)
    private String xdsToken;
    /**
     * Starts at 0, so a fresh instance always reports the token as unusable until an expiry is
     * set.
     */
    private long xdsExpiredTime;
    /**
     * Stored and returned unchanged; this class compares it with nothing.
     */
    private long lastGetTokenTime;

    private String unionId;
    private String pluginPrivacyUrl;
    private String pluginPrivacyVersion;
    private String gaoDeMapPrivacyUrl;
    /**
     * The three Checked flags start false and change only through their setters.
     */
    private boolean pluginAgreementChecked;
    private boolean npsStateChecked;
    private boolean fwUpdateChecked;
    private boolean agreePluginPrivacy;
    private boolean agreeGaoDePrivacy;

    /**
     * Local switch state only; setting it sends nothing by itself.
     */
    private boolean carPosShareEnabled;
    /**
     * Set together with carPosShareEnabled when the user turns sharing on, marking a report to the
     * cloud that is still pending.
     */
    private boolean carPosShareWaitReport;

    /**
     * lastRideRecord and rideRecordTransfer are separate references, and setting one leaves the
     * other as it was.
     */
    private RideRecordRspBean lastRideRecord;
    private RideRecordRspBean rideRecordTransfer;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show here too.
     */
    private List<RideRecordRspBean> rideSchList;
    private long rideSchListTimeMillis;

    /**
     * Totals are plain doubles that start at 0, and their setters replace them rather than add to
     * them.
     */
    private double totalMileage;
    private double totalDuration;
    private double totalCalories;

    // last car position, invalid until the cloud reports one
    private double lastPosLng = GaoDeMapUtil.ERR_LAT_LNG;
    private double lastPosLat = GaoDeMapUtil.ERR_LAT_LNG;
    private String lastPosAddress;
    /**
     * Stored and returned as given; no method here compares it with the clock.
     */
    private long lastPosReportTime;

    private boolean xds4gCardExpire;
    /**
     * Kept apart from xds4gCardExpire, so the expiry state and whether it was clicked change
     * independently.
     */
    private boolean xds4gCardExpireClicked;
    /**
     * Raw status code string; only isAllowGo4gRecharge interprets it here.
     */
    private String xds4gCardStatus;

    public String getXdsToken() {
        return xdsToken;
    }

    public void setXdsToken(String xdsToken) {
        this.xdsToken = xdsToken;
    }

    // a token is usable while it is set and its expiry time lies ahead
    public boolean isXdsTokenAvailable() {
        // Example: an expiry 60000 ms after now gives true; an expiry at or before now, or a null
        // or empty token, gives false.
        return xdsToken != null && !xdsToken.isEmpty() && xdsExpiredTime > System.currentTimeMillis();
    }

    public long getXdsExpiredTime() {
        return xdsExpiredTime;
    }

    public void setXdsExpiredTime(long xdsExpiredTime) {
        this.xdsExpiredTime = xdsExpiredTime;
    }

    public long getLastGetTokenTime() {
        return lastGetTokenTime;
    }

    public void setLastGetTokenTime(long lastGetTokenTime) {
        this.lastGetTokenTime = lastGetTokenTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getPluginPrivacyUrl() {
        return pluginPrivacyUrl;
    }

    public void setPluginPrivacyUrl(String pluginPrivacyUrl) {
        this.pluginPrivacyUrl = pluginPrivacyUrl;
    }

    public String getPluginPrivacyVersion() {
        return pluginPrivacyVersion;
    }

    public void setPluginPrivacyVersion(String pluginPrivacyVersion) {
        this.pluginPrivacyVersion = pluginPrivacyVersion;
    }

    public String getGaoDeMapPrivacyUrl() {
        return gaoDeMapPrivacyUrl;
    }

    public void setGaoDeMapPrivacyUrl(String gaoDeMapPrivacyUrl) {
        this.gaoDeMapPrivacyUrl = gaoDeMapPrivacyUrl;
    }

    public boolean isPluginAgreementChecked() {
        return pluginAgreementChecked;
    }

    public void setPluginAgreementChecked(boolean pluginAgreementChecked) {
        this.pluginAgreementChecked = pluginAgreementChecked;
    }

    public boolean isNpsStateChecked() {
        return npsStateChecked;
    }

    public void setNpsStateChecked(boolean npsStateChecked) {
        this.npsStateChecked = npsStateChecked;
    }

    public boolean isFwUpdateChecked() {
        return fwUpdateChecked;
    }

    public void setFwUpdateChecked(boolean fwUpdateChecked) {
        this.fwUpdateChecked = fwUpdateChecked;
    }

    public boolean isAgreePluginPrivacy() {
        return agreePluginPrivacy;
    }

    public void setAgreePluginPrivacy(boolean agreePluginPrivacy) {
        this.agreePluginPrivacy = agreePluginPrivacy;
    }

    public boolean isAgreeGaoDePrivacy() {
        return agreeGaoDePrivacy;
    }

    public void setAgreeGaoDePrivacy(boolean agreeGaoDePrivacy) {
        this.agreeGaoDePrivacy = agreeGaoDePrivacy;
    }

    public boolean isCarPosShareEnabled() {
        return carPosShareEnabled;
    }

    public void setCarPosShareEnabled(boolean carPosShareEnabled) {
        this.carPosShareEnabled = carPosShareEnabled;
    }

    public boolean isCarPosShareWaitReport() {
        return carPosShareWaitReport;
    }

    public void setCarPosShareWaitReport(boolean carPosShareWaitReport) {
        this.carPosShareWaitReport = carPosShareWaitReport;
    }

    public RideRecordRspBean getLastRideRecord() {
        return lastRideRecord;
    }

    public void setLastRideRecord(RideRecordRspBean lastRideRecord) {
        this.lastRideRecord = lastRideRecord;
    }

    public RideRecordRspBean getRideRecordTransfer() {
        return rideRecordTransfer;
    }

    public void setRideRecordTransfer(RideRecordRspBean rideRecordTransfer) {
        this.rideRecordTransfer = rideRecordTransfer;
    }

    public List<RideRecordRspBean> getRideSchList() {
        return rideSchList;
    }

    public void setRideSchList(List<RideRecordRspBean> rideSchList) {
        this.rideSchList = rideSchList;
    }

    public long getRideSchListTimeMillis() {
        return rideSchListTimeMillis;
    }

    public void setRideSchListTimeMillis(long rideSchListTimeMillis) {
        this.rideSchListTimeMillis = rideSchListTimeMillis;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(double totalMileage) {
        this.totalMileage = totalMileage;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setLastPosLngLat(double lng, double lat) {
        // Both values are written only here and always together, so longitude and latitude come
        // from the same call.
        this.lastPosLng = lng;
        this.lastPosLat = lat;
    }

    // "lng,lat", longitude first
    public String getLastPosLngLat() {
        // Plain double concatenation: 116.4 and 39.9 give "116.4,39.9", and before any position is
        // set the result is ERR_LAT_LNG twice.
        return lastPosLng + "," + lastPosLat;
    }

    public boolean isLastPosValid() {
        // Latitude is passed first here, the reverse of setLastPosLngLat and of the string form.
        return GaoDeMapUtil.isPosValid(lastPosLat, lastPosLng);
    }

    public String getLastPosAddress() {
        return lastPosAddress;
    }

    public void setLastPosAddress(String lastPosAddress) {
        this.lastPosAddress = lastPosAddress;
    }

    public long getLastPosReportTime() {
        return lastPosReportTime;
    }

    public void setLastPosReportTime(long lastPosReportTime) {
        this.lastPosReportTime = lastPosReportTime;
    }

    public boolean isXds4gCardExpire() {
        return xds4gCardExpire;
    }

    public void setXds4gCardExpire(boolean xds4gCardExpire) {
        this.xds4gCardExpire = xds4gCardExpire;
    }

    public boolean isXds4gCardExpireClicked() {
        return xds4gCardExpireClicked;
    }

    public void setXds4gCardExpireClicked(boolean xds4gCardExpireClicked) {
        this.xds4gCardExpireClicked = xds4gCardExpireClicked;
    }

    public String getXds4gCardStatus() {
        return xds4gCardStatus;
    }

    public void setXds4gCardStatus(String xds4gCardStatus) {
        this.xds4gCardStatus = xds4gCardStatus;
    }

    // card status as the OneLink platform reports it: only an activated ("2") or a stopped ("4")
    // card can take a recharge
    public boolean isAllowGo4gRecharge() {
        // "2".equals puts the constant first, so a null status gives false instead of throwing,
        // and any other code, such as "3", also gives false.
        return "2".equals(xds4gCardStatus) || "4".equals(xds4gCardStatus);
    }
}
