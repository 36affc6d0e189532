package com.dralanix.xdsplugin;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.xds.DeviceRegisterReqBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsMapPrivacyReqBean;
import com.dralanix.xdsplugin.data.xds.XdsPrivacyReqBean;
import com.dralanix.xdsplugin.data.xds.XdsSiteShareReqBean;
import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.NetworkUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    final static String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private View v_showSeekCarPopMark;
    private PopupWindow seekCarTipPopupWindow;
    private ImageView iv_reconnect_ble;
    private ReconnectBleResultDialog reconnectBleResultDialog;
    private TextView tv_4g_state_desc, tv_main_ble_stat, tv_ride_gear_mode, tv_ridingModeShow;
    private TextView tv_current_state, tv_battery;
    private ImageView iv_battery_state, iv_power;
    private TextView tv_count_mileage_unit, tv_continuable_mileage;
    private TextView tv_count_mileage, tv_continuable_mileage_unit;

    final Handler handler;
    private final ICallback iCallbackCommon;
    private long lastJumpHostViewTimeMillis;

    /**
     * Asks for or reports the plugin privacy state. Without network it shows an error dialog and
     * returns; without a valid token it shows a dialog and schedules message 2000 after 3500 ms.
     */
    private void sendReqForPluginPrivacy(boolean req0Or1) {
        if (!NetworkUtil.isAnyNetworkEnable()) {
            try {
                String tip = getResStr(R.string.load_fail_please_retry);
                if (req0Or1) {
                    LogUtil.writeLog(TAG, "network exception when req xdsPluginPrivacy.[★]");
                }
                else {
                    LogUtil.writeLog(TAG, "network exception when report xdsPluginPrivacy agreement.[★]");
                }
                showErrorDialogByStrictState(tip);
                return;
            }
            catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when sendReqForPluginPrivacy.(" + e.toString() + ")");
            }
        }
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsPluginPrivacy info.");
            XdsPrivacyReqBean writeBean = new XdsPrivacyReqBean();
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            // true sends privacy type 0 as a query; false sends type 1 and also attaches the
            // stored plugin privacy version to report the agreement.
            writeBean.setPrivacyType(req0Or1 ? 0 : 1);
            writeBean.setUnionId(ConstData.get().getXdsCloudData().getUnionId());
            if (!req0Or1) {
                String privacyVersion = ConstData.get().getXdsCloudData().getPluginPrivacyVersion();
                LogUtil.writeLog(TAG, "try report xdsPluginPrivacy agreement.（version=" + privacyVersion + ")");
                writeBean.setPrivacyVersion(privacyVersion);
            }
            getUrl().postAsyncOrJson(writeBean);
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsPluginPrivacy while token not available.(" + req0Or1 + ")[★]");
            String tip = getResStr(R.string.net_exp_when_req_protocol);
            showErrorDialogByStrictState(tip);

            // Removing first and then posting restarts the 3500 ms delay on every call, so only
            // one message 2000 is ever pending. The other senders instead keep an already pending
            // one and do not push it back.
            handler.removeMessages(2000);
            handler.sendEmptyMessageDelayed(2000, 3500);
        }
    }

    /**
     * Without network it returns silently, with no dialog and no retry.
     */
    private void sendReqForGaoDePrivacy(boolean req0Or1) {
        if (!NetworkUtil.isAnyNetworkEnable()) {
            LogUtil.writeLog(TAG, "try req for xdsGaoDeMapPrivacy while network not available.[★]");
            return;
        }
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsGaoDeMapPrivacy info.");
            XdsMapPrivacyReqBean writeBean = new XdsMapPrivacyReqBean();
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            writeBean.setPrivacyType(req0Or1 ? 0 : 1);
            writeBean.setUnionId(ConstData.get().getXdsCloudData().getUnionId());
            getUrl().postAsyncOrJson(writeBean);
            LogUtil.writeLog(TAG, "try req for xdsGaoDeMapPrivacy.(req=" + writeBean.toString() + ")");
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsGaoDeMapPrivacy while token not available.[★]");

            // Only posts when none is pending, so repeated calls share one message 2000 and its
            // delay is not reset.
            if (!handler.hasMessages(2000)) {
                handler.sendEmptyMessageDelayed(2000, 3500);
            }
        }
    }

    private void sendReqForDeviceRegister() {
        if (!NetworkUtil.isAnyNetworkEnable()) {
            LogUtil.writeLog(TAG, "try req for xdsDeviceRegister while network not available.[★]");
            return;
        }
        // 已拿到最新Token，才触发请求
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            // 仅HmsCode存在时，才触发请求，否则提示错误
            if (ConstData.get().getDevice().getHmsCode() != null) {
                DeviceRegisterReqBean writeBean = new DeviceRegisterReqBean();
                writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
                writeBean.setDeviceId(ConstData.get().getDevice().getSn());
                writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
                writeBean.setHwDeviceSn(ConstData.get().getDevice().getSn());
                writeBean.setHmsCode(ConstData.get().getDevice().getHmsCode());
                writeBean.setClientId("YOUR_CLIENT_ID");
                writeBean.setClientSecret("YOUR_CLIENT_SECRET");
                writeBean.setProductId(ConstData.get().getDevice().getProductId());
                getUrl().postAsyncOrJson(writeBean);
                LogUtil.writeLog(TAG, "try req for xdsDeviceRegister.(req=" + writeBean.toString() + ")");
            }
            else {
                LogUtil.writeLog(TAG, "try req for xdsDeviceRegister while HmsCode is null.[★]");
                String tip = getResStr(R.string.tip_hms_code_invalid);
                showErrorDialogByStrictState(tip);
            }
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsDeviceRegister while token not available.[★]");
            String tip = getResStr(R.string.server_exp_when_reg_dev);
            showErrorDialogByStrictState(tip);

            if (!handler.hasMessages(2000)) {
                handler.sendEmptyMessageDelayed(2000, 3500);
            }
        }
    }

    private void sendReqForCarPosShareSet(boolean set1Or0) {
        // 寻车位置是否分享
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsSiteShare while network not available.[★]");
            return;
        }
        // 任意情况下，确保最新Token可用后，才触发请求
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            // The share switch is sent as the string "1" or "0", not as a boolean.
            String locationSwitch = (set1Or0 ? "1" : "0");

            XdsSiteShareReqBean writeBean = new XdsSiteShareReqBean();
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            writeBean.setLocationSwitch(locationSwitch);
            writeBean.setUnionId(ConstData.get().getXdsCloudData().getUnionId());
            getUrl().postAsyncOrJson(writeBean);
            LogUtil.writeLog(TAG, "try req for xdsSiteShare.(req=" + writeBean.toString() + ")");
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsSiteShare while token not available.[★]");

            if (!handler.hasMessages(2000)) {
                handler.sendEmptyMessageDelayed(2000, 3500);
            }
        }
    }

    private void sendReqFor4gNetworkStatus() {
        // 是否有网络可用
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsNetworkStatus while network not available.[★]");
            return;
        }
        // 任意情况下，确保最新Token可用后，才触发请求
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            XdsMainReqBean writeBean = new XdsMainReqBean(PathEnum.xdsNetworkStatus);
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            getUrl().postAsyncOrJson(writeBean);
            LogUtil.writeLog(TAG, "try req for xdsNetworkStatus.(req=" + writeBean.toString() + ")");
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsNetworkStatus while token not available.[★]");

            if (!handler.hasMessages(2000)) {
                handler.sendEmptyMessageDelayed(2000, 3500);
            }
        }
    }

    private void sendReqForRideSportsSearchCache() {
        // 是否有网络可用
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportSearch cache while network not available.");
            return;
        }
        // 任意情况下，确保最新Token可用后，才触发请求
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportSearch cache...");
            XdsMainReqBean writeBean = new XdsMainReqBean(PathEnum.xdsRideSportSearch);
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            getUrl().postAsyncOrJson(writeBean);
        }
        else {
            LogUtil.writeLog(TAG, "try req for xdsRideSportSearch cache while token not available.[★]");
        }
    }

    private void reqJumpToHostViewForAfterSalePage() {
        String data = ConstData.get().getDevice().getDeviceId();
        // Opens host page "10008" with the device id as data.
        reqJumpToHostView("10008", iCallbackCommon, data);
    }

    private void reqJumpToHostViewForProductWikipediaPage() {
        String productId = ConstData.get().getDevice().getProductId();
        // Opens host page "10020" with the product id as data.
        reqJumpToHostView("10020", iCallbackCommon, productId);
    }

    /**
     * dataOrNull is added under "data" only when non-null. If the host service is not bound, a
     * short toast is shown and nothing is sent.
     */
    private void reqJumpToHostView(String targetView, ICallback callback, String dataOrNull) {
        LogUtil.writeLog(TAG, "try jump to SmartHome page.(targetView=" + targetView + ")");
        // 华为智慧生活是否仍能连接
        if (HostRemoteControlManager.getInstance().isBind()) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // Calls less than 1000 ms after the last accepted one are dropped, e.g. accepted
                // at t, ignored at t+800, accepted at t+1200. The field starts at 0, so the first
                // call always passes.
                if ((currentTimeMillis - lastJumpHostViewTimeMillis) < 1000) {
                    LogUtil.writeLog(TAG, "operate too frequently so ignored.");
                    return;
                }
                // The timestamp is taken before the JSON is built, so a call that later throws
                // still starts the 1000 ms window.
                lastJumpHostViewTimeMillis = currentTimeMillis;

                // 组装方法几项参数
                JSONObject jsObj = new JSONObject();
                jsObj.put("functionName", "openHostView");// 打开页面的方法
                jsObj.put("accessId", ConstData.get().getDevice().getAccessId());// 设备的access_id
                jsObj.put("targetView", targetView);// 要打开的页面id
                if (dataOrNull != null) {
                    jsObj.put("data", dataOrNull);
                }

                LogUtil.writeLog(TAG, "call openHostView().(req=" + jsObj.toString() + ")");
                HostRemoteControlManager.getInstance().call(jsObj.toString(), callback);
            }
            catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }
        else {
            LogUtil.writeLog(TAG, "call openHostView() failed for SmartHome disconnected.");
            String tip = getResStr(R.string.hi_link_srv_disconnect);
            showLimitHwShortToast(tip);
        }
    }

    private void showSeekCarTipPopupWindow() {
        try {
            // Dismisses any earlier popup first, so at most one is shown.
            if (seekCarTipPopupWindow != null) {
                seekCarTipPopupWindow.dismiss();
                seekCarTipPopupWindow = null;
            }
            View view = View.inflate(this, R.layout.lay_seek_car_pop, null);
            // Tapping the popup content dismisses it and clears the field, so the next show starts
            // fresh.
            view.setOnClickListener((v) -> {
                try {
                    if (seekCarTipPopupWindow != null) {
                        seekCarTipPopupWindow.dismiss();
                        seekCarTipPopupWindow = null;
                    }
                }
                catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            });
            // The focusable flag together with outside touch lets a tap outside the popup dismiss
            // it.
            seekCarTipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            seekCarTipPopupWindow.setOutsideTouchable(true);
            seekCarTipPopupWindow.setTouchable(true);
            seekCarTipPopupWindow.showAsDropDown(v_showSeekCarPopMark, 0, 0);
        }
        catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when showSeekCarTip window.(" + e.toString() + ")");
        }
    }

    private void updateViewFor4gSignalDesc() {
        // Xds平台4G卡是否过期
        boolean xdsCardExpire = ConstData.get().getXdsCloudData().isXds4gCardExpire();
        int color4gCardExpiredText = HiLinkUtil.get4gCardExpiredTextColor(xdsCardExpire);
        // An expired card overrides the signal level, so the level text and colour are not read in
        // that case.
        if (xdsCardExpire) {
            tv_4g_state_desc.setText(getResStr(R.string.signal_4g_card_expired));
            tv_4g_state_desc.setTextColor(color4gCardExpiredText);
        }
        else {
            // HiLink平台4G信号级别显示文本
            int signal4G = ConstData.get().getCarStateData().getSignal4g();
            String signal4GTextDesc = HiLinkUtil.get4gSignalTextDesc(signal4G);
            int color4GSignalText = HiLinkUtil.get4gSignalTextColor(signal4G);

            if (signal4GTextDesc == null) {
                LogUtil.writeLog(TAG, "unknown signal4G value.(" + signal4G + ")[★]");
            }
            // A level with no known text falls back to "--" and is logged above.
            tv_4g_state_desc.setText(signal4GTextDesc == null ? "--" : signal4GTextDesc);
            tv_4g_state_desc.setTextColor(color4GSignalText);
        }
    }

    private void updateViewForBleConnectState() {
        // 蓝牙当前是否在线
        boolean bleOnline = ConstData.get().getLocalState().isOnLineBle();
        // 蓝牙开关是否开启
        boolean bleSwitchOn = ConstData.get().getLocalState().isBleSwitchOn();
        // Share roles always show "not supported" and hide the reconnect button, returning before
        // the online and switch flags are used.
        if (ConstData.get().getDevice().isShareRole()) {
            LogUtil.writeLog(TAG, "is share role so show not support ble.");
            // 1、同步蓝牙连接图标
            iv_reconnect_ble.setVisibility(View.GONE);
            // 2、同步蓝牙连接态文本
            tv_main_ble_stat.setText(getResStr(R.string.ble_not_support));
            return;
        }

        // 蓝牙连接态文本及蓝牙重连按钮
        if (bleOnline && bleSwitchOn) {
            // 1、蓝牙连接状态文本
            tv_main_ble_stat.setText(getResStr(R.string.ble_connected));
            // 2、蓝牙重连按钮
            iv_reconnect_ble.setVisibility(View.GONE);
            // 3、若打开了蓝牙重连结果提示弹窗，则关闭
            if (reconnectBleResultDialog != null) {
                // Closing the result dialog once connected stops it staying open over a state that
                // is already fixed; any error during dismiss is only logged.
                try {
                    reconnectBleResultDialog.dismiss();
                    reconnectBleResultDialog = null;
                    LogUtil.writeLog(TAG, "fix close reconnectBleResultDialog when update bleConnectState.([△]");
                }
                catch (Exception e) {
                    LogUtil.writeLog(TAG, "ignore reconnectBleResultDialog state when update bleConnectState for not exist."
                            + "(" + e.toString() + ")");
                }
            }
        }
        else {
            // 1、蓝牙连接状态文本
            tv_main_ble_stat.setText(getResStr(R.string.ble_disconnected));
            // 2、蓝牙重连按钮
            iv_reconnect_ble.setVisibility(View.VISIBLE);
        }

        String log1 = "bleOnline=" + bleOnline + "," + "bleSwitchOn=" + bleSwitchOn;
        // GONE is also logged as "INVISIBLE", since only VISIBLE is told apart.
        String log2 = "bleStateText=" + tv_main_ble_stat.getText() + "," + "bleReconnImg="
                + (iv_reconnect_ble.getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE");
        LogUtil.writeLog(TAG, "try update view for bleConnectState.(" + log1 + "," + log2 + ")");
    }

    private void updateViewForCyclingGear() {
        // 当前骑行档位
        int cyclingGear = ConstData.get().getCarStateData().getCyclingGear();
        String delta1 = HiLinkUtil.getCyclingGearTextDesc(cyclingGear);
        String delta2 = HiLinkUtil.getCyclingGearTypeDesc(cyclingGear);

        if (delta1 == null) {
            LogUtil.writeLog(TAG, "unknown cyclingGear value.(" + cyclingGear + ")[★]");
        }

        // 档位文本
        tv_ride_gear_mode.setText(delta1 == null ? "--" : delta1);

        // 档位类型
        tv_ridingModeShow.setText(delta2);
    }

    private void updateViewForMileage() {
        long odometerKm = ConstData.get().getCarStateData().getOdometer();
        double continuableMileage = ConstData.get().getCarStateData().getContinuableMileage();

        // 按照设置的单位显示里程
        if (ConstData.get().getCarSettingData().isBritishUnit()) {
            String unitStr = getResStr(R.string.mile);
            String str1 = StringUtil.sortUiDouble0(StringUtil.chgKilometersToMiles(odometerKm), null);
            String str2 = StringUtil.sortUiDouble0(StringUtil.chgKilometersToMiles(continuableMileage), null);
            tv_count_mileage.setText(str1);
            tv_count_mileage_unit.setText(unitStr);
            tv_continuable_mileage.setText(str2);
            tv_continuable_mileage_unit.setText(unitStr);
        }
        else {
            String unitStr = getResStr(R.string.kilometer);
            String str1 = StringUtil.sortUiDouble0(odometerKm, null);
            String str2 = StringUtil.sortUiDouble0(continuableMileage, null);
            tv_count_mileage.setText(str1);
            tv_count_mileage_unit.setText(unitStr);
            tv_continuable_mileage.setText(str2);
            tv_continuable_mileage_unit.setText(unitStr);
        }
    }

    private void updateViewForBatteryStatus() {
        // 当前剩余电量
        int soc = ConstData.get().getCarStateData().getSOC();
        // 充电状态
        int chargingStatus = ConstData.get().getCarStateData().getChargingStatus();

        // Status 1 shows the charging icon whatever the SOC is; only 0 and 2 pick a level icon,
        // and any other status shows the unknown icon.
        if (chargingStatus == 1) {
            iv_battery_state.setImageResource(R.drawable.power_charging);
        }
        else if (chargingStatus == 0 || chargingStatus == 2) {
            if (soc >= 0 && soc <= 100) {
                // Each band includes its upper bound: 10 gives less_10, 11 gives less_20, 81 to
                // 100 give less_100.
                if (soc <= 10) {
                    iv_battery_state.setImageResource(R.drawable.power_less_10);
                }
                else if (soc <= 20) {
                    iv_battery_state.setImageResource(R.drawable.power_less_20);
                }
                else if (soc <= 40) {
                    iv_battery_state.setImageResource(R.drawable.power_less_40);
                }
                else if (soc <= 60) {
                    iv_battery_state.setImageResource(R.drawable.power_less_60);
                }
                else if (soc <= 80) {
                    iv_battery_state.setImageResource(R.drawable.power_less_80);
                }
                else {
                    iv_battery_state.setImageResource(R.drawable.power_less_100);
                }
            }
            else {// 异常值
                iv_battery_state.setImageResource(R.drawable.power_unknown);
            }
        }
        else {// 异常值
            iv_battery_state.setImageResource(R.drawable.power_unknown);
        }

        // 百分比文本
        String delta = soc + "%";
        delta = (soc >= 0 && soc <= 100 ? delta : "--");
        tv_battery.setText(delta);
    }

    private void updateViewForPowerSwitch() {
        // 当前电源开关
        boolean powerSwitch = ConstData.get().getCarStateData().isPowerSwitch();
        iv_power.setImageResource(powerSwitch ? R.mipmap.lock_icn : R.mipmap.unlock_icon);

        // 骑行模式时不同步电源开关状态，另有专属的文本提示
        if (ConstData.get().getCarStateData().getCyclingMode() != 1) {
            tv_current_state.setText(getResStr(powerSwitch ? R.string.power_on : R.string.power_off));
        }
    }

    private void updateViewForCyclingMode() {
        // 当前骑行模式
        int cyclingMode = ConstData.get().getCarStateData().getCyclingMode();
        // Mode 1 disables the power icon and dims it to 0.6 alpha; chkIsCustomAlphaEnabledView
        // treats any alpha below 1 as disabled, so the dimming is what blocks power actions while
        // riding.
        if (cyclingMode == 1) {
            tv_current_state.setText(R.string.bike_riding);
            iv_power.setEnabled(false);
            iv_power.setAlpha(0.6f);
        }
        else {
            // 同步电源开关状态文本
            boolean powerSwitch = ConstData.get().getCarStateData().isPowerSwitch();
            tv_current_state.setText(getResStr(powerSwitch ? R.string.power_on : R.string.power_off));
            iv_power.setEnabled(true);
            iv_power.setAlpha(1f);
        }

        // 骑行模式值异常
        if (cyclingMode < 0 || cyclingMode > 1) {
            LogUtil.writeLog(TAG, "cyclingMode value error.(" + cyclingMode + ")[★]");
        }
    }

    /**
     * A view counts as disabled only when its alpha is below 1; a null view counts as enabled. The
     * tip is shown only when it is non-null and non-empty.
     */
    private boolean chkIsCustomAlphaEnabledView(View v, String tipOnDisable) {
        if (v != null && v.getAlpha() < 1f) {
            if (tipOnDisable != null && !tipOnDisable.isEmpty()) {
                showLimitHwShortToast(tipOnDisable);
            }
            return false;
        }
        return true;
    }
}
