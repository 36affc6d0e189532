// Stand-in for AMap's geocoder (com.amap.api.services.geocoder.GeocodeSearch), a Robolectric shadow
// loaded by src/test/resources/robolectric.properties; not the real SDK, which asks AMap's servers.
// A reverse-geocode query answers the address of the known place nearest to the point (the place
// list of the cloud stand-in's place search).
package com.dralanix.xdsplugin.amap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {

    /** AMap's success code. */
    public static final int OK = 1000;

    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
        // the real one prepares the SDK's network client
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener l) {
        listener = l;
    }

    /** Answers on the main thread: "<address>, <district>" of the nearest place. */
    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        LatLng point = new LatLng(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        String[] nearest = null;
        float best = Float.MAX_VALUE;
        for (String[] place : XdsCloudServer.PLACES) {
            String[] lngLat = place[4].split(",");
            float d = AMapUtils.calculateLineDistance(point,
                    new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        // The answer comes from the local place list, with only the formatted address filled and
        // the code always 1000. The real SDK asks AMap's servers, fills further address fields,
        // and can report error codes.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(nearest[1] + ", " + nearest[2]);
        GeocodeSearch.OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(new RegeocodeResult(query, address), OK));
    }
}
