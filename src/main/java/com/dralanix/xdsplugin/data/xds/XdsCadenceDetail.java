package com.dralanix.xdsplugin.data.xds;

/**
 * one cadence sample of a ride: key = time stamp, value = cadence
 */
public class XdsCadenceDetail extends XdsKeyValueDetail {
}
