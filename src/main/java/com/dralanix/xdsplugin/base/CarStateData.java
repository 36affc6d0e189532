/*
 * Collects the latest vehicle status readings plus one embedded BrStateInfo record. Every numeric
 * field starts at -1, meaning "not received", and powerSwitch starts false.
 * suggestRetryInitializeBy4G() counts how many readings have moved off those starting values to
 * report whether too few have arrived. Setters store values unchecked, so writing -1 back makes a
 * field count as missing again.
 */
package com.dralanix.xdsplugin.base;

public class CarStateData {
    /**
     * Final and built with this object, so getBrStateInfo() always returns the same instance,
     * which callers update in place.
     */
    private final BrStateInfo brStateInfo = new BrStateInfo();

    private boolean powerSwitch = false;
    private int signalGps = -1;
    private int gpsStatus = -1;
    private int signal4g = -1;
    private int cyclingMode = -1;
    private long cyclingModeUpdateTime = -1L;
    private int SOC = -1;
    private long continuableMileage = -1L;
    private long odometer = -1L;
    private int cyclingGear = -1;
    private int chargingStatus = -1;

    // Suggests a retry when fewer than 6 state values have been received
    public boolean suggestRetryInitializeBy4G() {
        // Counts nine readings; gpsStatus and cyclingModeUpdateTime are not counted. Power counts
        // only when true, so a received "off" looks missing. For example, five set readings give
        // countSub 5 < 6, so a retry is suggested, while six or more return false.
        int countSub = 0;
        if (cyclingMode != -1)
            countSub++;
        if (signalGps != -1)
            countSub++;
        if (signal4g != -1)
            countSub++;
        if (powerSwitch)
            countSub++;
        if (SOC != -1)
            countSub++;
        if (continuableMileage != -1)
            countSub++;
        if (odometer != -1)
            countSub++;
        if (cyclingGear != -1)
            countSub++;
        if (chargingStatus != -1)
            countSub++;
        return countSub < 6;
    }

    public BrStateInfo getBrStateInfo() {
        return brStateInfo;
    }

    public boolean isPowerSwitch() {
        return powerSwitch;
    }

    public void setPowerSwitch(boolean powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    /**
     * Only a value of exactly 0 means no signal. The unset -1 does not.
     */
    public boolean isNo4gSignal() {
        return signal4g == 0;
    }

    public int getSignal4g() {
        return signal4g;
    }

    public void setSignal4g(int signal4g) {
        this.signal4g = signal4g;
    }

    public int getSignalGps() {
        return signalGps;
    }

    public void setSignalGps(int signalGps) {
        this.signalGps = signalGps;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getCyclingMode() {
        return cyclingMode;
    }

    public void setCyclingMode(int cyclingMode) {
        this.cyclingMode = cyclingMode;
    }

    public int getSOC() {
        return SOC;
    }

    public void setSOC(int SOC) {
        this.SOC = SOC;
    }

    public long getContinuableMileage() {
        return continuableMileage;
    }

    public void setContinuableMileage(long continuableMileage) {
        this.continuableMileage = continuableMileage;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public int getCyclingGear() {
        return cyclingGear;
    }

    public void setCyclingGear(int cyclingGear) {
        this.cyclingGear = cyclingGear;
    }

    public int getChargingStatus() {
        return chargingStatus;
    }

    public void setChargingStatus(int chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    public long getCyclingModeUpdateTime() {
        return cyclingModeUpdateTime;
    }

    public void setCyclingModeUpdateTime(long cyclingModeUpdateTime) {
        this.cyclingModeUpdateTime = cyclingModeUpdateTime;
    }
}
