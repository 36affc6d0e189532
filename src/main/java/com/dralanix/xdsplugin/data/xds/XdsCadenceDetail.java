package com.dralanix.xdsplugin.data.xds;

import java.io.Serializable;

/**
 * one cadence sample of a ride: key = time stamp, value = cadence
 */
public class XdsCadenceDetail implements Serializable {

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
