/*
 * Mutable holder for vehicle settings: integer gear, unit and backlight codes, several on/off
 * switches and two contact strings. reset(), also run by the constructor, puts every integer to
 * -1, every switch to false and both contacts to "", which callers can read as "not yet loaded".
 */
package com.dralanix.xdsplugin.base;

public class CarSettingData {
    private int autoLockGear;
    private boolean securityLock;
    private boolean pushCarSwitch;
    private boolean lockSwitch;
    private boolean callerIdSwitch;
    private boolean cruiseSwitch;
    private int unitSetup;
    private int screenBacklightGear;
    private String contactFirst;
    private String contactSecond;

    public CarSettingData() {
        reset();
    }

    public void reset() {
        // -1 marks gear, unit and backlight as unset. No setter range-checks them, so any int
        // passed in is stored as given.
        autoLockGear = -1;
        securityLock = false;
        pushCarSwitch = false;
        lockSwitch = false;
        callerIdSwitch = false;
        cruiseSwitch = false;
        unitSetup = -1;
        screenBacklightGear = -1;
        contactFirst = "";
        contactSecond = "";
    }

    /**
     * Only a unitSetup of exactly 1 counts as British units. The unset -1 and every other code
     * read as not British.
     */
    public boolean isBritishUnit() {
        return unitSetup == 1;
    }

    public int getAutoLockGear() {
        return autoLockGear;
    }

    public void setAutoLockGear(int autoLockGear) {
        this.autoLockGear = autoLockGear;
    }

    public boolean isSecurityLock() {
        return securityLock;
    }

    public void setSecurityLock(boolean securityLock) {
        this.securityLock = securityLock;
    }

    public boolean isPushCarSwitch() {
        return pushCarSwitch;
    }

    public void setPushCarSwitch(boolean pushCarSwitch) {
        this.pushCarSwitch = pushCarSwitch;
    }

    public boolean isLockSwitch() {
        return lockSwitch;
    }

    public void setLockSwitch(boolean lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    public boolean isCallerIdSwitch() {
        return callerIdSwitch;
    }

    public void setCallerIdSwitch(boolean callerIdSwitch) {
        this.callerIdSwitch = callerIdSwitch;
    }

    public boolean isCruiseSwitch() {
        return cruiseSwitch;
    }

    public void setCruiseSwitch(boolean cruiseSwitch) {
        this.cruiseSwitch = cruiseSwitch;
    }

    public int getUnitSetup() {
        return unitSetup;
    }

    public void setUnitSetup(int unitSetup) {
        this.unitSetup = unitSetup;
    }

    public int getScreenBacklightGear() {
        return screenBacklightGear;
    }

    public void setScreenBacklightGear(int screenBacklightGear) {
        this.screenBacklightGear = screenBacklightGear;
    }

    public String getContactFirst() {
        return contactFirst;
    }

    public void setContactFirst(String contactFirst) {
        // Null is stored as "", so together with reset() getContactFirst() never returns null.
        this.contactFirst = contactFirst == null ? "" : contactFirst;
    }

    public String getContactSecond() {
        return contactSecond;
    }

    public void setContactSecond(String contactSecond) {
        // Applies the same null-to-empty rule, which keeps getContactSecond() non-null.
        this.contactSecond = contactSecond == null ? "" : contactSecond;
    }
}
