/*
 * Shows where the rider's car was last reported on a map and calculates a riding route from the
 * user's current position to that point. Three handler loops drive the screen: one asks the cloud
 * for the car's position (retrying while the network or token is missing or a reply fails), one
 * redraws the location panel, and one redraws the signal area every 1.5 s. Replies to the position
 * request store coordinates, totals and contacts in ConstData's shared cloud data, then start a
 * reverse-geocode for the address. Tapping navigate asks the shared CustomNavi for ride routes; up
 * to three come back as overlays the user chooses between before CustomNavigateActivity opens. The
 * isPositionMode flag switches the top and bottom areas between the default position view and the
 * route-choice view.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.GetDeviceInfoRspBean;
import com.dralanix.xdsplugin.data.xds.XdsGetFrequentResultReqBean;
import com.dralanix.xdsplugin.data.xds.XdsGetFrequentResultRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.dialog.CarOfflinePosDialog;
import com.dralanix.xdsplugin.gaode.CustomMap;
import com.dralanix.xdsplugin.gaode.CustomNavi;
import com.dralanix.xdsplugin.gaode.GaoDeMap;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gets map location updates through LocationListener and route results through NaviCalcListener,
 * and handles cloud replies in response and error.
 */
public class CarPositionActivity extends BaseActivity implements GaoDeMap.LocationListener, CustomNavi.NaviCalcListener {
    private static final String TAG = CarPositionActivity.class.getSimpleName() + "_DEBUG";
    private CustomMap customMap;
    /**
     * One shared animation that scales the car marker from zero to full size; every location
     * refresh replays it.
     */
    private final Animation carMarkerAnim = new ScaleAnimation(0, 1, 0, 1);
    /**
     * Points the camera must fit when the car marker is first drawn: the user's position if known,
     * then the car's.
     */
    private final ArrayList<LatLng> posDisplayArr = new ArrayList<>();
    /**
     * Created once, on the first refresh that has a valid car position. Later refreshes only
     * re-show its info window and replay the animation, so the marker itself is not moved. It is
     * hidden while routes are shown.
     */
    private Marker carLastMarker = null;
    /**
     * Shared by the no-network and no-token paths in sendReqForCarStateData and by the failure
     * path in error. Each retry check uses the value before the decrement: 3, 2 and 1 pass, and 0
     * stops. That allows three retries in total across all three causes.
     */
    private int reqRetryTimes = 3;/** re-request car position info up to 3 times after receive rsp fail. */
    /**
     * Stays false until a reverse-geocode succeeds. While it is false, every location refresh
     * queues an address check.
     */
    private boolean carAddressOk = false;/** true means already reverse current car address OK. */
    private TextView tv_cnt_desc_black, car_pos_refresh_record;
    private TextView tv_car_state_desc, tv_car_pos_desc, tv_pos_distance;
    private ViewGroup lay_car_pos_offline, lay_car_pos_signal, lay_top_area_default;
    private ImageView iv_signal_4g, iv_signal_gps, iv_disable_car_pos;
    /**
     * Kept so a second tap on the disable icon dismisses the old popup before a new one is shown.
     */
    private PopupWindow disablePopupWindow = null;
    private ViewGroup lay_gps_work_state;
    private TextView tv_signal_gps_title;
    /**
     * Kept so opening the offline dialog again first dismisses the previous instance.
     */
    private CarOfflinePosDialog carOfflinePosDialog = null;
    private ViewGroup lay_state_desc_area, lay_strategy_main_area;
    private ViewGroup lay_strategy_item1, lay_strategy_item2, lay_strategy_item3;
    private TextView tv_strategy_duration1, tv_strategy_duration2, tv_strategy_duration3;
    private TextView tv_strategy_distance1, tv_strategy_distance2, tv_strategy_distance3;
    private ViewGroup lay_top_start_end_area;
    private TextView tv_navi_loc_from, tv_navi_loc_to;


    /**
     * Sets up the status bar and the layout, then the map and the shared CustomNavi. It then asks
     * for location permission: granting shows the live position pointer and schedules a refresh,
     * denying closes the screen. initView runs after the try block, so the views are still bound
     * when map setup throws.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);/** change status bar to transparent color. */
        StatusBarUtil.StatusBarLightMode(CarPositionActivity.this);/** set status bar text and icon color to be black. */
        setContentView(R.layout.activity_car_position);
        try {
            // The privacy flags are set before CustomMap is created, so they are in place before
            // the map is built.
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            customMap = new CustomMap();
            CustomNavi.getInstance().onCreate(this);
            customMap.onCreate(savedInstanceState, this, (TextureMapView) findViewById(R.id.car_position_map));
            customMap.setLocationListener(this);
            Permission_LOCATION(new PermissionsActivity.PermissionsListener() {
                @Override
                public void MyGranted(int requestCode) {
                    try {
                        LogUtil.writeLog(TAG, "grant location permission success.");
                        customMap.showRtLocPointer(true);
                        // The one-second delay gives the locator time to deliver a first fix
                        // before the distance and camera are computed.
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_UI_LOCATION_DATA, 1000);
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, "exception when grandLocationPermission.(" + e.toString() + ")");
                    }
                }

                @Override
                public void MyDenied(int requestCode) {
                    LogUtil.writeLog(TAG, "user denied location permission just finish.");
                    finish();
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception in onCreate.(" + e.toString() + ")");
        }
        initView();
    }

    /**
     * Binds the views and starts the car-position request. The request only queues a handler
     * message, which runs after initView returns on the same thread, so the strategy and signal
     * views bound further down are ready when it is handled. The share-role device hides the
     * disable button. The final call starts the signal-area loop in position mode.
     */
    private void initView() {
        try {
            findViewById(R.id.car_position_title_imgv).setOnClickListener(this);
            lay_top_area_default = findViewById(R.id.lay_top_area_default);
            iv_disable_car_pos = findViewById(R.id.iv_disable_car_pos);
            iv_disable_car_pos.setOnClickListener(this);
            if (ConstData.get().getDevice().isShareRole()) {
                iv_disable_car_pos.setVisibility(View.GONE);
                LogUtil.writeLog(TAG, "checked is share role so hide disableCarPos button.");
            }
            lay_gps_work_state = findViewById(R.id.lay_gps_work_state);
            lay_gps_work_state.setVisibility(View.GONE);
            tv_cnt_desc_black = findViewById(R.id.tv_cnt_desc_black);
            findViewById(R.id.iv_jump_to_black).setVisibility(View.INVISIBLE);
            iv_signal_4g = findViewById(R.id.iv_signal_4g);
            iv_signal_gps = findViewById(R.id.iv_signal_gps);
            tv_signal_gps_title = findViewById(R.id.tv_signal_gps_title);
            car_pos_refresh_record = findViewById(R.id.car_pos_refresh_record);
            TextView tv_cnt_desc_yellow = findViewById(R.id.tv_cnt_desc_yellow);
            tv_cnt_desc_yellow.setText(getResStr(R.string.tip_car_offline));
            lay_state_desc_area = findViewById(R.id.lay_state_desc_area);
            tv_car_state_desc = findViewById(R.id.tv_car_state_desc);
            tv_car_pos_desc = findViewById(R.id.tv_car_pos_desc);
            tv_pos_distance = findViewById(R.id.tv_pos_distance);
            findViewById(R.id.lay_go_pos_navigate).setOnClickListener(this);

            /** start req car position info. */
            handler.sendEmptyMessage(MSG_REQ_CAR_POSITION_INFO);

            lay_top_start_end_area = findViewById(R.id.lay_top_start_end_area);
            tv_navi_loc_from = findViewById(R.id.tv_navi_loc_from);
            tv_navi_loc_to = findViewById(R.id.tv_navi_loc_to);
            findViewById(R.id.iv_navi_start_end_back).setOnClickListener(this);
            lay_strategy_main_area = findViewById(R.id.lay_strategy_main_area);
            lay_strategy_main_area.setVisibility(View.GONE);
            lay_strategy_item1 = findViewById(R.id.lay_strategy_item1);
            lay_strategy_item1.setOnClickListener(this);
            lay_strategy_item2 = findViewById(R.id.lay_strategy_item2);
            lay_strategy_item2.setOnClickListener(this);
            lay_strategy_item3 = findViewById(R.id.lay_strategy_item3);
            lay_strategy_item3.setOnClickListener(this);
            tv_strategy_duration1 = findViewById(R.id.tv_strategy_duration1);
            tv_strategy_duration2 = findViewById(R.id.tv_strategy_duration2);
            tv_strategy_duration3 = findViewById(R.id.tv_strategy_duration3);
            tv_strategy_distance1 = findViewById(R.id.tv_strategy_distance1);
            tv_strategy_distance2 = findViewById(R.id.tv_strategy_distance2);
            tv_strategy_distance3 = findViewById(R.id.tv_strategy_distance3);
            findViewById(R.id.lay_ride_start_navigate).setOnClickListener(this);

            lay_car_pos_signal = findViewById(R.id.lay_car_pos_signal);
            lay_car_pos_offline = findViewById(R.id.lay_car_pos_offline);
            lay_car_pos_offline.setOnClickListener(this);
            /**
             * default mode is position mode(or called not navigate mode, initialize to true),
             * change to false means now is in navigate mode.
             */
            isPositionMode = true;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when initView.(" + e.toString() + ")");
        }
        // Runs after the flag is set, so the screen starts in position mode and the signal loop
        // starts.
        updateViewForMainBoardArea();
    }

    /**
     * True shows the car's status, address and signals. False shows the start and end bar and the
     * route choices. onCalculateRouteSuccess clears it, and backToPositionMode sets it.
     */
    private boolean isPositionMode = true;/** default to true. */

    /**
     * Toggles the top bar and the status panel for the current mode. Any pending signal refresh is
     * removed first. In position mode a refresh is posted right away and reschedules itself. In
     * navigate mode nothing is posted, which stops the loop until position mode returns.
     */
    private synchronized void updateViewForMainBoardArea() {
        try {
            LogUtil.writeLog(TAG, "try update top bar area to " + (isPositionMode ? "position":"navigate") + " mode.");
            handler.removeMessages(MSG_REFRESH_UI_SIGNAL_AREA);
            if (isPositionMode) {
                lay_top_start_end_area.setVisibility(View.INVISIBLE);
                lay_top_area_default.setVisibility(View.VISIBLE);
                lay_state_desc_area.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_REFRESH_UI_SIGNAL_AREA);
            } else {
                lay_top_start_end_area.setVisibility(View.VISIBLE);
                lay_top_area_default.setVisibility(View.INVISIBLE);
                lay_state_desc_area.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, "exception when update mainBoardArea.(" + ex.toString() + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomNavi.getInstance().setNaviCalcListener(this);/** reset callback at first. */
        handler.removeMessages(MSG_REQ_CHK_GPS_WORK_STATUS);
        // A pending check is removed first, so several quick resumes still send only one GPS
        // status request, one second later.
        handler.sendEmptyMessageDelayed(MSG_REQ_CHK_GPS_WORK_STATUS, 1000);/** used for chk current gps work status. */
        XdsApplication.get().reqGetHostNoticeResId();
    }

    /**
     * The route listener is cleared while paused, so CustomNavi route callbacks are not delivered
     * to a paused screen; onResume sets it again.
     */
    @Override
    protected void onPause() {
        CustomNavi.getInstance().setNaviCalcListener(null);/** set callback to be null at last. */
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears every pending message first, so no queued refresh reaches the map after
            // onDestroy has run on it below.
            handler.removeCallbacksAndMessages(null);
            if (customMap != null) {
                customMap.removePosMarker(carLastMarker);
                customMap.onDestroy();
            }
            CustomNavi.getInstance().onDestroy();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        super.onDestroy();
    }

    /**
     * Back in navigate mode returns to the position view and consumes the key. Back in position
     * mode closes the screen as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            LogUtil.writeLog(TAG, "user press back.(" + isPositionMode + ")");
            if (!isPositionMode) {// in navigate mode (not default position mode)
                backToPositionMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.car_position_title_imgv) {
                finish();
            } else if (v.getId() == R.id.iv_disable_car_pos) {
                showDisableCarLocationPopupWindow();
            } else if (v.getId() == R.id.lay_car_pos_offline) {
                // With a valid last position, the dialog shows the report time and the address and
                // can start routing. Without one, only a toast appears.
                if(ConstData.get().getXdsCloudData().isLastPosValid()) {
                    LogUtil.writeLog(TAG, "car address get already now show navigate dialog.");
                    String lastPosReportTime = StringUtil.sortUiUnixTimeMsYMDHM_noSpace(ConstData.get().getXdsCloudData().getLastPosReportTime());
                    String lastPosAddress = ConstData.get().getXdsCloudData().getLastPosAddress();
                    showCarOfflinePosDialog(lastPosReportTime, lastPosAddress);
                } else {
                    LogUtil.writeLog(TAG, "never get available car address so no need show navigate dialog.");
                    showLimitHwShortToast(getResStr(R.string.car_pos_chk_failed));
                }
            } else if (v.getId() == R.id.lay_go_pos_navigate) {
                // Routing needs a stored car position. Without one, a toast appears and nothing is
                // calculated.
                if(ConstData.get().getXdsCloudData().isLastPosValid()) {
                    startCalculateRouteForNavigate();
                } else {
                    LogUtil.writeLog(TAG, "never get available car address so no need show navigate dialog.");
                    showLimitHwShortToast(getResStr(R.string.car_pos_chk_failed));
                }
            } else if (v.getId() == R.id.iv_navi_start_end_back) {
                backToPositionMode();
            } else if (v.getId() == R.id.lay_ride_start_navigate) {
                startCertainPathNavigate();
            } else if (v.getId() == R.id.lay_strategy_item1) {
                // Each strategy row selects its index among the sorted route ids, then redraws the
                // overlays and the camera for that route.
                routeSel = 0;
                updateViewRouteStrategy();
            } else if (v.getId() == R.id.lay_strategy_item2) {
                routeSel = 1;
                updateViewRouteStrategy();
            } else if (v.getId() == R.id.lay_strategy_item3) {
                routeSel = 2;
                updateViewRouteStrategy();
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Restores the default view in a fixed order: the mode flag, the top bar and signal loop, the
     * car marker, then the selection reset. All route overlays are removed from the map and
     * forgotten, so the next calculation starts empty.
     */
    private void backToPositionMode() {
        try {
            isPositionMode = true;// first to change main top area.
            updateViewForMainBoardArea();
            if (carLastMarker != null) {
                carLastMarker.setVisible(true);
            }
            routeSel = -1;
            clearOverlayRoute(true);
            lay_strategy_main_area.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when backToPositionMode.(" + e.toString() + ")");
        }
    }

    /**
     * Coalesces location callbacks. While a refresh is already pending, more fixes add nothing, so
     * the UI redraws at most once per second however often the locator reports.
     */
    @Override
    public void onLocation(AMapLocation aMapLocation) {
        /** when receive customMap location info, schedule a ui refresh if none is pending. */
        if (!handler.hasMessages(MSG_REFRESH_UI_LOCATION_DATA)) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI_LOCATION_DATA, 1000);
        }
    }

    /**
     * Only failed position requests are retried, after 1.5 s, while the shared retry counter
     * allows it. A failed GPS status request is ignored, because the signal loop asks again when
     * the status is unknown.
     */
    @Override
    public void error(final FailureBean bean) {
        if (bean.getPathsEnum() == PathEnum.xdsGetDeviceInfo) {
            LogUtil.writeLog(TAG, "received xdsGetDeviceInfo error rsp.");
            if (reqRetryTimes-- > 0) {
                LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                handler.sendEmptyMessageDelayed(MSG_REQ_CAR_POSITION_INFO, 1500);
            }
        } else if (bean.getPathsEnum() == PathEnum.xdsGetFrequentResult) {
            LogUtil.writeLog(TAG, "received xdsGetFrequentResult error rsp.");
            // don't care for chk req error.
        } else {
            LogUtil.writeLog(TAG, "received unknown error rsp.(" + bean.toString() + ")");
        }
    }

    /**
     * A position reply stores the coordinates, then the mileage, duration, calories, report time
     * and both contacts. If parsing lng or lat throws, none of the later fields are stored. The
     * finally block still forces an immediate location refresh either way. A GPS status reply
     * stores the status and redraws the signal area at once, rather than waiting up to 1.5 s.
     */
    @Override
    public void response(final SuccessBean bean) {
        if (bean.getPathsEnum() == PathEnum.xdsGetDeviceInfo) {
            LogUtil.writeLog(TAG, "try start parse xdsGetDeviceInfo rsp.");
            try {
                final GetDeviceInfoRspBean dataBean = (GetDeviceInfoRspBean) bean.getDataBean();
                XdsCloudData xdsCloudData = ConstData.get().getXdsCloudData();
                // The longitude is parsed first because the store takes (lng, lat). A value that
                // is not a number throws here and skips the rest of the block.
                double lng = Double.parseDouble(dataBean.getLng());
                double lat = Double.parseDouble(dataBean.getLat());
                xdsCloudData.setLastPosLngLat(lng, lat);
                // The address lookup is asynchronous, so the refresh in finally shows "--" for the
                // address. The text appears on a later refresh once the lookup has stored it.
                reqAddressByLatLng(lat, lng);// only update address when get LatLng.
                xdsCloudData.setTotalMileage(dataBean.getMileage());
                xdsCloudData.setTotalDuration(dataBean.getDuration());
                xdsCloudData.setTotalCalories(dataBean.getCalories());
                xdsCloudData.setLastPosReportTime(dataBean.getGpsUpdateTime());
                ConstData.get().getCarSettingData().setContactFirst(dataBean.getContactFirst());
                ConstData.get().getCarSettingData().setContactSecond(dataBean.getContactSecond());
            } catch (Exception ex) {
                LogUtil.writeLog(TAG, ex.toString());
            } finally {
                LogUtil.writeLog(TAG, "parse xdsGetDeviceInfo rsp end try refresh ui.");
                handler.sendEmptyMessage(MSG_REFRESH_UI_LOCATION_DATA);
            }
        } else if (bean.getPathsEnum() == PathEnum.xdsGetFrequentResult) {
            try {
                final XdsGetFrequentResultRspBean dataBean = (XdsGetFrequentResultRspBean) bean.getDataBean();
                LogUtil.writeLog(TAG, "try start parse xdsGetFrequentResultRspBean rsp.(" + dataBean.toString() +")");
                ConstData.get().getCarStateData().setGpsStatus(dataBean.getGpsStatus());
                handler.removeMessages(MSG_REFRESH_UI_SIGNAL_AREA);
                handler.sendEmptyMessage(MSG_REFRESH_UI_SIGNAL_AREA);
            } catch (Exception ex) {
                LogUtil.writeLog(TAG, ex.toString());
            }
        } else {
            LogUtil.writeLog(TAG, "received unknown rsp.(" + bean.toString() + ")");
        }
    }

    /** only used for start req. has error prevent check inside method. */
    private synchronized void sendReqForCarStateData() {
        // Checks the network first, then the token. Each missing requirement schedules a retry in
        // 2.5 s while the shared counter allows it. With both present, it posts the device-info
        // request, whose reply arrives in response or error under xdsGetDeviceInfo.
        try {
            /** ready query car status from xdsCloud so network and xdsServiceToken must available check at first. */
            if (!ConstData.get().getLocalState().isNetAvailable()) {
                LogUtil.writeLog(TAG, "try req for xdsGetDeviceInfo while network not available.");
                if (reqRetryTimes-- > 0) {
                    LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                    handler.sendEmptyMessageDelayed(MSG_REQ_CAR_POSITION_INFO, 2500);
                }
                return;
            }
            if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
                LogUtil.writeLog(TAG, "try send req for xdsCloudData.");
                final XdsMainReqBean bean = new XdsMainReqBean(PathEnum.xdsGetDeviceInfo);
                bean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
                bean.setDeviceId(ConstData.get().getDevice().getSn());
                bean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
                // The request carries the token, the device serial and the hardware device id. The
                // reply fills the position data that updateViewForLocation reads.
                getUrl().postAsyncOrJson(bean);
            } else {
                LogUtil.writeLog(TAG, "send req for xdsCloudData while token not available.");
                if (reqRetryTimes-- > 0) {
                    LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                    handler.sendEmptyMessageDelayed(MSG_REQ_CAR_POSITION_INFO, 2500);
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when sendReqForCarState.(" + e.toString() +")");
        }
    }

    /** req current gps work status, no retry on failure. */
    private void sendReqForGpsWorkStatus() {
        // A one-shot GPS status request. It is repeated from onResume and, while the status is
        // unknown, from the signal loop, not from a failure path.
        try {
            /** ready query car status from xdsCloud so network and xdsServiceToken must available check at first. */
            if (!ConstData.get().getLocalState().isNetAvailable()) {
                LogUtil.writeLog(TAG, "try req for sendReqForGpsWorkStatus while network not available.");
                return;
            }
            if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
                LogUtil.writeLog(TAG, "try send req for sendReqForGpsWorkStatus.");
                final XdsGetFrequentResultReqBean bean = new XdsGetFrequentResultReqBean();
                bean.setMsgType("1");
                bean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
                bean.setDeviceId(ConstData.get().getDevice().getSn());
                bean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
                getUrl().postAsyncOrJson(bean);
            } else {
                LogUtil.writeLog(TAG, "send req for sendReqForGpsWorkStatus while token not available.");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when sendReqForGpsWorkStatus.(" + e.toString() +")");
        }
    }

    /**
     * Starts a reverse-geocode in the device's language. On success it stores the formatted
     * address and sets carAddressOk, which stops further checks. On failure it stores an empty
     * address, which chkRefreshCarAddress sees as "ask again".
     */
    private synchronized void reqAddressByLatLng(double lat, double lng) {
        boolean isChinese = AppInfoUtils.isChineseEnvironment(this);
        GaoDeMapUtil.getAddressByLatLng(new LatLng(lat, lng), this, isChinese, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The code treats result code 1000 with a non-null address as success; anything
                // else counts as failure.
                if (rCode == 1000 && result.getRegeocodeAddress() != null) {
                    LogUtil.writeLog(TAG, "query address by LatLng success.");
                    carAddressOk = true;
                    String formatAddress = result.getRegeocodeAddress().getFormatAddress();
                    ConstData.get().getXdsCloudData().setLastPosAddress(formatAddress);
                } else {
                    LogUtil.writeLog(TAG, "query address by LatLng failed.(errCode="+rCode+")");
                    ConstData.get().getXdsCloudData().setLastPosAddress("");
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                LogUtil.writeLog(TAG, "query address by LatLng onGeocodeSearched.(errCode="+i+")");
            }
        });
    }

    /**
     * Runs once per location refresh while no address has been resolved. It asks again only when
     * the stored address is null or empty and the stored "lng,lat" string parses to a position
     * isPosValid accepts. Before the first cloud reply there is no valid position, so nothing is
     * sent.
     */
    private void chkRefreshCarAddress() {
        try {
            final XdsCloudData xdsCloudData = ConstData.get().getXdsCloudData();
            String lastPosAddress = xdsCloudData.getLastPosAddress();
            if (lastPosAddress == null || lastPosAddress.isEmpty()) {
                double lng, lat; lng = lat = -360;
                if (xdsCloudData.isLastPosValid()) {
                    // The string holds longitude first, so "121.47,31.23" gives lng 121.47 and lat
                    // 31.23. A string without exactly one comma leaves the -360 defaults.
                    String[] strings = xdsCloudData.getLastPosLngLat().split(",");
                    if (strings.length == 2) {
                        lng = Double.parseDouble(strings[0]);
                        lat = Double.parseDouble(strings[1]);
                    }
                }
                if (GaoDeMapUtil.isPosValid(lat, lng)) {
                    LogUtil.writeLog(TAG, "latLng get already while no available address now retrying.");
                    reqAddressByLatLng(lat, lng);
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Redraws the location panel in order: the car state text, the address, the distance from the
     * user, the report time, and finally the car marker. Each part falls back to "--" when its
     * input is missing. The state and the position parts sit in separate try blocks, so a failure
     * in one still lets the other draw.
     */
    private synchronized void updateViewForLocation() {
        final String STR_NONE = "--";
        StringBuilder builder;
        /** -360 means LatLng not initialized yet. */
        double lastLat, lastLng, userLat, userLng;
        lastLat = lastLng = userLat = userLng = -360;
        /** first refresh car status from car-status data pool. */
        try {
            String carState = getResStr(R.string.pos_last);
            // The checks are ordered: riding mode 1 wins over charging. Charging wins over parking
            // mode 0. Any other state keeps the generic last-position text.
            if (ConstData.get().getCarStateData().getCyclingMode() == 1) {
                carState = getResStr(R.string.car_pos_state_riding);
            } else if (ConstData.get().getCarStateData().getChargingStatus() == 1) {
                carState = getResStr(R.string.car_pos_state_charging);
            } else if (ConstData.get().getCarStateData().getCyclingMode() == 0) {
                carState = getResStr(R.string.car_pos_state_parking);
            }
            tv_car_state_desc.setText(carState);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when update car status.(" + e.toString()+ ")");
        }
        /** refresh car address info, user-pos navigate info and last position marker. */
        try {
            /** second refresh address info */
            if (ConstData.get().getXdsCloudData().isLastPosValid()) {
                String lastPosLngLat = ConstData.get().getXdsCloudData().getLastPosLngLat();
                /** parse last car position data received from xdsCloud. */
                String[] strings = lastPosLngLat.split(",");
                if (strings.length == 2) {
                    lastLng = Double.parseDouble(strings[0]);
                    lastLat = Double.parseDouble(strings[1]);
                }
            }
            builder = new StringBuilder();
            /** get real-time user position from locator service. */
            try {
                // Reads the location shared in ConstData. If it is not available yet, the
                // exception is caught and the -360 defaults stay, so the distance shows "--km".
                userLat = ConstData.aMapLocation.getLatitude();
                userLng = ConstData.aMapLocation.getLongitude();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when get real-time user location.(" + e.toString() +")");
            }

            LatLng lastPos = GaoDeMapUtil.isPosValid(lastLat, lastLng) ? new LatLng(lastLat, lastLng):null;
            LatLng userPos = GaoDeMapUtil.isPosValid(userLat, userLng) ? new LatLng(userLat, userLng):null;

            String carAddress = ConstData.get().getXdsCloudData().getLastPosAddress();
            // The address is shown only with a valid car position, so an address kept from an
            // earlier position is not shown with no position.
            if (GaoDeMapUtil.isPosValid(lastLat, lastLng) && carAddress != null && !carAddress.isEmpty()) {
                builder.append(carAddress);
            } else {
                builder.append(STR_NONE);
            }
            tv_car_pos_desc.setText(builder.toString());

            String carDistance = STR_NONE + "km";
            if (lastPos != null && userPos != null) {
                // A straight-line distance in metres, converted to kilometres. For example, 2340 m
                // gives 2.34 and is shown as "2.34km". The -1 error result gives -0.001, which
                // fails the km >= 0 check and keeps "--km".
                float meterDistance = GaoDeMapUtil.calcLineDistanceMeter(userPos, lastPos);/** [-1 means error] */
                float km = meterDistance / 1000;
                if (km >= 0) {
                    carDistance = StringUtil.formatFloat2Decimal(km) + "km";
                }
            }
            tv_pos_distance.setText(carDistance);

            /** refresh car position refresh time. */
            long refreshUnixTime = ConstData.get().getXdsCloudData().getLastPosReportTime();
            // The report time is shown as month, day, hour and minute, followed by the refresh
            // label. The same text becomes the marker's info-window snippet.
            String refreshTime = StringUtil.sortUiUnixTimeMsMDHM(refreshUnixTime);
            builder = new StringBuilder(refreshTime);
            builder.append(getResStr(R.string.btn_refresh));
            car_pos_refresh_record.setText(builder.toString());
            // Sent on every refresh until a lookup succeeds. With about one refresh per second
            // while locations arrive, a failed address is retried at about that rate.
            if (!carAddressOk) {/** chk to re-get failed address again. */
                handler.sendEmptyMessage(MSG_CHK_REFRESH_CAR_ADDRESS);
            }

            /** finally draw last position on the LatLng map. */
            if (carLastMarker == null && GaoDeMapUtil.isPosValid(lastLat, lastLng)) {
                // The marker uses the car's last position, its title, and the report time as
                // snippet, and the default icon is replaced by the red location drawable.
                carLastMarker = customMap.addPosMarker(lastPos, getResStr(R.string.car_pos_last), refreshTime);
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red);
                carLastMarker.setIcon(bitmapDescriptor);
                // The camera is fitted only once, together with the marker's creation. If the user
                // position is unknown at that moment, it frames the car alone.
                posDisplayArr.clear();
                if (userPos != null) {
                    posDisplayArr.add(userPos);
                } else {
                    LogUtil.writeLog(TAG, "try show center area while userPos not init yet.");
                }
                posDisplayArr.add(lastPos);
                customMap.showCenterAreaByLatLng(posDisplayArr);
            }
            // Each refresh pops the info window and replays the one-second grow-in animation,
            // including while the marker is hidden.
            if (carLastMarker != null) {
                carLastMarker.showInfoWindow();
                carMarkerAnim.setDuration(1000);
                carLastMarker.setAnimation(carMarkerAnim);
                carLastMarker.startAnimation();
            }
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, "exception when update ui.(" + ex.toString() + ")");
        }
    }

    /**
     * What codes 1000–1001 and 2000–2002 redraw or request is set by the switch in the handler
     * below.
     */
    private final int MSG_REFRESH_UI_LOCATION_DATA = 1000;
    private final int MSG_REFRESH_UI_SIGNAL_AREA = 1001;
    private final int MSG_REQ_CAR_POSITION_INFO = 2000;
    private final int MSG_CHK_REFRESH_CAR_ADDRESS = 2001;
    private final int MSG_REQ_CHK_GPS_WORK_STATUS = 2002;
    /**
     * Built in a field initializer with no Looper argument, so it uses the looper of the thread
     * that constructs the activity, the main thread. Every UI redraw and request therefore runs
     * there in sequence. Delayed self-posting keeps the loops running until onDestroy removes
     * every message.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI_LOCATION_DATA:
                    updateViewForLocation();
                    break;
                case MSG_REFRESH_UI_SIGNAL_AREA:
                    updateViewForSignalArea();
                    break;
                case MSG_REQ_CAR_POSITION_INFO:
                    sendReqForCarStateData();
                    break;
                case MSG_CHK_REFRESH_CAR_ADDRESS:
                    chkRefreshCarAddress();
                    break;
                case MSG_REQ_CHK_GPS_WORK_STATUS:
                    sendReqForGpsWorkStatus();
                    break;
                default:
                    LogUtil.writeLog(TAG, "handle unknown msg.(" + msg.what + ")");
                    break;
            }
            return false;
        }
    });

    /** calculate ride route from user position to car last position. */
    private void startCalculateRouteForNavigate() {
        // Routing is refused up front without a network, with a toast and no change to the screen.
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "network not available cannot start navigate.");
            showLimitHwShortToast(getResStr(R.string.navi_no_network));
            return;
        }
        LogUtil.writeLog(TAG, "start calculate route for navigate.");
        try {
            // Clears the old selection, the strategy panel and every old overlay before asking, so
            // the new result's route ids fill an empty routeOverlays. The car marker is hidden so
            // it does not overlap the route's end point.
            routeSel = -1;
            lay_strategy_main_area.setVisibility(View.GONE);
            tv_navi_loc_to.setText("");
            clearOverlayRoute(true);/** clear one time at first. */
            if (carLastMarker != null) {
                carLastMarker.setVisible(false);
            }
            startList.clear();
            endList.clear();
            tv_navi_loc_from.setText(getResStr(R.string.route_pos_start));
            tv_navi_loc_to.setText(getResStr(R.string.car_pos_last));
            // The same "lng,lat" parsing as elsewhere, with -1.0 as the default. When the parsed
            // position fails isPosValid, a toast shows and no route is requested.
            double lat, lng; lat = lng = -1.0;
            if (ConstData.get().getXdsCloudData().isLastPosValid()) {
                String lastPosLngLat = ConstData.get().getXdsCloudData().getLastPosLngLat();
                LogUtil.writeLog(TAG, "try parse saved carLastPosition LngLat string.(" + lastPosLngLat + ")");
                /** parse last car position data received from xdsCloud. */
                String[] strings = lastPosLngLat.split(",");
                if (strings.length == 2) {
                    lng = Double.parseDouble(strings[0]);
                    lat = Double.parseDouble(strings[1]);
                }
            }
            if (!GaoDeMapUtil.isPosValid(lat, lng)) {
                showLimitHwShortToast(getResStr(R.string.parse_car_pos_failed));
                return;
            }
            NaviLatLng carLastPos = new NaviLatLng(lat, lng);
            // The result arrives later through onCalculateRouteSuccess or onCalculateRouteFailure,
            // and only while this screen is registered as the listener between onResume and
            // onPause.
            CustomNavi.getInstance().reqCalculateRideRoute(carLastPos);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when calculate route for navigate.(" + e.toString() + ")");
        }
    }

    /** show offline last-position dialog, confirm starts route calculation for navigate. */
    private void showCarOfflinePosDialog(String refreshTime, String address) {
        try {
            if (carOfflinePosDialog != null) {
                carOfflinePosDialog.dismiss();
            }
            // A new dialog is made on every call. Confirm starts the same route calculation as the
            // navigate button, and cancel does nothing.
            carOfflinePosDialog = new CarOfflinePosDialog(this);
            carOfflinePosDialog.setListener(new CarOfflinePosDialog.NavigateListener() {
                @Override
                public void confirm() {
                    startCalculateRouteForNavigate();
                }
                @Override
                public void cancel() {
                }
            });
            carOfflinePosDialog.setCarOfflinePosDesc(refreshTime, address);
            carOfflinePosDialog.show();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when showCarOfflinePosDialog.(" + e.toString()+")");
        }
    }

    /** show popup window ask user whether really turn off car-pos or not. */
    private void showDisableCarLocationPopupWindow() {
        try {
            if (disablePopupWindow != null) {
                disablePopupWindow.dismiss();
            }
            // The popup holds a single action. It turns car-position sharing off, marks the change
            // as waiting to be reported, opens the settings screen and closes this one.
            final View view = View.inflate(this, R.layout.lay_car_position_pop, null);
            view.findViewById(R.id.tv_disable_car_pos).setOnClickListener(v -> {
                LogUtil.writeLog(TAG, "user select disable car position function.");
                ConstData.get().getXdsCloudData().setCarPosShareEnabled(false);
                ConstData.get().getXdsCloudData().setCarPosShareWaitReport(true);
                startActivity(new Intent(this, CarPositionSetActivity.class));
                finish();
            });
            // Passing true as the last argument makes the popup focusable, and it is anchored just
            // below the disable icon with no offset.
            disablePopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            disablePopupWindow.setOutsideTouchable(true);
            disablePopupWindow.setTouchable(true);
            disablePopupWindow.showAsDropDown(iv_disable_car_pos, 0,0);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when showDisableCarLocation window.(" + e.toString()+")");
        }
    }

    /********************************* navigate related method below *********************************/
    protected final List<NaviLatLng> startList = new ArrayList<>();
    protected final List<NaviLatLng> endList = new ArrayList<>();
    /**
     * SparseArray keeps its keys in ascending order. Strategy row i therefore shows the route with
     * the i-th smallest id, not the order CustomNavi returned.
     */
    private final SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();/** key means routeId that is unique. */
    /**
     * It indexes routeOverlays by position (0 to 2), not by route id. It is reset to -1 whenever
     * routes are cleared or the screen returns to position mode.
     */
    private int routeSel = -1;  // index of selected route, -1 means none selected.

    /**
     * Always takes every overlay off the map. Only with removeAllPath true are the entries dropped
     * too. With false they stay so updateViewRouteStrategy can add them back with new
     * transparency.
     */
    private void clearOverlayRoute(boolean removeAllPath) {
        try {
            for (int i = 0; i < routeOverlays.size(); i++) {
                RouteOverLay temp = routeOverlays.valueAt(i);
                temp.removeFromMap();
            }
            if (removeAllPath) {
                routeOverlays.clear();
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when xxx.(" + e.toString()+")");
        }
    }

    /**
     * Redraws the route choice from routeOverlays and routeSel. Every overlay is taken off the
     * map, and the first three are added back, with the selected one opaque and the others at 35%.
     * Their rows are filled with time and length, the chosen row is highlighted, the chosen route
     * id is handed to CustomNavi, and the camera is fitted to that route. Any exception drops back
     * to position mode.
     */
    private synchronized void updateViewRouteStrategy() {
        LatLngBounds bounds = null;
        try {
            clearOverlayRoute(false);// first remove all.
            lay_strategy_item1.setBackground(null);
            lay_strategy_item2.setBackground(null);
            lay_strategy_item3.setBackground(null);
            if (routeOverlays.size() <= 0) {
                LogUtil.writeLog(TAG, "try update route strategy while no invalid path.");
                return;
            }
            // At most three routes are shown, one per strategy row. Extra routes stay stored but
            // are never drawn.
            int loopTimes = routeOverlays.size();
            if(loopTimes > 3) {
                loopTimes = 3;
            }
            // A selection outside the shown rows returns after the overlays are cleared, leaving
            // no route on the map and no row highlighted.
            if (routeSel < 0 || routeSel >= loopTimes) {
                return;
            }
            int key;
            ViewGroup[] layStrategy = {lay_strategy_item1, lay_strategy_item2, lay_strategy_item3};
            TextView[] tvDuration = {tv_strategy_duration1, tv_strategy_duration2, tv_strategy_duration3};
            TextView[] tvDistance = {tv_strategy_distance1, tv_strategy_distance2, tv_strategy_distance3};
            for (int i = 0; i < loopTimes; i++) {
                key = routeOverlays.keyAt(i);
                RouteOverLay overLay = routeOverlays.get(key);
                overLay.setTransparency(routeSel == i ? 1f:0.35f);// only selected is 100%
                overLay.addToMap();
                // The time is divided by 60 and the length by 1000 for the minute and kilometre
                // labels. For example, 1530 and 4200 show as 25.5 minutes and about 4.2
                // kilometres.
                float duration = overLay.getAMapNaviPath().getAllTime() / 60f;
                float distance = overLay.getAMapNaviPath().getAllLength() / 1000f;
                String duration_str = StringUtil.formatFloat1Decimal(duration) + getResStr(R.string.minute);
                String distance_str = getResStr(R.string.about) + StringUtil.formatFloat1Decimal(distance) + getResStr(R.string.kilometer);
                tvDuration[i].setText(duration_str);
                tvDistance[i].setText(distance_str);
                if (routeSel == i) {
                    // Only the selected route's bounds are kept, for the camera fit below.
                    bounds = overLay.getAMapNaviPath().getBoundsForPath();
                }
            }

            layStrategy[routeSel].setBackgroundResource(R.drawable.lin_round_bg_16_gray);
            /** set referenced calcRouteId for later navigate. */
            key = routeOverlays.keyAt(routeSel);
            // The route id stored here is the one the navigation screen follows when
            // startCertainPathNavigate opens it.
            CustomNavi.getInstance().setNavigateTargetPath(key);
            if (bounds != null) {// show route path full_screen.
                final ArrayList<LatLng> routePoints = new ArrayList<>();
                // The two bounds corners are enough for the map helper to frame the whole selected
                // route.
                routePoints.add(bounds.southwest);
                routePoints.add(bounds.northeast);
                GaoDeMapUtil.showCenterAreaForFullScreenMap(routePoints, customMap.getMap());
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "update route strategy exception.(" + e.toString() + ")");
            backToPositionMode();
        }
    }

    /**
     * Opens the navigation screen for the route chosen through CustomNavi. This screen is reset to
     * position mode, whether or not the start succeeded, so returning shows the default view.
     */
    private synchronized void startCertainPathNavigate() {
        try {
            LogUtil.writeLog(TAG, "user click for start navigate.");
            startActivity(new Intent(this, CustomNavigateActivity.class));
            backToPositionMode();/** clean up. */
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "start navigate exception.(" + e.toString() + ")");
            backToPositionMode();/** clean up. */
        }
    }
    /********************************* navigate related method above *********************************/

    /** below part is all about signal status area. */
    /**
     * [icon use for display 4g signal level with count 5]
     */
    private final int[] sig4gArr = new int[] {
            R.drawable.signal_0,
            R.drawable.signal_4g_1,
            R.drawable.signal_4g_2,
            R.drawable.signal_4g_3,
            R.drawable.signal_4g_4
    };
    /**
     * [icon use for display gps signal level with count 5]
     */
    private final int[] sigGpsArr = new int[] {
            R.drawable.signal_0,
            R.drawable.signal_gps_1,
            R.drawable.signal_gps_2,
            R.drawable.signal_gps_3,
            R.drawable.signal_gps_4
    };
    /**
     * Redraws the signal area, then always reschedules itself 1.5 s later, even after an
     * exception. This loop ends only when updateViewForMainBoardArea removes the message or
     * onDestroy clears the handler. Signals show only in position mode with a 4G or BLE link;
     * otherwise the offline panel replaces them.
     */
    private synchronized void updateViewForSignalArea() {
        try {
            // The two link flags are combined with a bitwise OR, which is true when either link is
            // up.
            boolean isBindLinked = ConstData.get().getDevice().isOnline4g() | ConstData.get().getLocalState().isOnLineBle();
            if (isPositionMode && isBindLinked) {
                lay_car_pos_offline.setVisibility(View.GONE);
                lay_car_pos_signal.setVisibility(View.VISIBLE);
                int signal4gLevel = ConstData.get().getCarStateData().getSignal4g();
                int signalGpsLevel = ConstData.get().getCarStateData().getSignalGps();
                // The level is reused to hold a drawable id. Levels 0 to 4 pick their own icon, so
                // level 2 gives signal_4g_2. Negative or larger values fall back to the level-0
                // icon.
                if (signal4gLevel >= 0 && signal4gLevel < sig4gArr.length) {
                    signal4gLevel = sig4gArr[signal4gLevel];
                } else {
                    signal4gLevel = sig4gArr[0];
                }
                if (signalGpsLevel >= 0 && signalGpsLevel < sigGpsArr.length) {
                    signalGpsLevel = sigGpsArr[signalGpsLevel];
                } else {
                    signalGpsLevel = sigGpsArr[0];
                }
                iv_signal_4g.setImageResource(signal4gLevel);
                int gpsStatus = ConstData.get().getCarStateData().getGpsStatus();
                // GPS status 0 or 1 shows the work-state panel with the booting tip and the normal
                // level icon.
                if (gpsStatus == 0 || gpsStatus == 1) {
                    lay_gps_work_state.setVisibility(View.VISIBLE);
                    tv_signal_gps_title.setAlpha(1.0f);
                    iv_signal_gps.setImageResource(signalGpsLevel);
                    tv_cnt_desc_black.setText(getResStr(R.string.tip_gps_work_status_booting));
                } else if (gpsStatus == 2) {
                    lay_gps_work_state.setVisibility(View.VISIBLE);
                    tv_signal_gps_title.setAlpha(0.6f);
                    iv_signal_gps.setImageResource(R.mipmap.no_signal);
                    tv_cnt_desc_black.setText(getResStr(R.string.tip_gps_work_status_boot_fail));
                } else if (gpsStatus >= 3 && gpsStatus <= 7) {
                    lay_gps_work_state.setVisibility(View.GONE);
                    tv_signal_gps_title.setAlpha(1.0f);
                    iv_signal_gps.setImageResource(signalGpsLevel);
                } else {
                    // Any other value, for example one not yet set from a reply, hides the panel
                    // and asks the cloud again in 1.5 s. Because the loop reruns every 1.5 s, the
                    // request repeats until a known status arrives.
                    lay_gps_work_state.setVisibility(View.GONE);
                    tv_signal_gps_title.setAlpha(1.0f);
                    iv_signal_gps.setImageResource(signalGpsLevel);
                    handler.removeMessages(MSG_REQ_CHK_GPS_WORK_STATUS);
                    // repeat req while gpsStatus is unknown.
                    handler.sendEmptyMessageDelayed(MSG_REQ_CHK_GPS_WORK_STATUS, 1500);
                }
            } else {
                lay_car_pos_signal.setVisibility(View.GONE);
                lay_car_pos_offline.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when update signalArea.(" + e.toString() + ")");
        }
        // used for check repeatedly.
        handler.removeMessages(MSG_REFRESH_UI_SIGNAL_AREA);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_UI_SIGNAL_AREA, 1500);
    }


    /********************************* navigate callback related method below *********************************/
    @Override
    public void onInitNaviSuccess() {
        /** refresh ui to show user current location. */
        LogUtil.writeLog(TAG, "first time init AMapNavi object ok.");
        // A pending refresh is replaced, so initialisation gives exactly one redraw a second
        // later.
        handler.removeMessages(MSG_REFRESH_UI_LOCATION_DATA);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_UI_LOCATION_DATA, 1000);
    }

    /**
     * Turns the calculated route ids into overlays, using paths looked up in CustomNavi's shared
     * map. Ids with no path are skipped. With none usable it toasts and returns to position mode.
     * Otherwise it shows as many strategy rows as there are routes (up to three), switches to
     * navigate mode and selects the first row.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        try {
            int[] routeIds = aMapCalcRouteResult.getRouteid();
            int routeCount = routeIds.length;
            LogUtil.writeLog(TAG, "onCalculateRouteSuccess receive route.(count="+routeCount+")");
            final HashMap<Integer, AMapNaviPath> paths = CustomNavi.getInstance().getNaviPaths();
            for (int i = 0; i < routeCount; i++) {
                AMapNaviPath path = paths.get(routeIds[i]);
                if (path != null) {
                    final RouteOverLay rol = new RouteOverLay(customMap.getMap(), path, this);
                    // Traffic colouring and traffic lights are turned off, so the selected and
                    // unselected routes differ only by transparency.
                    rol.setTrafficLine(false);
                    rol.setLightsVisible(false);
                    routeOverlays.put(routeIds[i], rol);
                }
            }
            final int pathCount = routeOverlays.size();
            if (pathCount <= 0) {
                LogUtil.writeLog(TAG, "onCalculateRouteSuccess while no invalid path.");
                showLimitHwShortToast(getResStr(R.string.navi_calc_route_failed));
                backToPositionMode();
                return;
            }

            lay_strategy_main_area.setVisibility(View.VISIBLE);
            lay_strategy_item1.setVisibility(View.VISIBLE);
            // One path shows row 1 only. Two paths show rows 1 and 2. Three or more show all three
            // rows, matching the cap of three in updateViewRouteStrategy.
            if (pathCount == 1) {
                lay_strategy_item2.setVisibility(View.GONE);
                lay_strategy_item3.setVisibility(View.GONE);
            } else if (pathCount == 2) {
                lay_strategy_item2.setVisibility(View.VISIBLE);
                lay_strategy_item3.setVisibility(View.GONE);
            } else {
                lay_strategy_item2.setVisibility(View.VISIBLE);
                lay_strategy_item3.setVisibility(View.VISIBLE);
            }

            // The mode is switched before the redraw call, so the top bar changes to start and end
            // and the signal loop stops.
            isPositionMode = false;// false means now is in navigate mode.
            updateViewForMainBoardArea();// change main area for multiple start and end.
            // The first sorted route id is selected by default. The user can change it with the
            // strategy rows before starting.
            routeSel = 0;
            updateViewRouteStrategy();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "onCalculateRouteSuccess exception.(" + e.toString() + ")");
            showLimitHwShortToast(getResStr(R.string.navi_calc_route_failed));
            backToPositionMode();
        }
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult errorInfo) {
        try {
            int code = errorInfo.getErrorCode();
            LogUtil.writeLog(TAG, "onCalculateRouteFailure.(errCode=" + code + ")");
            // The numeric code from the result is appended in parentheses after the failure
            // message. Nothing else on the screen is reset here.
            showLimitHwShortToast(getResStr(R.string.navi_calc_route_failed) + "(" + code + ")");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /********************************* navigate callback related method above *********************************/
}
