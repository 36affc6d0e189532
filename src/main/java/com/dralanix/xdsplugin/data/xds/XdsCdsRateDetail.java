package com.dralanix.xdsplugin.data.xds;

/**
 * one cadence rate sample of a ride: key = time stamp, value = cadence rate
 */
public class XdsCdsRateDetail extends XdsKeyValueDetail {
}
