/*
 * Holds one operate/state/mac reading with its update time, where -1 and an empty mac mean "not
 * received". reset() restores those values, update() overwrites all four fields together, and
 * isRecordInvalid() checks the record before callers rely on it.
 */
package com.dralanix.xdsplugin.base;

import com.dralanix.xdsplugin.util.LogUtil;

public class BrStateInfo {
    private static final String TAG = BrStateInfo.class.getSimpleName() + "_DEBUG";

    private int operate;
    private int state;
    private String mac;
    private long updateTime;

    public BrStateInfo() {
        reset();
    }

    public void reset() {
        this.operate = -1;
        this.state = -1;
        this.mac = "";
        this.updateTime = -1;
    }

    public void update(int operate, int state, String mac, long updateTime) {
        this.operate = operate;
        this.state = state;
        this.mac = mac;
        this.updateTime = updateTime;
    }

    public boolean isRecordInvalid() {
        // Any negative code, a null mac, or a mac that is not exactly 12 characters counts as
        // invalid, so a freshly reset record always fails. The null test must run before length().
        boolean invalid = operate < 0 || state < 0 || (mac == null) || mac.length() != 12;
        if (invalid) {
            LogUtil.writeLog(TAG, "breBr info invalid.(" + toString() + ")");
        }
        return invalid;
    }

    @Override
    public String toString() {
        return "BrStateInfo{" +
                "operate=" + operate +
                ", state=" + state +
                ", mac='" + mac + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Adds a colon after every second character except the last, e.g. "A1B2C3D4E5F6" becomes
     * "A1:B2:C3:D4:E5:F6".
     */
    public String getMacStandard() {
        if (mac == null || mac.length() != 12)
            return null;

        String standard = "";
        for (int i = 0; i < 12; i++) {
            standard += mac.charAt(i);
            if (i % 2 == 1 && i != 11)
                standard += ":";
        }
        return standard;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
