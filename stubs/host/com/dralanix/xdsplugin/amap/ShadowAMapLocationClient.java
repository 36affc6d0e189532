// Stand-in for the AMap location client (com.amap.api.location.AMapLocationClient), a Robolectric
// shadow loaded by src/test/resources/robolectric.properties; not the real SDK, whose location
// service needs a device's GPS. startLocation() answers the phone's position: a fixed test position
// that tests can set with setPosition().
package com.dralanix.xdsplugin.amap;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    private static final double DEFAULT_LAT = 40.7505;
    private static final double DEFAULT_LNG = -73.9934;
    private static double lat = DEFAULT_LAT;
    private static double lng = DEFAULT_LNG;
    private static int running;

    private AMapLocationListener listener;
    private boolean started;

    /** Where the phone is; the next location answer (and a route started from here) uses it. */
    public static void setPosition(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }

    /** The phone's current position as the SDK reports it (error code 0, a city code). */
    public static AMapLocation position() {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(0);
        location.setCityCode("212");
        return location;
    }

    /** How many clients have location started and not stopped. */
    public static int running() {
        return running;
    }

    @Resetter
    public static void reset() {
        lat = DEFAULT_LAT;
        lng = DEFAULT_LNG;
        running = 0;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener l) {
        listener = l;
    }

    /** Answers one fix on the main thread, as the SDK's callbacks arrive after the call. */
    @Implementation
    protected void startLocation() {
        if (!started) running++;
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(position());
            }
        });
    }

    @Implementation
    protected void stopLocation() {
        if (started) running--;
        started = false;
    }
}
