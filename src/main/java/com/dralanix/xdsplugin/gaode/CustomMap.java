/*
 * Adds map controls on top of GaoDeMap: it toggles the live-location pointer, adds and removes
 * markers, and animates the camera to a marker or to an area covering several points. Every method
 * reaches the map through the inherited getMap(). Map failures are caught and logged instead of
 * thrown, so callers get no exception. The marker-adding methods return null both for a null
 * position and for a failure.
 */
package com.dralanix.xdsplugin.gaode;

import android.os.Bundle;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;

/**
 * 高德地图自定义类，集合一些地图控制方法
 */
public class CustomMap extends GaoDeMap {

    private final static String TAG = CustomMap.class.getSimpleName() + "_DEBUG";

    public CustomMap() {
        super();
    }

    public void onCreate(Bundle savedInstanceState, BaseActivity activity, TextureMapView mapView) {
        super.onCreate(savedInstanceState, activity, mapView);
    }

    /**
     * 地图上显示实时位置箭头
     * @param visible 可见性
     */
    public void showRtLocPointer( boolean visible ) {
        // Any exception, including one from getMap(), is only logged, so the caller cannot tell
        // whether the pointer state changed.
        try {
            // The style is applied only when showing. Hiding only turns the location layer off and
            // leaves the last style in place.
            if ( visible ) { //显示
                //自定义指针风格
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.interval(1500);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
                myLocationStyle.myLocationType(5);//定位蓝点展现模式

                getMap().setMyLocationStyle(myLocationStyle); //定制化自定义属性，通过定位蓝点的风格myLocationStyle控制
            }
            getMap().setMyLocationEnabled(visible);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 添加标记点(默认大头针样式)
     * @param llPoint 坐标点
     * @param text 点文本
     * @param snippet 点描述
     * @return 点对象
     */
    public Marker addPosMarker( LatLng llPoint, String text, String snippet ) {
        // A null position returns null before the map is touched.
        if (null == llPoint) {
            return null;
        }
        try {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(llPoint);
            // A null title and an empty title are treated alike, and neither one sets a title on
            // the marker; the snippet below is handled the same way.
            if (text != null) {
                if (!text.isEmpty()) {
                    markerOptions.title(text);
                }
            }
            if (snippet != null) {
                if (!snippet.isEmpty()) {
                    markerOptions.snippet(snippet);
                }
            }
            markerOptions.setFlat(true);//设置marker平贴地图效果

            // Returns the marker created by the map. The exception path returns null too, so
            // callers must check for null.
            return getMap().addMarker(markerOptions);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            return null;
        }
    }

    /**
     * 添加位置点标记(默认大头针样式)
     * @param position 点坐标
     * @return 点对象
     */
    public Marker addPosMarker( LatLng position ) {
        // Adds a marker with no title or snippet, because both nulls are skipped in the full
        // overload.
        return addPosMarker(position, null, null);
    }

    /**
     * destroy() removes the marker from the map and a null marker is ignored; the caller should
     * drop its reference afterwards.
     */
    public void removePosMarker( Marker marker) {
        if (null != marker) {
            marker.destroy();
        }
    }

    /**
     * 移动地图到某一个特定标记点，并指定缩放级别
     * @param marker 标记点对象
     * @param zoom 地图缩放级别
     */
    public void moveCameraToMarker( Marker marker, int zoom ) {
        // A null marker leaves the camera where it is. The int zoom is widened to the float that
        // newLatLngZoom takes.
        if (marker == null) {
            return;
        }
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
            getMap().animateCamera(cameraUpdate);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 地图视野中心点显示到一个区域
     * @param points 经纬度点列表
     */
    public void showCenterAreaByLatLng(ArrayList<LatLng> points) {
        // A null or empty list is logged and ignored, so the camera does not move.
        if (points == null || points.isEmpty()) {
            LogUtil.writeLog(TAG, "try show center by LatLng while params error.");
            return;
        }
        try {
            // Each included point widens the bounds to contain it; with one point, the bounds
            // shrink to that single location.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (final LatLng latLng : points) {
                builder.include(latLng);
            }
            final LatLngBounds bounds = builder.build();
            // 300 is the padding in pixels kept between the bounds and the edges of the map view.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 300);
            getMap().animateCamera(cameraUpdate);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

}
