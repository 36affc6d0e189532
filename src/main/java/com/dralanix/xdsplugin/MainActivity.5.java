package com.dralanix.xdsplugin;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.MyPagerAdapter;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.event.NetworkEvent;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.BleStateReceiver;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.NetStateReceiver;
import com.dralanix.xdsplugin.util.NetworkUtil;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Main plugin page. It owns the BLE and network receivers, the SmartHome binding and the car-data
 * channel choice, and it drives refreshes by posting numbered messages to handler.
 */
public class MainActivity extends BaseActivity {
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private ScrollView sv_main;
    private TextView main_title_tv_title;

    //=========== REGION Head =========//
    private ImageView iv_nps, iv_nps_point;
    private ViewGroup lay_top_tip_area;
    private ViewGroup lay_top_tip_content_red;
    private TextView tv_cnt_desc_red;
    private ImageView iv_jump_to_red;

    //=========== REGION Battery =========//
    private ImageView iv_power;
    private ViewGroup lay_battery_area;
    private ImageView iv_battery_state;
    private TextView tv_battery;
    private TextView tv_current_state;

    //=========== REGION ViewPage =========//
    private ImageView iv_page_icon;
    //car data display
    private View v_showGearTipMark;
    private TextView tv_continuable_mileage, tv_continuable_mileage_unit;
    private TextView tv_count_mileage, tv_count_mileage_unit;
    private TextView tv_ride_gear_mode, tv_ridingModeShow;
    //device display
    private TextView tv_4g_state_desc;
    private TextView tv_main_ble_stat;
    private ImageView iv_reconnect_ble;

    //lay last ride record info
    private ViewGroup lay_last_ride_record;
    private ViewGroup lay_last_ride_record_empty;
    private TextView tv_ride_record_mileage,tv_ride_record_time_stamp,tv_ride_record_take_time,tv_ride_record_calories,tv_ride_record_product_ele;
    private ImageView iv_ride_record_type_img;
    private ViewGroup lay_ride_record_product_ele;


    //=========== REGION ModuleNavi =========//

    //one key seek car
    private ViewGroup lay_one_key_seek_car;
    private ImageView iv_one_key_seek_car_tips;
    private View v_showSeekCarPopMark;
    //car location
    private View v_showCarPosTipMark;
    //ride sport
    private ViewGroup lay_ride_sport;
    //ride navigate
    private ViewGroup lay_ride_navigate;
    private View v_showNaviBleTipMark;

    //=========== REGION Foot =========//
    private ViewGroup lay_car_check;
    private ViewGroup lay_car_setting;

    //local receiver
    private BleStateReceiver mLocalBleReceiver;
    private NetStateReceiver mLocalNetReceiver;

    //message handler and callbacks
    final Handler handler;
    private final ICallback iCallbackSubscribeBle;
    private final ICallback iCallbackConnectBle;
    private final HiRealTimeListener hiRealTimeStopListener;

    private void initView() {
        sv_main = this.findViewById(R.id.sv_main);
        main_title_tv_title = this.findViewById(R.id.main_title_tv_title);
        this.findViewById(R.id.main_title_img_left).setOnClickListener(MainActivity.this);
        this.findViewById(R.id.main_title_img_right).setOnClickListener(MainActivity.this);

        iv_nps = this.findViewById(R.id.iv_nps);
        iv_nps.setOnClickListener(MainActivity.this);
        iv_nps_point = this.findViewById(R.id.iv_nps_point);
        iv_nps_point.setOnClickListener(MainActivity.this);
        // The NPS entry and the top tip area start hidden and are only shown later.
        iv_nps.setVisibility(View.GONE);
        iv_nps_point.setVisibility(View.GONE);

        lay_top_tip_area = this.findViewById(R.id.lay_top_tip_area);
        lay_top_tip_area.setVisibility(View.GONE);

        // These views are looked up inside the tip area, so their ids only need to be unique
        // within it.
        lay_top_tip_content_red = (ViewGroup) lay_top_tip_area.findViewById(R.id.lay_top_tip_content_red);
        lay_top_tip_content_red.setOnClickListener(MainActivity.this);
        tv_cnt_desc_red = (TextView) lay_top_tip_content_red.findViewById(R.id.tv_cnt_desc_red);
        iv_jump_to_red = (ImageView) lay_top_tip_content_red.findViewById(R.id.iv_jump_to_red);

        //Battery module
        iv_power = this.findViewById(R.id.iv_power);
        iv_power.setOnClickListener(MainActivity.this);
        lay_battery_area = this.findViewById(R.id.lay_battery_area);
        iv_battery_state = this.findViewById(R.id.iv_battery_state);
        tv_battery = this.findViewById(R.id.tv_battery);
        tv_current_state = this.findViewById(R.id.tv_current_state);

        //ViewPage module
        List<View> listViews = new ArrayList<>(2);
        View v_viewPage_1 = View.inflate(this, R.layout.lay_viewpage_1, null);//car data display
        View v_viewPage_2 = View.inflate(this, R.layout.lay_viewpage_2, null);//device display
        listViews.add(v_viewPage_1);
        listViews.add(v_viewPage_2);

        ViewPager vp_center_area = this.findViewById(R.id.vp_center_area);
        vp_center_area.setAdapter(new MyPagerAdapter(listViews));
        iv_page_icon = this.findViewById(R.id.iv_page_icon);
        iv_page_icon.setImageResource(R.mipmap.vp_left_icon);

        vp_center_area.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager has two pages: index 0 is car data and index 1 is device info. Any
                // index other than 1 shows the left icon, which matches the initial icon set
                // above.
                iv_page_icon.setImageResource(position == 1 ?
                        R.mipmap.vp_right_icon : R.mipmap.vp_left_icon
                );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        v_showGearTipMark = this.findViewById(R.id.v_showGearTipMark);
        //car data display
        tv_continuable_mileage = v_viewPage_1.findViewById(R.id.tv_continuable_mileage);
        tv_continuable_mileage_unit = v_viewPage_1.findViewById(R.id.tv_continuable_mileage_unit);

        tv_count_mileage = v_viewPage_1.findViewById(R.id.tv_count_mileage);
        tv_count_mileage_unit = v_viewPage_1.findViewById(R.id.tv_count_mileage_unit);

        tv_ride_gear_mode = v_viewPage_1.findViewById(R.id.tv_ride_gear_mode);
        tv_ridingModeShow = v_viewPage_1.findViewById(R.id.tv_ridingModeShow);
        //device display
        tv_4g_state_desc = v_viewPage_2.findViewById(R.id.tv_4g_state_desc);
        v_viewPage_2.findViewById(R.id.tv_4g_state_base).setOnClickListener(MainActivity.this);
        tv_main_ble_stat = v_viewPage_2.findViewById(R.id.tv_main_ble_stat);
        iv_reconnect_ble = v_viewPage_2.findViewById(R.id.iv_reconnect_ble);
        iv_reconnect_ble.setOnClickListener(MainActivity.this);

        //更多 'Ride Record'
        this.findViewById(R.id.tv_ride_record_more).setOnClickListener(MainActivity.this);

        //lay last ride record info
        lay_last_ride_record = this.findViewById(R.id.lay_last_ride_record);
        lay_last_ride_record_empty = this.findViewById(R.id.lay_last_ride_record_empty);
        tv_ride_record_mileage = this.findViewById(R.id.tv_ride_record_mileage);
        tv_ride_record_time_stamp = this.findViewById(R.id.tv_ride_record_time_stamp);

        this.findViewById(R.id.lay_ride_record_goto_detail).setOnClickListener(MainActivity.this);//go to detail
        tv_ride_record_take_time = this.findViewById(R.id.tv_ride_record_take_time);
        tv_ride_record_calories = this.findViewById(R.id.tv_ride_record_calories);
        iv_ride_record_type_img = this.findViewById(R.id.iv_ride_record_type_img);
        lay_ride_record_product_ele = this.findViewById(R.id.lay_ride_record_product_ele);
        tv_ride_record_product_ele = this.findViewById(R.id.tv_ride_record_product_ele);

        //one key seek car
        lay_one_key_seek_car = this.findViewById(R.id.lay_one_key_seek_car);
        lay_one_key_seek_car.setOnClickListener(MainActivity.this);
        iv_one_key_seek_car_tips = this.findViewById(R.id.iv_one_key_seek_car_tips);
        iv_one_key_seek_car_tips.setOnClickListener(MainActivity.this);
        v_showSeekCarPopMark = this.findViewById(R.id.v_showSeekCarPopMark);
        //car location
        this.findViewById(R.id.lay_car_location).setOnClickListener(MainActivity.this);
        v_showCarPosTipMark = this.findViewById(R.id.v_showCarPosTipMark);
        //ride sport
        lay_ride_sport = this.findViewById(R.id.lay_ride_sport);
        lay_ride_sport.setOnClickListener(MainActivity.this);
        //ride navigate
        lay_ride_navigate = this.findViewById(R.id.lay_ride_navigate);
        lay_ride_navigate.setOnClickListener(MainActivity.this);
        v_showNaviBleTipMark = this.findViewById(R.id.v_showNaviBleTipMark);

        lay_car_check = this.findViewById(R.id.lay_car_check);
        lay_car_check.setOnClickListener(MainActivity.this);
        lay_car_setting = this.findViewById(R.id.lay_car_setting);
        lay_car_setting.setOnClickListener(MainActivity.this);

        //foot bottom
        this.findViewById(R.id.iv_after_sale).setOnClickListener(MainActivity.this);
        this.findViewById(R.id.iv_product_encyclopedia).setOnClickListener(MainActivity.this);
    }

    /**
     * isStart true sets up the receivers, the initial state, the binding and EventBus. false
     * releases all of them and resets the shared state.
     */
    private void initSetupState(boolean isStart) {
        String sPluginInfo = AppInfoUtils.getVersionInfoAsPluginRunning(true);

        if (isStart) {
            LogUtil.writeLog(TAG, "xdsPlugin init state for start." + "(" + sPluginInfo + ")");
            // Receivers are registered before the initial check, so a change right after the state
            // is read is still delivered.
            regBleBroadcastReceiver(true);
            regNetBroadcastReceiver(true);
            initChkBleAndNetworkState();
            // Binding starts the chain that leads to getHmsCode once it succeeds.
            initBindSmartHomeForHmsCode();
            // EventBus delivers only to registered subscribers, so events posted before this line
            // do not reach this activity.
            EventBus.getDefault().register(MainActivity.this);

        } else {
            LogUtil.writeLog(TAG, "xdsPlugin free state for exit." + "(" + sPluginInfo + ")");
            getUrl().cancel();
            // Cancel queued timeouts and refreshes first, so none of them fire while the channels
            // below are being closed.
            handler.removeCallbacksAndMessages(null);

            // Teardown runs in this order: unsubscribe BLE, then disconnect it, then stop the
            // receivers and EventBus, then clear the handler again, and reset the shared
            // singletons last, once nothing started above can still reach them.
            reqSwitchBleSubscribeState(false, null);
            reqSwitchBleConnectState(false, null);
            regBleBroadcastReceiver(false);
            regNetBroadcastReceiver(false);
            EventBus.getDefault().unregister(MainActivity.this);

            // This second clear drops anything queued while the steps above ran, so no message is
            // left to run after the singletons are reset.
            handler.removeCallbacksAndMessages(null);
            HiHealthDataStore.stopReadingHeartRate(MainActivity.this, hiRealTimeStopListener);
            HostRemoteControlManager.resetInstance(MainActivity.this);
            XdsSharedData.resetInstance();
            ConstData.reset();
        }
    }

    /**
     * init check the local system ble and network state.
     */
    private void initChkBleAndNetworkState() {
        LogUtil.writeLog(TAG, "init check local system ble and network state.");
        //check ble state.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The share role is read first so both branches can suppress the dialog and the toast.
        boolean isShareRole = ConstData.get().getDevice().isShareRole();
        // No adapter means the device has no Bluetooth, so both BLE flags are forced false.
        if (bluetoothAdapter == null) {//local system not support ble.
            ConstData.get().getLocalState().setOnLineBle(false);
            ConstData.get().getLocalState().setBleSwitchOn(false);
            if (isShareRole) {//not show err when is shareRole.
                //local system not support ble.
            } else {
                showErrorDialogByStrictState(getResStr(R.string.dev_not_support_ble));
            }
            LogUtil.writeLog(TAG, "local system not support ble.[★]");
        } else {
            boolean isBleEnabled = bluetoothAdapter.isEnabled();
            ConstData.get().getLocalState().setBleSwitchOn(isBleEnabled);
            LogUtil.writeLog(TAG, "local system ble is " + (isBleEnabled ? "enabled." : "disabled.[★]"));
            if (isShareRole) {//not show dialog when is shareRole.
            } else {
                if (!isBleEnabled) {//prompt to open ble.
                    String defaultTip = getResStr(R.string.tip_open_ble);
                    showLimitHwShortToast(defaultTip);
                }
            }
        }

        //check network state.
        boolean isNetEnabled = NetworkUtil.isAnyNetworkEnable();
        ConstData.get().getLocalState().setNetAvailable(isNetEnabled);
        // 4000 is also sent by the BLE and network listeners after a state change. Sending it here
        // starts the same handling for the initial state.
        handler.sendEmptyMessage(4000);
        LogUtil.writeLog(TAG, "local system network is " + (isNetEnabled ? "enabled." : "disabled.[★]"));
    }

    /**
     * register ble broadcastReceiver.
     *
     * @param isReg true to register, false to unregister
     */
    private void regBleBroadcastReceiver(boolean isReg) {
        try {
            if (isReg) {
                // The receiver and its listener are created only once and reused when it is
                // registered again.
                if (null == mLocalBleReceiver) {
                    mLocalBleReceiver = new BleStateReceiver();
                    mLocalBleReceiver.setBleSwitchListener(new BleStateReceiver.BleSwitchListener() {
                        @Override
                        public void onSystemStateON() {
                            LogUtil.writeLog(TAG, "local system ble switch on.");
                            ConstData.get().getLocalState().setBleSwitchOn(true);
                            handler.sendEmptyMessage(1000);
                            // Only queue 4000 when none is pending, so toggling BLE on quickly
                            // does not stack several delayed refreshes. It is sent 1.5 s after the
                            // switch-on event.
                            if (!handler.hasMessages(4000)) {
                                handler.sendEmptyMessageDelayed(4000, 1500L);
                            }

                        }

                        @Override
                        public void onSystemStateOFF() {
                            LogUtil.writeLog(TAG, "local system ble switch off.[★]");
                            ConstData.get().getLocalState().setBleSwitchOn(false);
                            // Switching BLE off also drops the link, so the online flag is cleared
                            // together with the switch flag, before the handler is notified.
                            ConstData.get().getLocalState().setOnLineBle(false);
                            handler.sendEmptyMessage(1000);
                            handler.sendEmptyMessage(4000);
                            chkChangeStateForReconnectBle(2, "system ble state off");

                        }
                    });
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态改变
                intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");// 蓝牙开启
                intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");// 蓝牙关闭
                registerReceiver(mLocalBleReceiver, intentFilter, null, null);
            } else {
                if (null != mLocalBleReceiver) {
                    // Detach the listener before unregistering, so a broadcast still being
                    // delivered cannot call back into this activity. Exceptions are only logged,
                    // so exit continues.
                    mLocalBleReceiver.setBleSwitchListener(null);
                    unregisterReceiver(mLocalBleReceiver);
                }
                mLocalBleReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * register net broadcastReceiver.
     *
     * @param isReg true to register, false to unregister
     */
    private void regNetBroadcastReceiver(boolean isReg) {
        try {
            if (isReg) {
                if (null == mLocalNetReceiver) {
                    mLocalNetReceiver = new NetStateReceiver();
                    /*
                     * 监听系统网络变化
                     */
                    mLocalNetReceiver
                            .setOnNetChangedListener(new NetStateReceiver.OnSysNetChangeListener() {

                                @Override
                                public void onSysNetEnabled() {
                                    // This trusts the broadcast and does not query again, unlike
                                    // onSysNetChanged below.
                                    ConstData.get().getLocalState().setNetAvailable(true);
                                    LogUtil.writeLog(TAG, "local system network enabled.");

                                }

                                @Override
                                public void onSysNetChanged() {
                                    // Query the live state, because a change broadcast does not
                                    // say whether any network is still up.
                                    boolean isNetEnabled = NetworkUtil.isAnyNetworkEnable();//this is the real time result.
                                    ConstData.get().getLocalState().setNetAvailable(isNetEnabled);
                                    LogUtil.writeLog(TAG, "local system network changed." + "(" + isNetEnabled + ")");
                                    // NetworkEvent is posted only when the network is lost. 4000
                                    // is sent in both cases.
                                    if (!isNetEnabled) {//network off just send msg.
                                        EventBus.getDefault().post(new NetworkEvent(true));
                                    }
                                    handler.sendEmptyMessage(4000);
                                }
                            });
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("wifi_state");// 监听wifi状态的变化
                filter.addAction("networkInfo");// 监视网络状态变化
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// 网络连接状态变化
                filter.addAction("networkInfo");// 监视网络状态变化
                registerReceiver(mLocalNetReceiver, filter);
            } else {
                if (null != mLocalNetReceiver) {
                    // Same order as the BLE receiver: detach the listener, then unregister.
                    mLocalNetReceiver.setOnNetChangedListener(null);
                    unregisterReceiver(mLocalNetReceiver);
                }
                mLocalNetReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * init bindSmartHomeForHmsCode.
     */
    private synchronized void initBindSmartHomeForHmsCode() {
        LogUtil.writeLog(TAG, "try init binding SmartHome and start timeout check.");
        // Remove any pending 1004 before arming it, so a repeated bind restarts the 6 s timeout
        // instead of queueing a second one. Both callbacks cancel it.
        handler.removeMessages(1004);
        handler.sendEmptyMessageDelayed(1004, 6000L);
        HostRemoteControlManager.getInstance().onBind(MainActivity.this, new ICallback() {
            @Override
            public void onSuccess(int errCode, String errMsg, String response) {
                handler.removeMessages(1004);
                String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                sLogInfo += ",[ThreadName=" + Thread.currentThread().getName();
                sLogInfo += ",ThreadId=" + Thread.currentThread().getId() + "]";
                LogUtil.writeLog(TAG, "init binding SmartHome onSuccess." + "(" + sLogInfo + ")");
                // The HMS code is requested only after a successful bind.
                initGetHmsCodeForCarData();

            }

            @Override
            public void onFailure(int errCode, String errMsg, String response) {
                handler.removeMessages(1004);
                String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                sLogInfo += "[ThreadName=" + Thread.currentThread().getName();
                sLogInfo += ",ThreadId=" + Thread.currentThread().getId() + "]";
                LogUtil.writeLog(TAG, "init binding SmartHome onFailure." + "(" + sLogInfo + ")[★]");
                showErrorDialogByStrictState(getResStr(R.string.bind_hi_link_fail));
            }
        });
    }

    /**
     * init getHmsCode info for get carData.
     */
    private synchronized void initGetHmsCodeForCarData() {
        LogUtil.writeLog(TAG, "try init get HmsCode.");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getHmsCode");
            jsonObject.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonObject.put("subAppId", "YOUR_SUB_APP_ID");
            jsonObject.put("targetValue", 0);

            LogUtil.writeLog(TAG, "try call getHmsCode ready check timeout.");
            // The 1005 timeout is 20 s and is armed before the network check. Both callbacks and
            // the catch block cancel it.
            handler.removeMessages(1005);
            handler.sendEmptyMessageDelayed(1005, 20000L);

            if (!NetworkUtil.isAnyNetworkEnable()) {
                LogUtil.writeLog(TAG, "network not available when get HmsCode so force exit." + "[★]"
                        + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"
                );
                showErrorDialogByStrictState(getResStr(R.string.phone_net_exp_chk_try_later));
                return;
            }

            HostRemoteControlManager.getInstance().call(jsonObject.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    handler.removeMessages(1005);
                    String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg
                            + ",rspLen=" + (response != null ? response.length() : 0);
                    LogUtil.writeLog(TAG, "call getHmsCode rsp onSuccess." + "(" + sLogInfo + ")");
                    // The HMS code is read from errMsg, not from response; response is only logged
                    // by its length. On success the handler gets 2000 at once and 5001 after 2.5
                    // s.
                    ConstData.get().getDevice().setHmsCode(errMsg);
                    handler.sendEmptyMessage(2000);
                    handler.sendEmptyMessageDelayed(5001, 2500L);
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    handler.removeMessages(1005);
                    String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getHmsCode rsp onFailure." + "(" + sLogInfo + ")[★]");
                    showErrorDialogByStrictState(getResStr(R.string.request_hms_fail));
                }
            });

        } catch (Exception e) {
            handler.removeMessages(1005);
            LogUtil.writeLog(TAG, "init get HmsCode exception." + "(" + e.toString() + ")[★]");
            showErrorDialogByStrictState(getResStr(R.string.request_hms_fail));
        }

    }

    private synchronized void chkChannelForCarData() {
        //check bindHome.
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "check channel refresh data failed for SmartHome or HmsCode not init yet." + "[★]");
            chkChangeStateForReconnectBle(2, "chk channel while not bind");
            return;
        }
        //check device register.
        if (ConstData.get().getDevice().isNotRegister()) {
            LogUtil.writeLog(TAG, "check channel refresh data failed for device not register yet." + "[★]");
            chkChangeStateForReconnectBle(2, "chk channel while not register");
            return;
        }

        // The 4G listener is added before the channel is chosen, whether BLE or 4G is used
        // afterwards.
        chkAll4gAddDeviceProfileListener();

        // BLE is used only when the switch is on and the user is not in the share role. Otherwise
        // 4G is used if any network is up.
        if (ConstData.get().getLocalState().isBleSwitchOn() && !ConstData.get().getDevice().isShareRole()) {
            //select ble channel for getCarData.
            LogUtil.writeLog(TAG, "select ble channel and chk reSubscribeBle for get carStateData.");
            reqSwitchBleSubscribeState(true, iCallbackSubscribeBle);

        } else {
            if (ConstData.get().getLocalState().isNetAvailable()) {
                //select 4G channel for getCarData.
                LogUtil.writeLog(TAG, "select 4G channel for get carStateData.");
                // Every path that does not use BLE calls chkChangeStateForReconnectBle with 2.
                chkChangeStateForReconnectBle(2, "chk channel while ble off or is shareRole.");
                getCarDataForMainPageByBleOr4G(false);
            } else {
                LogUtil.writeLog(TAG, "neither ble nor network available cannot get carStateData." + "[★]");
                chkChangeStateForReconnectBle(2, "chk channel while ble and network not available");
            }
        }
    }

    /**
     * check ble connection and refresh car state data.
     */
    private synchronized void chkConnectBleForCarData() {
        LogUtil.writeLog(TAG, "chk connectBle and try refresh carStateData.");
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "ble offline now trying reSubscribeBle and reconnect ble...");
            // While BLE is offline a reconnect is requested. If 4G is online and the car data
            // suggests it, the page is also filled over 4G so it does not wait for BLE.
            reqSwitchBleConnectState(true, iCallbackConnectBle);

            if (ConstData.get().getDevice().isOnline4g() && ConstData.get().getCarStateData().suggestRetryInitializeBy4G()) {
                LogUtil.writeLog(TAG, "checked less initialized items when connectBle so try 4g." + "[△]");
                getCarDataForMainPageByBleOr4G(false);
            }
        } else {
            LogUtil.writeLog(TAG, "ble is online so directly req for carStateData by ble.");
            // When BLE is online, data is read over BLE and chkChangeStateForReconnectBle is still
            // called with 2.
            getCarDataForMainPageByBleOr4G(true);
            chkChangeStateForReconnectBle(2,"reconnect ble while already online.");
        }

    }

}
