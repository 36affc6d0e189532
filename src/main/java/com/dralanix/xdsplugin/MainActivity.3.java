package com.dralanix.xdsplugin;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.CarCheckActivity;
import com.dralanix.xdsplugin.act.CarSettingActivity;
import com.dralanix.xdsplugin.act.RechargePageActivity;
import com.dralanix.xdsplugin.act.RideDetailActivity;
import com.dralanix.xdsplugin.act.RideRecordActivity;
import com.dralanix.xdsplugin.act.SettingActivity;
import com.dralanix.xdsplugin.base.CachedState;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiHealthUtil;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.NpsManager;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.event.MainPageEvent;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.NetworkUtil;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main page of the plugin. Its exit ends the whole process, as in onDestroy and in the settings
 * result.
 */
public class MainActivity extends BaseActivity {

    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private ImageView iv_nps;
    private ImageView iv_nps_point;
    private ViewGroup lay_top_tip_content_red;
    private TextView main_title_tv_title;
    private NpsManager npsManager;

    final Handler handler;

    //General Common Var
    //<editor-fold desc="">

    private int pluginPrivacyReportRest = 0;

    private final ICallback iCallbackCommonGetBle;

    private final HiRealTimeListener hiRealTimeStartListener;

    //</editor-fold>

    //Biz
    //<editor-fold desc="">

    private long lastSettingClickTimeMillis = 0;
    //</editor-fold>

    //Main Activity
    //<editor-fold desc="Activity lifecycle">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeLog(TAG, "mainPage onCreate()...");
        setContentView(R.layout.activity_main);
        initGetIntentData();
        initView();
        initSetupState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.writeLog(TAG, "mainPage enter in background.");
        // Messages 1003 and 2002 are cleared here because onResume schedules them again without
        // clearing, so each resume leaves one pending copy of each.
        handler.removeMessages(1003);
        handler.removeMessages(2002);
}

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.writeLog(TAG, "mainPage return to foreground.");
        String devName = ConstData.get().getDevice().getDeviceName();
        // A null or empty device name keeps the title shown before.
        if (devName != null && !devName.isEmpty()) {
            main_title_tv_title.setText(devName);
        }
        // Message 4000 is not removed in onPause, so it is cleared here first; otherwise each
        // pause and resume would leave one more pending copy.
        handler.removeMessages(4000);
        handler.sendEmptyMessageDelayed(4000, 1500L);
        handler.sendEmptyMessageDelayed(1003, 2500L);
        // The submit flag is used once: it is cleared, then the survey entry is hidden and its
        // stored record reset.
        if (ConstData.get().getDevice().isNpsSubmitOk()) {
            ConstData.get().getDevice().setNpsSubmitOk(false);
            iv_nps.setVisibility(View.GONE);
            iv_nps_point.setVisibility(View.GONE);
            XdsSharedData.get().resetNpsCertainRecord();
            LogUtil.writeLog(TAG, "checked nps submit ok so hide entrance and clear content.");
        }
        if (!ConstData.get().getDevice().isNotRegister())
        {
            LogUtil.writeLog(TAG, "checked device register already now try onResume task.");
            if (ConstData.get().getRideIndoorData().isNeedDevExitTip())
            {
                // The flag is cleared before the dialog is shown, so the tip appears at most once.
                ConstData.get().getRideIndoorData().setNeedDevExitTip(false);
                showCommTipNoTitleDialog(getResStr(R.string.indoor_run_dev_end_short_distance));
            }
            // Scheduled only for a registered device, and cancelled again in onPause.
            handler.sendEmptyMessageDelayed(2002,
                    3500L);
            boolean carPosEnabled = ConstData.get().getXdsCloudData().isCarPosShareEnabled();
            // The car position share state is sent to the cloud only while a report is still
            // waiting.
            if (ConstData.get().getXdsCloudData().isCarPosShareWaitReport()) {
                LogUtil.writeLog(TAG, "checked need save carPosShareState to xdsCloud.(tarState=" + carPosEnabled + ")");
                sendReqForCarPosShareSet(carPosEnabled);
            } else {
                LogUtil.writeLog(TAG, "checked no need save carPosShareState.(curState=" + carPosEnabled + ")");
            }
        }
        XdsApplication.get().reqGetHostNoticeResId();
        handler.sendEmptyMessage(5002);
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup that onCreate started with initSetupState(true); it runs before
        // super.onDestroy so this page is still in a usable state during teardown.
        initSetupState(false);
        LogUtil.writeLog(TAG, "mainPage onDestroy()...\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        super.onDestroy();
        // The whole process is ended once this page is destroyed, so the teardown above has to run
        // before this line and nothing queued on the handler survives it.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed to super after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "user exit mainPage by stroke systemUI.");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MainPageEvent event){
        // Null events and any message other than 1000 are ignored.
        if(event == null)
        {
            return;
        }
        if(event.getMsg() == 1000)
        {
            LogUtil.writeLog(TAG, "EventBus received UpdateCyclingModeEvent try send request.");
            reqUpdateRealTimeCyclingMode();
        }
    }
    private void reqUpdateRealTimeCyclingMode() {
        // BLE and 4G requests are sent independently. Both go out when both links are up, and
        // neither goes out when both are down.
        if(ConstData.get().getLocalState().isOnLineBle())
        {
            reqSendCommonGetCmdByBle("cyclingMode", iCallbackCommonGetBle);
            LogUtil.writeLog(TAG, "request get realtime cycling mode by ble.");
        }
        if(ConstData.get().getLocalState().isNetAvailable())
        {
            reqSendCertainGetCmdBy4G("cyclingMode");
            LogUtil.writeLog(TAG, "request get realtime cycling mode by 4G.");
        }
    }

    //</editor-fold>

    //On Click
    //<editor-fold desc="">
    @Override
    public void onClick(View v) {
        // Until the plugin agreement is checked, or an agreement is cached for this device's
        // serial number, every click except the title's left button (which leaves the page) is
        // refused with a toast.
        if (!ConstData.get().getXdsCloudData().isPluginAgreementChecked()
                && v.getId() != R.id.main_title_img_left) {
            if (!CachedState.getXdsProtocolAgreed(ConstData.get().getDevice().getSn()))
            {
                showLimitHwShortToast(getResStr(R.string.tip_forbid_operating_before_chk_xds_protocol));
                return;
            }
        }

        if (v.getId() == R.id.lay_ride_sport) {
            // Share-role users first pass the owner-only check. Every user then passes the BLE
            // check before the ride dialog opens.
            if (ConstData.get().getDevice().isShareRole())
            {
                LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideSport.");
                if (!chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_owner)))
                {
                    LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideSports.");
                    return;
                }
            }
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_ble_ok)))
            {
                showRideSportsDialog();
            }
        } else if (v.getId() == R.id.lay_ride_navigate) {
            if (ConstData.get().getDevice().isShareRole())
            {
                if (!chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_owner)))
                {
                    LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideNavigate.");
                    return;
                }
            }
            // Navigation needs the network. That check comes before the BLE check, so an offline
            // user gets the network toast.
            if(!ConstData.get().getLocalState().isNetAvailable())
            {
                showLimitHwShortToast(getResStr(R.string.net_exp_try_later));
                return;
            }
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_ble_ok))) {
                jumpToNavigateRideChkGaoDePrivacy();
            }
        } else if (v.getId() == R.id.lay_car_location) {
            // The car location check only needs the network, not the device-online check used by
            // the buttons below.
            if(!ConstData.get().getLocalState().isNetAvailable())
            {
                showLimitHwShortToast(getResStr(R.string.net_exp_try_later));
                return;
            }
            jumpToCarPositionChkGaoDePrivacy();
        } else if (v.getId() == R.id.lay_one_key_seek_car) {
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_invalid_when_dev_offline))) {
                oneKeySeekCar();
            }
        } else if (v.getId() == R.id.iv_one_key_seek_car_tips) {
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_invalid_when_dev_offline))) {
                showSeekCarTipPopupWindow();
            }
        } else if (v.getId() == R.id.lay_car_check) {
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_invalid_when_dev_offline))) {
                startActivity(new Intent(this, CarCheckActivity.class));
            }
        } else if (v.getId() == R.id.lay_car_setting) {
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_invalid_when_dev_offline))) {
                startActivity(new Intent(this, CarSettingActivity.class));
            }
        } else if (v.getId() == R.id.iv_power) {
            if (!HiLinkUtil.waitLastUserResponseOk(this)) {
                return;
            }
            // Asks for the opposite of the last cached power state, and only after the previous
            // host request has been answered.
            reqSwitchPowerSwitchChkTimeout(!ConstData.get().getCarStateData().isPowerSwitch());
        } else if (v.getId() == R.id.main_title_img_left) {
            this.finish();
        } else if (v.getId() == R.id.main_title_img_right) {
                // ignore repeated clicks within one second
                long now = System.currentTimeMillis();
                // Clicks on the settings button less than 1000 ms apart are dropped, so at most
                // one settings page is started per second.
                if (now - lastSettingClickTimeMillis < 1000) return;
                lastSettingClickTimeMillis = now;
                Intent intent = new Intent(this, SettingActivity.class);
                // Request code 1000 is the one onActivityResult checks for the setting page's
                // result.
                startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.iv_nps || v.getId() == R.id.iv_nps_point) {
            if(npsManager != null)
            {
                // If the survey was already submitted, the entry icons are hidden instead of
                // opening it again.
                if(!ConstData.get().getDevice().isNpsSubmitOk())
                {
                    npsManager.onClick(this);
                }
                else
                {
                    iv_nps.setVisibility(View.GONE);
                    iv_nps_point.setVisibility(View.GONE);
                }
            }
        } else if(v.getId() == R.id.tv_ride_record_more)
        {
            startActivity(new Intent(this, RideRecordActivity.class));
        } else if(v.getId() == R.id.lay_ride_record_goto_detail) {
            RideRecordRspBean tmpBean = ConstData.get().getXdsCloudData().getLastRideRecord();
            // The detail page reads the record from this shared field, not from the intent, so the
            // field must be set before the page starts.
            ConstData.get().getXdsCloudData().setRideRecordTransfer(tmpBean);
            Intent intent = new Intent(this, RideDetailActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.tv_4g_state_base) {
            // Recharge needs a connection to the SmartHome host. The card status then decides
            // between the recharge page and a tip.
            if(HostRemoteControlManager.getInstance().isBind())
            {
                LogUtil.writeLog(TAG, "current 4gCardStatus("
                        + ConstData.get().getXdsCloudData().getXds4gCardStatus()
                        + ")[\u25B3]");
                if(ConstData.get().getXdsCloudData().isAllowGo4gRecharge()) {
                    startActivity(new Intent(this, RechargePageActivity.class));
                }
                else
                {
                    LogUtil.writeLog(TAG, "current 4gCardStatus suggest not allow charge.[\u2605]");
                    showCommTipNoTitleDialog(getResStr(R.string.tip_4g_card_not_allow_charge));
                }
            }
            else
            {
                showLimitHwShortToast(getResStr(R.string.hi_link_srv_disconnect));
                LogUtil.writeLog(TAG, "user try jump 4g recharge while SmartHome not bind.[\u2605]");
            }
        } else if(v.getId() == R.id.iv_reconnect_ble) {
            if (ConstData.get().getDevice().isShareRole())
            {
                LogUtil.writeLog(TAG, "is share role while reconnect ble btn clicked.[\u2606]");
                return;
            }
            // Message 1000 is sent for any owner click, even when BLE is already online and the
            // reconnect is skipped.
            handler.sendEmptyMessage(1000);
            if (ConstData.get().getLocalState().isOnLineBle())
            {
                LogUtil.writeLog(TAG, "try manual connect while is already online so ignored.[\u25B3]");
                return;
            }
            // The pending fix-up for the first BLE connection (message 7000) is dropped only for a
            // registered device, because the user's manual reconnect takes its place.
            if (ConstData.get().getDevice().isNeedFixBleInitConn() && !ConstData.get().getDevice().isNotRegister()) {
                handler.removeMessages(7000);
                ConstData.get().getDevice().setNeedFixBleInitConn(false);
                LogUtil.writeLog(TAG, "user click reConnBle after register so cancel fixBleInitConn[\u25B3].");
            }
            // The reconnect message 3003 is removed and then sent again, so repeated clicks never
            // queue more than one.
            handler.removeMessages(3003);
            handler.sendEmptyMessage(3003);
        } else if(v.getId() == R.id.lay_top_tip_content_red) {
            // The tag holds the type of tip now shown. A view without a tag ignores the click.
            Integer tipType = (Integer) this.lay_top_tip_content_red.getTag();
            if (tipType != null)  onClickActionOnTopTipArea(tipType);
        } else if(v.getId() == R.id.iv_after_sale) {
            if(HostRemoteControlManager.getInstance().isBind())
            {
                LogUtil.writeLog(TAG, "try jump to SmartHome after-sale page.");
                reqJumpToHostViewForAfterSalePage();
            }
        } else if(v.getId() == R.id.iv_product_encyclopedia) {
            if(HostRemoteControlManager.getInstance().isBind())
            {
                LogUtil.writeLog(TAG, "try jump to SmartHome product-wikipedia page.");
                reqJumpToHostViewForProductWikipediaPage();
            }
        }
    }

    //</editor-fold>

    //onActivityResult
    //<editor-fold desc="">

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            LogUtil.writeLog(TAG, "onActivityResult for setting page." + "(" + resultCode + ")");
            // Both results 10001 and 10002 close this page and end the process.
            if (resultCode == 10001) {
                this.finish();
                System.exit(0);
            } else if(resultCode == 10002) {
                this.finish();
                System.exit(0);
            }
        } else if(requestCode == 2000) {
            LogUtil.writeLog(TAG, "received HealthKit permission onActivityResult for outdoorRide.");
            HiHealthUtil.signInHealthKitOnActivityResult(this, requestCode, data, hiRealTimeStartListener);
        } else if(requestCode == 2001) {
            LogUtil.writeLog(TAG, "received HealthKit permission onActivityResult for indoorRide.");
            HiHealthUtil.signInHealthKitOnActivityResult(this, requestCode, data, hiRealTimeStartListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //</editor-fold>

    //Error response
    //<editor-fold desc="">

    @Override
    public void error(FailureBean bean) {
        if (bean.getPathsEnum() == PathEnum.xdsGetToken) {
            try {
                LogUtil.writeLog(TAG, "received xdsGetToken error rsp and retrying delayed.[\u2605]");
                // retry sooner when some network is available
                long delay = NetworkUtil.isAnyNetworkEnable() ? 2500L : 5000L;
                handler.removeMessages(2000);
                handler.sendEmptyMessageDelayed(2000, delay);
            } catch (Exception e)
            {
                LogUtil.writeLog(TAG, "xdsGetToken error rsp exception.(" + e.toString() + ")");
            }
        } else if(bean.getPathsEnum() == PathEnum.xdsDeviceRegister) {
            try {
                LogUtil.writeLog(TAG, "received register device error rsp so just exit.(" + bean.toString() + ")[\u2605]");
                String message = bean.getMessage();
                if (message != null)
                {
                    // The server message is cut to its first 30 characters and put in brackets.
                    // For example, a 45-character message becomes "(" plus its first 30 characters
                    // plus ")". A null message adds nothing to the dialog text.
                    if (message.length() > 30) {
                        message = message.substring(0, 30);
                    }
                    message = "(" + message + ")";
                }
                showErrorDialogByStrictState(getResStr(R.string.dev_reg_fail) + (message == null ? "" : message));
            } catch (Exception e)
            {
                LogUtil.writeLog(TAG, "xdsDeviceRegister error rsp exception.(" + e.toString() + ")");
            }
        } else if(bean.getPathsEnum() == PathEnum.xdsPluginPrivacy) {
            try {
                // A missing privacy URL means the URL request itself failed. Otherwise the failure
                // came from reporting the agreement, and the error dialog appears only when
                // pluginPrivacyReportRest has no retries left.
                if (ConstData.get().getXdsCloudData().getPluginPrivacyUrl() == null)
                {
                    LogUtil.writeLog(TAG, "received xdsPluginPrivacy url error rsp so just exit.(" + bean.toString() + ")[\u2605]");
                    showErrorDialogByStrictState(getResStr(R.string.req_user_protocol_fail));
                }
                else
                {
                    LogUtil.writeLog(TAG, "received xdsPluginPrivacy report agreement error rsp." + bean.toString() + ")[\u2605]");
                    if (pluginPrivacyReportRest <= 0) {
                        LogUtil.writeLog(TAG, "xdsPluginPrivacy no rest report retry times so just exit.[\u2605]");
                        showErrorDialogByStrictState(getResStr(R.string.load_fail_please_retry));
                    }
                }
            } catch (Exception e)
            {
                LogUtil.writeLog(TAG, "xdsPluginPrivacy error rsp exception.(" + e.toString() + ")");
            }
        } else if(bean.getPathsEnum() == PathEnum.xdsRideSportLast) {
            LogUtil.writeLog(TAG, "received xdsRideSportLast error rsp.(" + bean.toString() + ")[\u2605]");
        } else if(bean.getPathsEnum() == PathEnum.xdsGaoDeMapPrivacy) {
            LogUtil.writeLog(TAG, "received xdsGaoDeMapPrivacy error rsp.(" + bean.toString() + ")[\u2605]");
        } else if(bean.getPathsEnum() == PathEnum.xdsSiteShare) {
            LogUtil.writeLog(TAG, "received xdsSiteShare error rsp.(" + bean.toString() + ")[\u2605]");
        } else if(bean.getPathsEnum() == PathEnum.xdsNetworkStatus) {
            LogUtil.writeLog(TAG, "received xdsNetworkStatus error rsp.(" + bean.toString() + ")[\u2605]");
        } else if(bean.getPathsEnum() == PathEnum.xdsRideSportSearch) {
            LogUtil.writeLog(TAG, "received xdsRideSportSearch cache error rsp.(" + bean.toString() + ")");
        } else {
            LogUtil.writeLog(TAG, "received unknown error rsp.(" + bean.toString() + ")[\u2605]");
        }
    }

    //</editor-fold>

}
