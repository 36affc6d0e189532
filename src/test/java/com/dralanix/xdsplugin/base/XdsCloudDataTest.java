/*
 * Checks that XdsCloudData counts its token as usable only when a non-empty token is set and the
 * expiry time, in epoch milliseconds, still lies ahead of the current clock; a fresh instance, a
 * past time or an empty token each fail.
 */
package com.dralanix.xdsplugin.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XdsCloudDataTest {

    @Test
    public void tokenIsAvailableOnlyWhileSetAndNotExpired() {
        XdsCloudData data = new XdsCloudData();
        assertFalse(data.isXdsTokenAvailable());

        data.setXdsToken("token-1");
        data.setXdsExpiredTime(System.currentTimeMillis() + 60 * 60 * 1000L);
        assertTrue(data.isXdsTokenAvailable());

        data.setXdsExpiredTime(System.currentTimeMillis() - 1000L);
        assertFalse(data.isXdsTokenAvailable());

        data.setXdsToken("");
        data.setXdsExpiredTime(System.currentTimeMillis() + 60 * 60 * 1000L);
        assertFalse(data.isXdsTokenAvailable());
    }
}
