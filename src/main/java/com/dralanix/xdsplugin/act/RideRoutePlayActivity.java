/*
 * Shows one recorded ride's totals and animates its GPS track on an AMap map, one point per timer
 * tick. onCreate sets up the map, reads the ride record from the shared ConstData transfer holder,
 * then fills the stat views and builds routePointList. Each resume queues a handler tick, and each
 * tick runs playRideRouteAnimation, which extends the polyline, moves the end marker and queues
 * the next tick until the last point is drawn. playIdx survives pause, so a resumed activity
 * continues the animation rather than restarting it.
 */
package com.dralanix.xdsplugin.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsGpsDetail;
import com.dralanix.xdsplugin.gaode.CustomMap;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;

import java.util.ArrayList;
import java.util.List;

/** * * 骑行轨迹展示 * 使用高德地图展示 * */
public class RideRoutePlayActivity extends BaseActivity {
    private static final String TAG = RideRoutePlayActivity.class.getSimpleName()+"_DEBUG";

    private CustomMap customMap;
    private PolylineOptions polyOptions;

    private RideRecordRspBean rideRecord = null;
    private final ArrayList<LatLng> routePointList = new ArrayList<>();
    /**
     * -1 means playback has not started; the first tick raises it to 0, which triggers the map
     * reset branch.
     */
    private int playIdx = -1;
    /**
     * Upper bound in milliseconds for one full playback; initView shrinks playInterval to stay
     * under it.
     */
    private final long PLAY_TIME_LIMIT = 15000;// 限制一次轨迹动画播放的时间上限
    private Marker startMarker = null;
    private Marker endMarker = null;
    /**
     * Delay in milliseconds between ticks; initData overwrites this default with 100.
     */
    private long playInterval = 85;

    private final int MSG_TIMER_REFRESH_ROUTE = 1000;
    /**
     * Built during field initialisation, so it uses the looper of the thread creating the
     * activity. Returning false lets default message handling run as well.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_TIMER_REFRESH_ROUTE) {
            playRideRouteAnimation();
        }
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.transparencyBar(this);// 沉浸
        if (!AppInfoUtils.isSystemDarkMode(this)) {
            StatusBarUtil.StatusBarLightMode(this);// 黑色
        }

        setContentView(R.layout.activity_ride_route_play);

        // 地图控件
        initAMapView(savedInstanceState);
        // 从Transfer中获取骑行记录
        initData();
        // 轨迹展示控件
        initView();
    }

    // 地图
    private void initAMapView(Bundle savedInstanceState) {
        // AMap requires these privacy calls before any map object is created, so they must stay
        // ahead of the CustomMap setup.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        customMap = new CustomMap();
        polyOptions = new PolylineOptions();
        // The width is in pixels and applies to every polyline added from these options during
        // playback.
        polyOptions.width(25);
        polyOptions.color(Color.parseColor("#00B467"));// 轨迹的颜色
        // 自定义绘制框架
        customMap.onCreate(savedInstanceState, this,
                findViewById(R.id.map_route_play));
    }

    // 从傀儡Bean中获取骑行记录数据
    private void initData() {
        try {
            // Null here means no record was handed over; initView then shows an invalid-route
            // toast and builds no points.
            rideRecord = ConstData.get().getXdsCloudData().getRideRecordTransfer();
            if (rideRecord != null) {
                LogUtil.writeLog(TAG, "try play ride route.(" + rideRecord.getId() + ")");// 尝试播放骑行路线动画
            }
            playInterval = 100;// 100ms per point
            LogUtil.writeLog(TAG, "route play params init.(initInterval=" + playInterval + ")");// 初始项
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when initData.(" + e.toString() + ")");// 异常
        }
    }

    // 轨迹展示控件
    private void initView() {
        try {
            TextView tvActTitle = findViewById(R.id.tv_page_title);
            tvActTitle.setText(getResStr(R.string.ride_route_play_title));
            findViewById(R.id.iv_back).setOnClickListener(this);

            TextView tvRideMileage = findViewById(R.id.tv_ride_mileage);
            TextView tvRideMileageUnit = findViewById(R.id.tv_ride_mileage_unit);
            TextView tvPassTime = findViewById(R.id.tv_ride_time_stamp);
            TextView tvRideDuration = findViewById(R.id.tv_ride_duration);
            TextView tvAverageSpeed = findViewById(R.id.tv_reciprocal_speed);
            TextView tvRideCalories = findViewById(R.id.tv_calories);

            if (rideRecord == null) {
                LogUtil.writeLog(TAG, "try play ride route while rideRecord is null.[★]");
                showLimitHwShortToast(getResStr(R.string.ride_route_invalid));
                return;
            }

            if (ConstData.get().getCarSettingData().isBritishUnit()) {
                tvRideMileage.setText(StringUtil.sortUiDouble1(StringUtil.chgKilometersToMiles(rideRecord.getMileage())));
                tvRideMileageUnit.setText(getResStr(R.string.mile));
            } else {
                tvRideMileage.setText(StringUtil.sortUiDouble1(rideRecord.getMileage()));
                tvRideMileageUnit.setText(getResStr(R.string.kilometer));
            }
            tvPassTime.setText(StringUtil.sortUiUnixTimeMsYMDHM_A(rideRecord.getFinishTime()));
            // The duration is treated as minutes and converted to seconds, e.g. 12.5 becomes 750.
            tvRideDuration.setText(TimeDateUtil.secondsToStandardTime((long) (rideRecord.getDuration() * 60.0)));
            tvAverageSpeed.setText(StringUtil.sortReciprocalSpeed(rideRecord.getAverSpeed()));
            // The stored calorie value is scaled down by 10000 before formatting.
            tvRideCalories.setText(StringUtil.sortUiDouble1(rideRecord.getCalories() / 10000.0));

            List<XdsGpsDetail> gpsDetailList = rideRecord.getGpsDetailList();
            if (gpsDetailList != null && gpsDetailList.size() > 0) {
                for (XdsGpsDetail gpsDetail : gpsDetailList) {
                    LatLng latLng = new LatLng(gpsDetail.getLat(), gpsDetail.getLng());
                    routePointList.add(latLng);
                }
                // 点数过多时缩短间隔，使整段动画不超过时间上限
                int routeSize = routePointList.size();
                // For example, 300 points at 100 ms would take 30000 ms, over the 15000 limit. The
                // new interval is 15000 × 0.8 / 300 = 40 ms, a 12 s playback.
                if (routeSize * playInterval > PLAY_TIME_LIMIT) {
                    playInterval = (int) (PLAY_TIME_LIMIT * 0.8f / routeSize);
                    // With 4000 points the formula gives 3 ms. Anything under 5 ms becomes 0, so
                    // ticks are posted with no delay.
                    if (playInterval < 5) {// intervalLimit 5ms
                        playInterval = 0;
                    }
                }
                LogUtil.writeLog(TAG, "reset play interval.(pointSize=" + routeSize + ",playInterval=" + playInterval + ")[△]");
            } else {
                LogUtil.writeLog(TAG, "try play ride route while xdsGpsDetail is empty.[★]");
                showLimitHwShortToast(getResStr(R.string.ride_route_invalid));
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when initView.(" + e.toString() + ")");// 异常
        }
    }

    // Play Area: Play on Handler

    /**
     * 以一定的时间间隔将路线列表中的点绘制形成动画
     */
    private void playRideRouteAnimation() {
        // Without a map, this returns before scheduling another tick, so playback stops until the
        // next resume.
        if (customMap == null || customMap.getMap() == null) {
            LogUtil.writeLog(TAG, "try play route while gaoDeMap not init.");// 地图未初始化
            showLimitHwShortToast(getResStr(R.string.map_init_fail));
            return;
        }
        try {
            playIdx++;
            // Runs only on the first tick. It frames the whole route, then clears the map, the
            // polyline points and both markers so drawing starts empty.
            if (playIdx <= 0) {// 开始绘制
                GaoDeMapUtil.showCenterAreaForFullScreenMap(routePointList, customMap.getMap());
                customMap.getMap().clear();// 清除历史线段
                polyOptions.getPoints().clear();// 清除选项点列表
                customMap.removePosMarker(startMarker);
                customMap.removePosMarker(endMarker);
                startMarker = null;
                endMarker = null;
                // Guards against any value below zero reaching the list lookup.
                playIdx = 0;
            }
            // Past the end, this stops without rescheduling. A later resume also lands here,
            // because playIdx keeps growing.
            if (playIdx >= routePointList.size()) {// 播放到末尾点
                LogUtil.writeLog(TAG, "route play end.");// 已播放完毕
                handler.removeMessages(MSG_TIMER_REFRESH_ROUTE);
                return;// 播放完毕
            }

            // 当前播放点
            LatLng centerPoint = routePointList.get(playIdx);
            // The options accumulate points, so each added polyline holds the full path drawn so
            // far.
            polyOptions.add(centerPoint);
            customMap.getMap().addPolyline(polyOptions);

            // The start marker is created only once, pinned to the first route point.
            if (startMarker == null) {
                startMarker = customMap.addPosMarker(routePointList.get(0));
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_start);
                startMarker.setIcon(bitmapDescriptor);
            }
            // The end marker is replaced every tick so that it sits on the newest point.
            if (endMarker != null) {
                customMap.removePosMarker(endMarker);
                endMarker = null;
            }
            endMarker = customMap.addPosMarker(centerPoint);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_end);
            endMarker.setIcon(bitmapDescriptor);

            // Clearing pending ticks first keeps at most one tick queued at a time.
            handler.removeMessages(MSG_TIMER_REFRESH_ROUTE);
            handler.sendEmptyMessageDelayed(MSG_TIMER_REFRESH_ROUTE, playInterval);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "draw gps route exception.(" + e.toString() + ")");// 绘制线段异常
        }
    }

    // Play Area: Back Logic

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay gives the map time to appear before the first tick. Because playIdx is
        // kept, playback resumes from the next point.
        handler.sendEmptyMessageDelayed(MSG_TIMER_REFRESH_ROUTE, 500);
    }

    @Override
    protected void onPause() {
        // Dropping every queued tick stops drawing while the activity is not visible.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (customMap != null) {
            // Releases the map through CustomMap before the activity is torn down.
            customMap.onDestroy();
        }
        super.onDestroy();
    }
}
