/*
 * Wraps a TextureMapView and a location client. onCreate prepares the map and centres it on the
 * cached user position when that position is in range. It then starts location updates, and each
 * successful fix goes to ConstData.aMapLocation, the optional LocationListener and the getters.
 * The first successful fix of an instance is also written to the XdsSharedData cache, which the
 * next onCreate reads to place the camera. onCreate must run before onDestroy and before getMap
 * returns a map, because both use fields it sets.
 */
package com.dralanix.xdsplugin.gaode;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

public class GaoDeMap implements AMap.OnMapLoadedListener {
    private static final String TAG = GaoDeMap.class.getSimpleName() + "_DEBUG";
    private AMap aMap;
    private TextureMapView mapView;
    /**
     * Last successful fix. It stays null until the first fix with error code 0, which is why the
     * getters return -1 before then.
     */
    private AMapLocation mMapLocation;
    private XdsSharedData sp;
    private LocationListener locationListener;
    private GaoDeLocation gdLocation;
    public interface LocationListener {
        void onLocation(AMapLocation location);
    }

    /**
     * 地图初始化
     */
    public void onCreate(Bundle savedInstanceState, Context mContext, TextureMapView mapView) {
        this.mapView = mapView;
        // The view gets its lifecycle onCreate before getMap is asked for the AMap instance.
        this.mapView.onCreate(savedInstanceState);
        sp = XdsSharedData.get();
        aMap = this.mapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setMapLanguage(AppInfoUtils.isChineseEnvironment(
                mContext) ? "zh_cn" : "en");
        LatLng rtLatLngCache = new LatLng(sp.getUserRtLatitudeCache(),
                sp.getUserRtLongitudeCache());
        // Only cached coordinates inside the latitude and longitude ranges move the camera, at
        // zoom level 17; otherwise the map keeps its default view.
        if (GaoDeMapUtil.isPosValid(rtLatLngCache)) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(rtLatLngCache, 17);
            aMap.animateCamera(cameraUpdate);
        }

        gdLocation = new GaoDeLocation(mContext) {
            @Override
            public void onLocation(AMapLocation aMapLocation) {
                try {
                    if (null == aMapLocation) {
                        LogUtil.writeLog(TAG, "AMapLocation callback failed.(AMapLocation is null)");
                        return;
                    }
                    int errCode = aMapLocation.getErrorCode();
                    // A non-zero error code ends the callback, so a failed fix changes neither the
                    // shared location, the cache nor mMapLocation.
                    if (errCode != 0) {
                        LogUtil.writeLog(TAG, "AMapLocation callback failed.(errCode=" + errCode + ")");
                        return;
                    }
                    ConstData.aMapLocation = aMapLocation;
                    // Only the first successful fix is cached, because mMapLocation is set further
                    // down; later fixes leave the cache unchanged.
                    if (mMapLocation == null) {
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        sp.setUserRtLocationCache(latitude, longitude);
                    }
                    // The listener runs before mMapLocation is updated, so getLatitude and
                    // getLongitude called inside it still return the previous fix, or -1 on the
                    // first one.
                    if (locationListener != null) {
                        locationListener.onLocation(aMapLocation);
                    }
                    mMapLocation = aMapLocation;
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, "" + e.toString());
                }
            }
        };
        gdLocation.start();
    }

    public AMap getMap() {
        return aMap;
    }

    public void setLocationListener(LocationListener listener) {
        this.locationListener = listener;
    }

    public double getLongitude() {
        if (mMapLocation == null) {
            return -1;
        }
        return mMapLocation.getLongitude();
    }

    public double getLatitude() {
        if (mMapLocation == null) {
            return -1;
        }
        return mMapLocation.getLatitude();
    }

    /**
     * Needs onCreate to have run, because mapView and gdLocation are assigned there.
     */
    public void onDestroy() {
        mapView.onDestroy();
        gdLocation.stop();
    }

    @Override
    public void onMapLoaded() {
        LogUtil.writeLog(TAG, "map loaded...");
    }
}
