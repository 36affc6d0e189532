/*
 * Response bean holding a device snapshot made of int, double and long fields, a
 * latitude/longitude pair held as strings, and two contact strings, each with a getter and setter.
 * Unlike RideRecordRspBean, the no-argument constructor sets nothing, so numbers start at 0 and
 * strings at null. A 0 from a getter therefore cannot by itself be told apart from a value that
 * was never set. toString prints every field.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;

public class GetDeviceInfoRspBean extends RspBean {

    /**
     * The int fields default to 0, and the code puts no range on them, so a setter stores any int,
     * negatives included.
     */
    private int batter;
    private String nfcTag;
    private String nfcKey;
    private int openOff;

    /**
     * Like the ints, the doubles start at 0.0, and toString prints them in Java's default double
     * form, e.g. 12.5 or 0.0.
     */
    private double lastMileage;
    private double mileage;
    /**
     * Coordinates are kept as strings rather than numbers, so they pass through unchanged and are
     * never parsed or range-checked here.
     */
    private String lat;
    private String lng;
    /**
     * Stored as a raw long, with no unit or conversion applied in this class.
     */
    private long gpsUpdateTime;
    private double calories;
    private double duration;

    /**
     * These ints are read and written as they are; no method here combines or validates them.
     */
    private int gsmNum;
    private int gpsNum;
    private int bleNum;
    private int connectBle;
    private int connect4G;
    private int assist;
    private int status;


    //联系人
    private String contactFirst;
    /**
     * Second contact; like contactFirst it is null until set, and its setter accepts null.
     */
    private String contactSecond;

    /**
     * Numbers print bare and strings in single quotes, so an unset nfcTag shows as nfcTag='null'
     * while an unset batter shows as batter=0.
     */
    @Override
    public String toString() {
        return "GetDeviceInfoRspBean{" +
                "batter=" + batter +
                ", nfcTag='" + nfcTag + '\'' +
                ", nfcKey='" + nfcKey + '\'' +
                ", openOff=" + openOff +
                ", lastMileage=" + lastMileage +
                ", mileage=" + mileage +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", gpsUpdateTime=" + gpsUpdateTime +
                ", calories=" + calories +
                ", duration=" + duration +
                ", gsmNum=" + gsmNum +
                ", gpsNum=" + gpsNum +
                ", bleNum=" + bleNum +
                ", connectBle=" + connectBle +
                ", connect4G=" + connect4G +
                ", assist=" + assist +
                ", status=" + status +
                ", contactFirst='" + contactFirst + '\'' +
                ", contactSecond='" + contactSecond + '\'' +
                '}';
    }

    /**
     * Leaves every field at its Java default, which the setters then overwrite one by one.
     */
    public GetDeviceInfoRspBean() {
    }

    public int getBatter() {
        return batter;
    }

    public void setBatter(int batter) {
        this.batter = batter;
    }

    public String getNfcTag() {
        return nfcTag;
    }

    public void setNfcTag(String nfcTag) {
        this.nfcTag = nfcTag;
    }

    public String getNfcKey() {
        return nfcKey;
    }

    public void setNfcKey(String nfcKey) {
        this.nfcKey = nfcKey;
    }

    public int getOpenOff() {
        return openOff;
    }

    public void setOpenOff(int openOff) {
        this.openOff = openOff;
    }

    public double getLastMileage() {
        return lastMileage;
    }

    public void setLastMileage(double lastMileage) {
        this.lastMileage = lastMileage;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public long getGpsUpdateTime() {
        return gpsUpdateTime;
    }

    public void setGpsUpdateTime(long gpsUpdateTime) {
        this.gpsUpdateTime = gpsUpdateTime;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getGsmNum() {
        return gsmNum;
    }

    public void setGsmNum(int gsmNum) {
        this.gsmNum = gsmNum;
    }

    public int getGpsNum() {
        return gpsNum;
    }

    public void setGpsNum(int gpsNum) {
        this.gpsNum = gpsNum;
    }

    public int getBleNum() {
        return bleNum;
    }

    public void setBleNum(int bleNum) {
        this.bleNum = bleNum;
    }

    public int getConnectBle() {
        return connectBle;
    }

    public void setConnectBle(int connectBle) {
        this.connectBle = connectBle;
    }

    public int getConnect4G() {
        return connect4G;
    }

    public void setConnect4G(int connect4G) {
        this.connect4G = connect4G;
    }

    public int getAssist() {
        return assist;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContactFirst() {
        return contactFirst;
    }

    public void setContactFirst(String contactFirst) {
        this.contactFirst = contactFirst;
    }

    public String getContactSecond() {
        return contactSecond;
    }

    public void setContactSecond(String contactSecond) {
        this.contactSecond = contactSecond;
    }
}
