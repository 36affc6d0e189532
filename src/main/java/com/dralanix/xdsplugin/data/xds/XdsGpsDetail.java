/*
 * Serializable latitude and longitude pair with getters only, so a point can travel in a Bundle or
 * Intent; toString lists latitude first.
 */
package com.dralanix.xdsplugin.data.xds;

import java.io.Serializable;

/**
 * one GPS point of a ride
 */
public class XdsGpsDetail implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "{lat=" + lat + ", lng=" + lng + '}';
    }
}
