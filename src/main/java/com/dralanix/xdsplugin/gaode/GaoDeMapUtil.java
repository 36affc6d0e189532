/*
 * Static helpers for the AMap map and search SDK: coordinate range checks, straight-line distance
 * and reverse geocoding. They also include camera moves that fit a set of points or centre on a
 * marker, and an asynchronous walking-route request. Each helper checks its inputs where it can,
 * then catches and logs exceptions instead of throwing. A failure therefore leaves the map
 * unchanged or yields -1 rather than reaching the caller. Search results are not returned; reverse
 * geocoding and routing deliver them through the listener or RouteSearch that the caller supplies.
 */
package com.dralanix.xdsplugin.gaode;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.route.RouteSearch;
import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GaoDeMapUtil {
    private static final String TAG = GaoDeMapUtil.class.getSimpleName() + "_DEBUG";
    public static final double ERR_LAT_LNG = -360.0;

    /**
     * Both ranges are inclusive: latitude -90..90 and longitude -180..180, so (90, 180) passes
     * while (90.1, 0) fails.
     */
    public static boolean isPosValid(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    public static boolean isPosValid(LatLng latLng) {
        return latLng != null && isPosValid(latLng.latitude, latLng.longitude);
    }

    /**
     * Returns -1 when either point is null or the SDK call throws, so callers can tell a failure
     * from a real distance of 0 metres.
     */
    public static float calcLineDistanceMeter(LatLng start, LatLng stop) {
        float ret = -1.0f;
        if (start == null || stop == null) {
            return ret;
        }
        try {
            ret = AMapUtils.calculateLineDistance(start, stop);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "calc line distance exception.(" + e.toString() + ")");
        }
        return ret;
    }

    /**
     * Results arrive asynchronously on listener l. Bad parameters or an exception only write a log
     * entry, and l is then never called.
     */
    public static void getAddressByLatLng(LatLng latLng, Context context, boolean isCN, GeocodeSearch.OnGeocodeSearchListener l) {
        if (latLng == null || context == null || l == null) {
            LogUtil.writeLog(TAG, "get address by LatLng params error.");
            return;
        }
        try {
            // ServiceSettings is a shared instance, so the language set here also applies to later
            // searches that use it.
            ServiceSettings.getInstance().setLanguage(isCN ? "zh-CN" : "en");
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(l);
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            // Searches a 100-metre radius around the point, and extensions "all" asks for the
            // extended result fields.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, "autonavi");
            query.setExtensions("all");
            geocodeSearch.getFromLocationAsyn(query);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "get address by LatLng exception.(" + e.toString() + ")");
        }
    }

    /**
     * The full-screen and preview variants differ only in the pixel padding kept around the fitted
     * bounds, 200 versus 45.
     */
    public static void showCenterAreaForFullScreenMap(List<LatLng> data, AMap mAMap) {
        showCenterAreaByLatLng(data, mAMap, 200);
    }

    public static void showCenterAreaForPreviewMap(ArrayList<LatLng> data, AMap mAMap) {
        showCenterAreaByLatLng(data, mAMap, 45);
    }

    /**
     * @param data   集合数据
     * @param padding 设置边界的内边距（像素）
     */
    public static void showCenterAreaByLatLng(List<LatLng> data, AMap mAMap, int padding) {
        if (data == null || data.isEmpty() || mAMap == null) {
            LogUtil.writeLog(TAG, "try show center by LatLng while params error.");
            return;
        }
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : data) {
                builder.include(latLng);
            }
            // Negative padding is clamped, so -5 becomes 0.
            padding = Math.max(padding, 0);
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 获取以中心点为对称中心的所有点中，纬度最高最低点和经度最高最低点
     */
    private static LatLngBounds getLatLngBounds(LatLng center, List<LatLng> points) {
        if (center == null || points == null || points.size() <= 0) {
            return null;
        }
        try {
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < points.size(); i++) {
                LatLng p = points.get(i);
                // Mirrors p through center so the bounds are symmetric around it. For example,
                // center (30, 120) and p (31, 121) give p1 (29, 119), and the resulting box has
                // center at its middle.
                LatLng p1 = new LatLng(2 * center.latitude - p.latitude, 2 * center.longitude - p.longitude);
                b.include(p);
                b.include(p1);
            }
            return b.build();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return null;
    }

    /**
     * 根据中心点、旁边点，自适应范围
     */
    public static void zoomToCenterArea(LatLng center, ArrayList<LatLng> adjoin, AMap amap) {
        if (center == null || adjoin == null || adjoin.size() <= 0 || amap == null) {
            return;
        }
        try {
            // Jumps with moveCamera, without animation, unlike the other helpers. It fits the
            // mirrored bounds with 35 pixels of padding, so center ends up in the middle of the
            // view.
            amap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(center, adjoin), 35));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    public static void moveCameraToMarker(Marker marker, int zoom, AMap amap) {
        if (marker == null || amap == null) {
            return;
        }
        try {
            // zoom is the map zoom level, and the camera animates to the marker's current
            // position.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
            amap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    //异步规划从起点到终点的步行路线
    public static void getRideRouteStrategyByLatLng(LatLng start, LatLng stop, RouteSearch routeSearch) {
        // There is no null check here: a null start, stop or routeSearch throws inside the try and
        // is only logged. The walking-route result comes through the listener registered on
        // routeSearch.
        try {
            LatLonPoint mStartPoint = new LatLonPoint(start.latitude, start.longitude); // 起点
            LatLonPoint mEndPoint = new LatLonPoint(stop.latitude, stop.longitude); // 终点
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery rideRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(rideRouteQuery);// 异步路径规划步行模式查询
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
