/*
 * Wraps an AMapLocationClient in high-accuracy mode. start builds the client once, registers this
 * object as its listener and starts locating. stop halts and destroys the client, so the next
 * start builds a new one. Each fix passes from onLocationChanged to onLocation, which is empty
 * here, so a subclass has to override onLocation to use the fixes.
 */
package com.dralanix.xdsplugin.gaode;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * 高德定位类实现
 */
public class GaoDeLocation implements AMapLocationListener {
    private final static String TAG = GaoDeLocation.class.getSimpleName() + "_DEBUG";

    private final Context context;
    private AMapLocationClient mLocationClient;

    public GaoDeLocation(Context context) {
        this.context = context;
    }

    /**
     * 开启定位
     */
    public void start() {
        try {
            // An existing client is reused, so calling start again only restarts locating with the
            // same options.
            if(mLocationClient == null) {
                //初始化定位参数
                AMapLocationClientOption option = new AMapLocationClientOption();
                //设置为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                //初始化定位客户端
                mLocationClient = new AMapLocationClient(context);

                //设置定位监听
                mLocationClient.setLocationListener(this);

                //设置定位参数
                mLocationClient.setLocationOption(option);
            }
            // If building the client throws, the field stays null and the next start tries again;
            // every exception is only logged.
            mLocationClient.startLocation(); //启动定位
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 关闭定位
     */
    public void stop() {
        //停止定位后，本地定位服务并不会被销毁
        //销毁定位客户端，同时销毁本地定位服务
        try {
            // Does nothing when no client exists, so calling stop twice is harmless.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                // onDestroy after stopLocation also releases the local location service. Clearing
                // the field lets start create a new client.
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 位置处理函数
     * 由onLocationChanged()调用，进一步处理location。
     * @param location 位置信息
     */
    public void onLocation(AMapLocation location) {
        //具体处理在子类中实现
    };

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Hands every fix straight to the onLocation hook, unfiltered and including null.
        onLocation(location);
    }
}
