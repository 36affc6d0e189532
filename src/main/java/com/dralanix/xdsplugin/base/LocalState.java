/*
 * Holds the BLE switch and online flags, network availability and screen size in pixels as plain
 * mutable fields behind getters and setters.
 */
package com.dralanix.xdsplugin.base;

public class LocalState {

    /**
     * Flags start false and sizes start 0 until a setter runs. Code that reads them earlier sees
     * "off" and a zero-sized screen, and nothing here synchronizes access.
     */
    private boolean bleSwitchOn = false;
    private boolean onLineBle = false;
    private boolean netAvailable = false;
    private int screenWidthPix = 0;
    private int screenHeightPix = 0;


    public boolean isNetAvailable() {
        return netAvailable;
    }

    public void setNetAvailable(boolean netAvailable) {
        this.netAvailable = netAvailable;
    }

    public boolean isOnLineBle() {
        return onLineBle;
    }

    public void setOnLineBle(boolean onLineBle) {
        this.onLineBle = onLineBle;
    }

    public boolean isBleSwitchOn() {
        return bleSwitchOn;
    }

    public void setBleSwitchOn(boolean bleSwitchOn) {
        this.bleSwitchOn = bleSwitchOn;
    }

    public int getScreenWidthPix() {
        return screenWidthPix;
    }

    public void setScreenWidthPix(int screenWidthPix) {
        this.screenWidthPix = screenWidthPix;
    }

    public int getScreenHeightPix() {
        return screenHeightPix;
    }

    public void setScreenHeightPix(int screenHeightPix) {
        this.screenHeightPix = screenHeightPix;
    }

}// end of class
