package com.dralanix.xdsplugin.data.xds;

/**
 * one speed sample of a ride: key = time stamp, value = speed
 */
public class XdsSpeedDetail extends XdsKeyValueDetail {
}
