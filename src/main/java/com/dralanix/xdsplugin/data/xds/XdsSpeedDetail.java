package com.dralanix.xdsplugin.data.xds;

import java.io.Serializable;

/**
 * one speed sample of a ride: key = time stamp, value = speed
 */
public class XdsSpeedDetail implements Serializable {

    private long key;
    private double value;

    public long getKey() {
        return key;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{key=" + key + ", value=" + value + '}';
    }
}
