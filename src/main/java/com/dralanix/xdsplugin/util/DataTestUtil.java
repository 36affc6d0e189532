/*
 * Holds only a log tag constant; it has no behaviour.
 */
package com.dralanix.xdsplugin.util;

public class DataTestUtil {

    private final static String TAG = DataTestUtil.class.getSimpleName() + "_DEBUG";
}
