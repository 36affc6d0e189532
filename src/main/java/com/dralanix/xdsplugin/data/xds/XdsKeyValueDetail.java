/*
 * Base for the speed, cadence and cadence rate samples, which add nothing of their own. It is
 * Serializable, with a read-only key and value.
 */
package com.dralanix.xdsplugin.data.xds;

import java.io.Serializable;

/**
 * one sample of a ride's detail list: key = time stamp, value = the measured figure
 */
public class XdsKeyValueDetail implements Serializable {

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
