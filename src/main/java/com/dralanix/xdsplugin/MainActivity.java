/*
 * Starts the plugin in a fixed chain. Intent extras fill the shared Device, the SmartHome service
 * is bound, an HMS code is fetched over that binding, an XDS token is requested once the code is
 * back, and then the device is registered. Only after registration does
 * MSG_DEVICE_REGISTER_SUCCESS fan out to channel choice, privacy checks, ride records and 4G card
 * status. Car state arrives by three routes: BLE subscription events, 4G profile listeners and
 * read commands, and a one-off cached HiLink snapshot; each parser writes ConstData and then
 * queues a numbered handler message that redraws one part of the page. Timeouts for binding, HMS
 * code, BLE connect and seek-car are delayed messages on the same handler, each cancelled by the
 * matching callback, and the force-error dialog wipes every pending message at once. Teardown in
 * initSetupState(false) resets the shared singletons last, because the earlier teardown calls
 * still read device fields from them.
 */
package com.dralanix.xdsplugin;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.BrokenInfoActivity;
import com.dralanix.xdsplugin.act.CarCheckActivity;
import com.dralanix.xdsplugin.act.CarPositionActivity;
import com.dralanix.xdsplugin.act.CarPositionSetActivity;
import com.dralanix.xdsplugin.act.CarSettingActivity;
import com.dralanix.xdsplugin.act.OfflineHelpActivity;
import com.dralanix.xdsplugin.act.RechargePageActivity;
import com.dralanix.xdsplugin.act.RideDetailActivity;
import com.dralanix.xdsplugin.act.RideIndoorHintAct;
import com.dralanix.xdsplugin.act.RideNavigateActivity;
import com.dralanix.xdsplugin.act.RideRecordActivity;
import com.dralanix.xdsplugin.act.SettingActivity;
import com.dralanix.xdsplugin.base.CachedState;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.Device;
import com.dralanix.xdsplugin.base.GuideManager;
import com.dralanix.xdsplugin.base.HagManager;
import com.dralanix.xdsplugin.base.HiHealthUtil;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.MyPagerAdapter;
import com.dralanix.xdsplugin.base.NpsManager;
import com.dralanix.xdsplugin.base.TopTipInfo;
import com.dralanix.xdsplugin.base.TopTipManager;
import com.dralanix.xdsplugin.base.XdsCloudData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.DeviceRegisterReqBean;
import com.dralanix.xdsplugin.data.xds.DeviceRegisterRspBean;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.RideSportSearchRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsMapPrivacyReqBean;
import com.dralanix.xdsplugin.data.xds.XdsMapPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsNetworkStatusRspBean;
import com.dralanix.xdsplugin.data.xds.XdsPrivacyReqBean;
import com.dralanix.xdsplugin.data.xds.XdsPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsSiteShareReqBean;
import com.dralanix.xdsplugin.data.xds.XdsSiteShareRspBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenRspBean;
import com.dralanix.xdsplugin.dialog.ChkBgLocPermissionDialog;
import com.dralanix.xdsplugin.dialog.CommConfirmDialog;
import com.dralanix.xdsplugin.dialog.CommTipNoTitleDialog;
import com.dralanix.xdsplugin.dialog.DownloadHealthKitDialog;
import com.dralanix.xdsplugin.dialog.FatalErrorDialog;
import com.dralanix.xdsplugin.dialog.FirmwareUpdateTipDialog;
import com.dralanix.xdsplugin.dialog.ForceErrorDialog;
import com.dralanix.xdsplugin.dialog.InstallTipDialog;
import com.dralanix.xdsplugin.dialog.NavigatePrivacyDialog;
import com.dralanix.xdsplugin.dialog.PluginPrivacyDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.dialog.RideSportsDialog;
import com.dralanix.xdsplugin.dialog.SeekCarDialog;
import com.dralanix.xdsplugin.event.BleStateChgEvent;
import com.dralanix.xdsplugin.event.CarCheckEvent;
import com.dralanix.xdsplugin.event.CarSettingEvent;
import com.dralanix.xdsplugin.event.MainPageEvent;
import com.dralanix.xdsplugin.event.NetworkEvent;
import com.dralanix.xdsplugin.event.RideIndoorEvent;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.BleStateReceiver;
import com.dralanix.xdsplugin.util.DeviceInfoUtil;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.NetStateReceiver;
import com.dralanix.xdsplugin.util.NetworkUtil;
import com.dralanix.xdsplugin.util.PermissionUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.SystemUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 插件主机器界面
 *
 * The plugin's main page, inherited from BaseActivity; its log tag resolves to
 * "MainActivity_DEBUG". It owns the BLE and network receivers, the SmartHome binding and the
 * car-data channel choice, and drives refreshes by posting numbered messages to handler. It dims
 * or enables feature tiles by connection channel, runs the top tip board on a repeating handler
 * cycle, gates jumps behind the privacy dialogs, routes the ride choice to HealthKit or the indoor
 * screen depending on installed apps and SmartHome binding, loads cached car state over HiLink, and
 * shows the firmware update tip. Its exit ends the whole process, as in onDestroy and in the
 * settings result.
 *
 * Handles each cloud response by its path. Every branch catches its own exceptions, so a malformed
 * or wrongly typed body is only logged and never reaches the caller.
 */
public class MainActivity extends BaseActivity {

    //Tag
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    /**
     * Each activity instance creates exactly one of each event object and reposts it. The events
     * carry no payload of their own.
     */
    private final CarSettingEvent CAR_SETTING_EVENT = new CarSettingEvent();

    /**
     * Posted after each BLE ridingSwitch event, once the new action value is stored in the shared
     * indoor ride data, so subscribers read the values from that data rather than from the event.
     */
    private final RideIndoorEvent RIDE_INDOOR_EVENT = new RideIndoorEvent();

    /**
     * Posted only by updateViewForConnectState, and only when the BLE-online value differs from
     * lastBleAlphaState, so subscribers get one event per change rather than one per refresh.
     */
    private final BleStateChgEvent BLE_STATE_CHG_EVENT = new BleStateChgEvent();

    // region View

    private DownloadHealthKitDialog downloadHealthKitDialog;
    /**
     * Replaced on every showInstallTipDialog call; the previous instance is dismissed only if it
     * is still showing.
     */
    private InstallTipDialog installTipDialog;
    /**
     * Created by showPluginPrivacyDialog. It is dismissed by the empty-URL privacy response only
     * while pluginPrivacyWaitReport is set, and any dismissal schedules the user guide.
     */
    private PluginPrivacyDialog pluginPrivacyDialog;

    /**
     * All view fields are bound once in initView, which onCreate runs before initSetupState. The
     * first handler messages that touch them, queued from initChkBleAndNetworkState, therefore
     * find them non-null.
     */
    private ViewGroup lay_battery_area;
    private ImageView iv_battery_state;
    private TextView tv_battery;
    private ViewGroup lay_top_tip_area;
    private TextView tv_current_state;
    private ViewGroup lay_top_tip_content_red;
    private TextView tv_cnt_desc_red;
    private ImageView iv_jump_to_red;
    private ViewGroup lay_ride_sport;
    private ViewGroup lay_ride_navigate;
    private ViewGroup lay_one_key_seek_car;
    private ViewGroup lay_car_setting;
    private ViewGroup lay_car_check;

    /**
     * After updateViewForLastSportRecord runs, exactly one of lay_last_ride_record and
     * lay_last_ride_record_empty is visible, chosen by whether a last ride record is cached.
     */
    private ViewGroup lay_last_ride_record;
    private ViewGroup lay_last_ride_record_empty;
    /**
     * Shown only for indoor rides, ride type 1; it holds the generated-electricity percentage
     * text.
     */
    private ViewGroup lay_ride_record_product_ele;
    private TextView tv_ride_record_time_stamp;
    private TextView tv_ride_record_mileage;
    private TextView tv_ride_record_take_time;
    private TextView tv_ride_record_calories;
    private ImageView iv_ride_record_type_img;
    private TextView tv_ride_record_product_ele;

    /**
     * Its alpha is set together with lay_one_key_seek_car in updateViewForConnectState, and its
     * click passes the same alpha check, so the tip and the action are enabled or dimmed as a
     * pair.
     */
    private ImageView iv_one_key_seek_car_tips;
    /**
     * Visible only for an owner whose BLE is not both switched on and online. It is hidden for
     * share roles and while connected.
     */
    private ImageView iv_reconnect_ble;

    /**
     * Shows the text HiLinkUtil gives for the current gear, or "--" when HiLinkUtil has no text
     * for that value.
     */
    private TextView tv_ride_gear_mode;
    /**
     * The two mileage values and their unit labels are rewritten together by updateViewForMileage:
     * in miles when the car setting says British units, otherwise in kilometres.
     */
    private TextView tv_continuable_mileage;
    private TextView tv_continuable_mileage_unit;
    private TextView tv_count_mileage;
    private TextView tv_count_mileage_unit;

    /**
     * 控件
     */
    private ImageView iv_nps;
    /**
     * Both NPS views start hidden in initView, share one click branch in onClick, and are hidden
     * again in onResume once an NPS submit has been flagged.
     */
    private ImageView iv_nps_point;
    /**
     * Shows the left icon for page 0 and the right icon for page 1 of the two-page center pager;
     * it starts on the left icon.
     */
    private ImageView iv_page_icon;

    /**
     * Toggles the power switch on click. The top tip board hides it while the device is offline,
     * and its reappearance there queues MSG_UPDATE_VIEW_POWER_SWITCH. Cycling mode 1 disables it
     * and sets alpha 0.6.
     */
    private ImageView iv_power;
    /**
     * Holds the BLE connection text; share roles always get the not-supported text, owners
     * connected or disconnected.
     */
    private TextView tv_main_ble_stat;
    /**
     * Shows the card-expired text when the 4G card is flagged expired, otherwise the description
     * of the current 4G signal level.
     */
    private TextView tv_4g_state_desc;
    /**
     * Shows the gear type text from HiLinkUtil next to the gear value; it is set as returned, with
     * no "--" substitute.
     */
    private TextView tv_ridingModeShow;
    /**
     * These marker views take no data; they are only handed to GuideManager as anchors when the
     * user guide starts.
     */
    private View v_showNaviBleTipMark;
    private View v_showGearTipMark;
    /**
     * Set from the device name in onResume when that name is non-empty; otherwise the layout's own
     * text stays.
     */
    private TextView main_title_tv_title;

    /**
     * Handed to GuideManager together with the marker views when the user guide starts.
     */
    private ScrollView sv_main;

    /**
     * The seek-car tip popup drops down below this anchor view.
     */
    private View v_showSeekCarPopMark;
    private View v_showCarPosTipMark;

    // endregion View

    private BleStateReceiver mLocalBleReceiver;
    /**
     * Created on the first register call and set to null after unregistering, so a later register
     * builds a new receiver.
     */
    private NetStateReceiver mLocalNetReceiver;

    /**
     * Created lazily by MSG_START_INIT_FOR_NPS for owners only and then reused; onClick ignores
     * NPS taps while it is still null.
     */
    private NpsManager npsManager;

    /**
     * Handles the firmware update query. Only an errCode of 1001 with a body whose version is
     * non-empty leads to the tip dialog.
     */
    private final ICallback deviceFirmwareUpdateICallback;

    /**
     * Marks the firmware update as clicked when the host confirms that it opened the upgrade view;
     * a failure only logs.
     */
    private final ICallback jumpToFwUpgradeViewICallback;

    /**
     * Drives the two-step firmware tip dialog: the first confirm only swaps the dialog content,
     * and a later confirm asks the host to open the upgrade view.
     */
    private final FirmwareUpdateTipDialog.Listener fwUpdateTipListener;

    /**
     * A value of -1 means no manual BLE connect is pending. Every connect outcome and the connect
     * timeout reset it to -1.
     *
     * This is a wall-clock start time in milliseconds. It is compared against
     * System.currentTimeMillis() to mute BLE state events for 6000 ms.
     */
    private long manualConnBleWaitingStart = -1L;

    /**
     * State of the plugin privacy dialog: report pending, last confirm click, report tries left.
     */
    private boolean pluginPrivacyWaitReport = false;
    /**
     * Time of the last accepted agree click. Agree clicks within 1500 ms of it are dropped before
     * pluginPrivacyReportRest is touched, so a double tap costs only one try.
     */
    private long pluginPrivacyLastClick = 0L;
    /**
     * Decremented before it is checked. Starting from 2, the first agree click leaves 1 and
     * reports, the second leaves 0 and still reports, and the third leaves -1 and finishes the
     * page. error() also exits once a report fails while it is 0 or below.
     */
    private int pluginPrivacyReportRest = 2;

    /**
     * Holds the last API level read by either HiHealth result callback; -1 means none has been
     * read yet. Both callbacks treat a level above 19 as enough.
     */
    private int cachedHiHealthApiLevel = -1;

    /**
     * Runs on the HiHealth API level result before outdoor riding. Each failure path only toasts
     * and logs, and the permission page is opened afterwards in every case.
     */
    private final ResultCallback rideOutdoorResultCallback = (resultCode, resultObj) ->
    {
        LogUtil.writeLog(TAG, "hiHealthDataStore chk apiLevel success before jump outdoorRun chkPmPage.(" + resultCode + ")");
        // A resultCode of 0 counts as a successful query; only then is resultObj looked at.
        if (resultCode == 0) {
            // The level is taken only when resultObj is an Integer; any other type goes to the
            // params-error toast.
            if (resultObj instanceof Integer) {
                cachedHiHealthApiLevel = (int) resultObj;
                // For example, a level of 20 passes with a log line, while a level of 19 or less
                // shows the too-low toast.
                if (cachedHiHealthApiLevel > 19) {
                    LogUtil.writeLog(TAG, "outdoorRide hiHealthDataStore chk apiLevel ok.(" + cachedHiHealthApiLevel + ")");
                } else {
                    showLimitHwShortToast(getResStr(R.string.tip_hi_kit_api_level_too_low));
                    LogUtil.writeLog(TAG, "outdoorRide hiHealthDataStore chk apiLevel too low to get heart-rate.(" + cachedHiHealthApiLevel + ")[★]");
                }
            } else {
                showLimitHwShortToast(getResStr(R.string.tip_hi_kit_api_level_chk_exp));
                LogUtil.writeLog(TAG, "outdoorRide hiHealthDataStore chk apiLevel params error.[★]");
            }
        } else {
            showLimitHwShortToast(getResStr(R.string.tip_hi_kit_api_level_chk_fail));
            LogUtil.writeLog(TAG, "outdoorRide hiHealthDataStore chk apiLevel failed.[★]");
        }
        // Reached after every branch above, so a failed or low API level never blocks the jump to
        // the permission page.
        rideOutdoorChkPermissionForJump();
    };
    /**
     * Indoor twin of rideOutdoorResultCallback. It caches the level in the same way but shows no
     * toasts, and then always continues to rideIndoorChkPermissionForJump.
     */
    private final ResultCallback rideIndoorResultCallback = (resultCode, resultObj) ->
    {
        LogUtil.writeLog(TAG, "hiHealthDataStore chk apiLevel success before jump indoorRun chkPmPage.(" + resultCode + ")");
        if (resultCode == 0) {
            if (resultObj instanceof Integer) {
                cachedHiHealthApiLevel = (int) resultObj;
                if (cachedHiHealthApiLevel > 19) {
                    LogUtil.writeLog(TAG, "indoorRide hiHealthDataStore chk apiLevel ok.(" + cachedHiHealthApiLevel + ")");
                } else {
                    LogUtil.writeLog(TAG, "indoorRide hiHealthDataStore chk apiLevel too low to get heart-rate.(" + cachedHiHealthApiLevel + ")[★]");
                }
            } else {
                LogUtil.writeLog(TAG, "indoorRide hiHealthDataStore chk apiLevel params error.[★]");
            }
        } else {
            LogUtil.writeLog(TAG, "indoorRide hiHealthDataStore chk apiLevel failed.[★]");
        }
        // Called whatever the result, so the indoor flow continues even when the level query
        // failed.
        rideIndoorChkPermissionForJump();
    };

    /**
     * Only one map privacy dialog is kept; chkGaoDeMapPrivacyForJump dismisses the old one before
     * deciding what to show.
     */
    private NavigatePrivacyDialog navigatePrivacyDialog = null;

    /**
     * Rebuilt on each tip click; a tap on the popup's own view dismisses it and clears this field.
     */
    private PopupWindow seekCarTipPopupWindow = null;

    /**
     * fwUpdateTipListener reads this field in onConfirm, so showFirmwareUpdateTipDialog assigns it
     * before it attaches that listener.
     */
    private FirmwareUpdateTipDialog firmwareUpdateTipDialog = null;

    /**
     * At most one seek-car dialog exists at a time. closePossibleSeekCarDialog dismisses it and
     * clears this field on the UI thread, while holding a lock on SeekCarDialog.class.
     */
    private SeekCarDialog seekCarDialog = null;
    /**
     * Both responses cancel the seek-car timeout. Every response closes the dialog, since the
     * timeout that would have closed it is cancelled.
     */
    private final ICallback iCallbackSeekCarByBle = new ICallback()
    {
        // Cancelling the timeout message first means the close below is the only close for this
        // attempt.
        @Override
        public void onSuccess(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[BLE] received rsp onSuccess.(" + sLog + ")");
            // Success and a non-zero code close the dialog the same way; only the log line
            // differs.
            if (errCode == 0) {
                closePossibleSeekCarDialog();
                LogUtil.writeLog(TAG, "[BLE] seekCar success.");
            } else {
                closePossibleSeekCarDialog();
                LogUtil.writeLog(TAG, "[BLE] received rsp onSuccess while error code not 0.[★]");
            }
        }

        @Override
        public void onFailure(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[BLE]received rsp onFailure.(" + sLog + ")");
            closePossibleSeekCarDialog();
        }
    };
    /**
     * Used for seek-car over 4G. Unlike the BLE twin, a zero errCode here also updates the
     * device's 4G online state.
     */
    private final ICallback iCallbackSeekCarBy4G = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[4G] received rsp onSuccess.(" + sLog + ")");
            if (errCode == 0) {
                closePossibleSeekCarDialog();
                LogUtil.writeLog(TAG, "[4G] seekCar success.");

                // A successful 4G command shows that the device answers over 4G, so the online
                // flag is set before the refresh reads it.
                ConstData.get().getDevice().setOnline4g(true);
                // Sent at once rather than with the 1500 ms delay the profile callbacks use, so
                // the tiles update right after a successful seek.
                handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
            } else {
                closePossibleSeekCarDialog();
                LogUtil.writeLog(TAG, "[4G] received rsp onSuccess while error code not 0.[★]");
            }
        }

        @Override
        public void onFailure(int errCode, String message, String result)
        {
            // A failure closes the dialog but leaves the 4G online flag as it was.
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[4G]received rsp onFailure.(" + sLog + ")");
            closePossibleSeekCarDialog();
        }
    };

    /**
     * The three steps of chkChangeStateForReconnectBle: start, show the result, close.
     */
    private final int TAG_RECONNECT_BLE_START = 0;
    private final int TAG_RECONNECT_BLE_RESULT = 1;
    private final int TAG_RECONNECT_BLE_CLOSE = 2;
    /**
     * Set in the START step and cleared by its own dismiss listener, by RESULT and by CLOSE.
     * RESULT only shows a result dialog while this field is non-null.
     */
    private ReconnectBleDialog reconnectBleDialog = null;
    /**
     * Created only by the RESULT step. updateViewForBleConnectState closes it once BLE is both
     * online and switched on.
     */
    private ReconnectBleResultDialog reconnectBleResultDialog = null;
    /**
     * Kept so that a new fatal error replaces an old dialog instead of stacking on top of it.
     */
    private FatalErrorDialog fatalErrorDialog = null;
    /**
     * Follows the same replace rule as fatalErrorDialog; its listener clears the handler and
     * finishes the page.
     */
    private ForceErrorDialog forceErrorDialog = null;
    /**
     * Replaced by each showCommTipNoTitleDialog call that has non-empty text.
     */
    private CommTipNoTitleDialog commTipNoTitleDlg = null;

    /**
     * Used both as the delay of the connect timeout and as the window in which BLE
     * connection-state events are muted after a connect request.
     */
    private final long BLE_CONN_RELATED_TIMEOUT = 6000L;
    /**
     * Message codes are grouped by purpose: 1000s for view refresh and timeouts, 2000s for cloud
     * requests, 3000s for car data and reconnect, 4000s for view updates, 5000s and 6000s for
     * deferred start-up work, and 7000 for the BLE start-up connect retry. Codes must stay
     * distinct, because removeMessages and hasMessages match on them.
     */
    private final int MSG_REFRESH_BLE_STATE_UI = 1000;
    private final int MSG_REFRESH_4G_STATE_UI = 1001;
    private final int MSG_REFRESH_TOP_TIP_BOARD = 1003;
    /**
     * Armed for 6000 ms by initBindSmartHomeForHmsCode and removed by either bind callback.
     */
    private final int MSG_CHK_INIT_BINDING_TIMEOUT = 1004;
    /**
     * Armed for 20000 ms by initGetHmsCodeForCarData and removed by either getHmsCode callback or
     * by its catch block.
     */
    private final int MSG_CHK_GET_HMS_CODE_TIMEOUT = 1005;
    /**
     * Armed for BLE_CONN_RELATED_TIMEOUT by each connect request and removed by either connect
     * callback.
     */
    private final int MSG_CHK_CONNECT_BLE_TIMEOUT = 1006;
    /**
     * Armed for 6500 ms after each seek-car command and removed by any seek-car response.
     */
    private final int MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT = 1007;
    /**
     * Drives the token loop. Each pass reschedules itself 15 minutes out, and paths that find no
     * usable token pull the next pass in to 3500 ms.
     */
    private final int MSG_CHK_REFRESH_XDS_TOKEN = 2000;
    private final int MSG_DEVICE_REGISTER_SUCCESS = 2001;
    private final int MSG_REQ_XDS_LAST_RIDE_RECORD = 2002;
    private final int MSG_REFRESH_LAST_RIDE_RECORD_UI = 2003;
    private final int MSG_REQ_XDS_DEVICE_REGISTER = 2004;
    private final int MSG_REQ_XDS_GAO_DE_MAP_PRIVACY = 2005;
    private final int MSG_REQ_XDS_4G_CARD_RECHARGE_STATE = 2006;
    private final int MSG_REQ_XDS_RIDE_RECORD_SCH_CACHE = 2007;
    private final int MSG_REQ_GET_ALL_CAR_STATE_BY_BLE = 3000;
    private final int MSG_REQ_GET_ALL_CAR_STATE_BY_4G = 3001;
    private final int MSG_CHK_CHANNEL_REFRESH_CAR_DATA = 3002;
    /**
     * The only message code without private, so other classes in this package can name it; it
     * starts the reconnect dialog flow.
     */
    final int MSG_RECONNECT_BLE_FOR_DATA_START = 3003;
    private final int MSG_RECONNECT_BLE_SHOW_FAIL_TIPS = 3004;
    private final int MSG_UPDATE_VIEW_GLOBAL_STATE = 4000;
    private final int MSG_UPDATE_VIEW_CYCLING_MODE = 4001;
    private final int MSG_UPDATE_VIEW_BATTERY_STATUS = 4002;
    private final int MSG_UPDATE_VIEW_POWER_SWITCH = 4003;
    private final int MSG_UPDATE_VIEW_CYCLING_GEAR = 4004;
    private final int MSG_UPDATE_VIEW_MILEAGE = 4005;
    private final int MSG_START_INIT_FOR_NPS = 5000;
    private final int MSG_START_INIT_FOR_HAG = 5001;
    private final int MSG_REFRESH_FOR_BRITISH_UNIT = 5002;
    private final int MSG_START_INIT_FOR_USER_GUIDE = 6000;
    private final int MSG_CHK_SHOW_FW_UPGRADE_DIALOG = 6001;
    private final int MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE = 7000;

    /**
     * Callbacks run on the looper of the thread that builds this activity. Returning false also
     * passes each message on to Handler's own handleMessage.
     *
     * Message MSG_UPDATE_VIEW_GLOBAL_STATE is both queued immediately and queued with a 1500 ms
     * delay. The delayed form is guarded by hasMessages so it is not stacked.
     */
    final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Every case runs on the handler's looper; the view-update cases rely on that being
            // the UI thread that built the activity.
            switch (msg.what) {
                case MSG_REFRESH_BLE_STATE_UI: {
                    updateViewForBleConnectState();
                    break;
                }
                case MSG_REFRESH_4G_STATE_UI: {
                    updateViewFor4gSignalDesc();
                    break;
                }
                // chkRefreshForTopTipBoard queues this same code again 3500 ms later, so one
                // delivery keeps the board cycling until onPause removes it.
                case MSG_REFRESH_TOP_TIP_BOARD: {
                    chkRefreshForTopTipBoard();
                    break;
                }
                // Either bind callback removes this message, so it only fires when neither answer
                // arrives within 6 s. The force-error dialog it opens then clears every other
                // pending message.
                case MSG_CHK_INIT_BINDING_TIMEOUT: {
                    LogUtil.writeLog(TAG, "binding SmartHome service timeout checked.[★]");
                    showErrorDialogByStrictState(getResStr(R.string.bind_hi_link_timeout));
                    break;
                }
                // Fires only when neither getHmsCode callback arrives within 20 s of the request.
                case MSG_CHK_GET_HMS_CODE_TIMEOUT: {
                    LogUtil.writeLog(TAG, "init get HmsCode timeout checked so force exit.[★]" +
                            "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
                    showErrorDialogByStrictState(getResStr(R.string.request_info_timeout_try_later));
                    break;
                }
                case MSG_CHK_CONNECT_BLE_TIMEOUT: {
                    LogUtil.writeLog(TAG, "connectBle timeout checked.[★]");

                    // Clearing the start time here also ends the window in which
                    // parseBleSubscribeCarStateDataEvent drops connection-state events.
                    manualConnBleWaitingStart = -1L;//force clear waiting state

                    handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
                    // The RESULT step swaps in the result dialog only if the reconnect progress
                    // dialog is still up.
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);

                    // Sends a disconnect so that the host drops the unanswered link before any
                    // later connect.
                    reqSwitchBleConnectState(false, null);
                    LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(when connectBle timeout)");
                    // Schedules the start-up connect retry 2 s out, but only while the owner's
                    // needFixBleInitConn flag is still set.
                    checkForTryPossibleFixBleInitConnError("when conn ble timeout");
                    // Falls back to polling over 4G when the phone has network, so the page can
                    // still fill without BLE.
                    if (ConstData.get().getLocalState().isNetAvailable()) {
                        LogUtil.writeLog(TAG, "call connectBle timeout...try req carStateData by 4G...");
                        getCarDataForMainPageByBleOr4G(false);
                    } else {
                        LogUtil.writeLog(TAG, "call connectBle timeout and network not available yet...[★]");
                    }
                    break;
                }
                case MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT: {
                    closePossibleSeekCarDialog();
                    LogUtil.writeLog(TAG, "seekCar timeout checked try close possible dialog.");
                    break;
                }
                // Whether a token request actually goes out is decided inside
                // sendReqForChkOrRefreshXdsToken.
                case MSG_CHK_REFRESH_XDS_TOKEN: {
                    sendReqForChkOrRefreshXdsToken();
                    break;
                }
                // Fan-out after a successful registration: the channel choice and the plugin
                // privacy request start at once, the last ride record follows after 2.5 s, and the
                // map privacy and 4G card status requests are queued right away.
                case MSG_DEVICE_REGISTER_SUCCESS: {
                    LogUtil.writeLog(TAG, "device registered success try start global data init...");
                    handler.sendEmptyMessage(MSG_CHK_CHANNEL_REFRESH_CAR_DATA);
                    sendReqForPluginPrivacy(true);
                    // Removing first keeps a single last-record poll even if registration succeeds
                    // again or onResume has already queued one.
                    handler.removeMessages(MSG_REQ_XDS_LAST_RIDE_RECORD);
                    handler.sendEmptyMessageDelayed(MSG_REQ_XDS_LAST_RIDE_RECORD, 2500L);
                    handler.sendEmptyMessage(MSG_REQ_XDS_GAO_DE_MAP_PRIVACY);
                    handler.sendEmptyMessage(MSG_REQ_XDS_4G_CARD_RECHARGE_STATE);
                    break;
                }
                case MSG_REQ_XDS_DEVICE_REGISTER: {
                    sendReqForDeviceRegister();
                    break;
                }
                case MSG_REQ_XDS_GAO_DE_MAP_PRIVACY: {
                    sendReqForGaoDePrivacy(true);
                    break;
                }
                case MSG_REQ_XDS_4G_CARD_RECHARGE_STATE: {
                    sendReqFor4gNetworkStatus();
                    break;
                }
                case MSG_REQ_XDS_RIDE_RECORD_SCH_CACHE: {
                    sendReqForRideSportsSearchCache();
                    break;
                }
                // Self-rescheduling poll. Removing at the top collapses any duplicates, and the
                // next request is set 10 s out; onPause breaks the loop.
                case MSG_REQ_XDS_LAST_RIDE_RECORD: {
                    handler.removeMessages(MSG_REQ_XDS_LAST_RIDE_RECORD);
                    LogUtil.writeLog(TAG, "try timer check for new xdsLastRecord.");
                    sendReqForLastRideRecord();
                    handler.sendEmptyMessageDelayed(MSG_REQ_XDS_LAST_RIDE_RECORD, 10000L);
                    break;
                }
                case MSG_REFRESH_LAST_RIDE_RECORD_UI: {
                    updateViewForLastSportRecord();
                    break;
                }
                case MSG_REQ_GET_ALL_CAR_STATE_BY_4G: {
                    getCarDataForMainPageByBleOr4G(false);
                    break;
                }
                // Chooses BLE or 4G for car data. It is also the first step of a manual reconnect
                // from the START step.
                case MSG_CHK_CHANNEL_REFRESH_CAR_DATA: {
                    chkChannelForCarData();
                    break;
                }
                case MSG_REQ_GET_ALL_CAR_STATE_BY_BLE: {
                    getCarDataForMainPageByBleOr4G(true);
                    break;
                }
                case MSG_RECONNECT_BLE_FOR_DATA_START: {
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_START, null);
                    break;
                }
                case MSG_RECONNECT_BLE_SHOW_FAIL_TIPS: {
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);
                    break;
                }
                case MSG_UPDATE_VIEW_GLOBAL_STATE: {
                    updateViewForConnectState();
                    break;
                }
                case MSG_UPDATE_VIEW_CYCLING_MODE: {
                    updateViewForCyclingMode();
                    break;
                }
                case MSG_UPDATE_VIEW_BATTERY_STATUS: {
                    updateViewForBatteryStatus();
                    break;

                }
                case MSG_UPDATE_VIEW_POWER_SWITCH: {
                    updateViewForPowerSwitch();
                    break;
                }
                case MSG_UPDATE_VIEW_CYCLING_GEAR: {
                    updateViewForCyclingGear();
                    break;
                }
                case MSG_UPDATE_VIEW_MILEAGE: {
                    updateViewForMileage();
                    break;
                }
                // Share roles never get the NPS entrance. For owners the manager is created once
                // and started again on each delivery of this message.
                case MSG_START_INIT_FOR_NPS: {
                    if (!ConstData.get().getDevice().isShareRole()) {
                        LogUtil.writeLog(TAG, "is owner try start check for show nps.");
                        if (npsManager == null) {
                            npsManager = new NpsManager(MainActivity.this, iv_nps, iv_nps_point);
                        }
                        npsManager.startInitForNps();
                    } else {
                        LogUtil.writeLog(TAG, "is share role so ignore checking nps.");
                    }
                    break;
                }
                // The HAG area is hidden before a new HagManager is given it, so it stays hidden
                // unless the manager shows it. Each delivery builds a new manager.
                case MSG_START_INIT_FOR_HAG: {
                    LinearLayout lay_hag_content = findViewById(R.id.lay_hag_content);
                    lay_hag_content.setVisibility(View.GONE);
                    HagManager hagManager = new HagManager(MainActivity.this);
                    hagManager.startInitForHag(lay_hag_content);
                    break;
                }
                // Re-renders both places that depend on the unit setting: the live mileage and the
                // last ride record.
                case MSG_REFRESH_FOR_BRITISH_UNIT: {
                    LogUtil.writeLog(TAG, "try chk refresh for british unit.(" + ConstData.get().getCarSettingData().getUnitSetup() + ")");
                    updateViewForMileage();
                    updateViewForLastSportRecord();
                    break;
                }
                // The real screen size is stored in the shared local state before GuideManager is
                // built with the scroll view and the three marker views.
                case MSG_START_INIT_FOR_USER_GUIDE: {
                    Size screenRealSize = DeviceInfoUtil.getDeviceScreenRealSize(MainActivity.this);
                    ConstData.get().getLocalState().setScreenWidthPix(screenRealSize.getWidth());
                    ConstData.get().getLocalState().setScreenHeightPix(screenRealSize.getHeight());

                    GuideManager guideManager = new GuideManager(MainActivity.this, sv_main, v_showGearTipMark, v_showCarPosTipMark, v_showNaviBleTipMark);
                    guideManager.startInitForGuide();
                    break;
                }
                case MSG_CHK_SHOW_FW_UPGRADE_DIALOG: {
                    chkForShowFirmwareUpdateInfo();
                    break;
                }
                // One-shot start-up connect retry. The flag is cleared before anything else, so a
                // second delivery does nothing. With BLE switched on but offline, it restarts the
                // channel check after removing any queued one.
                case MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE: {
                    handler.removeMessages(MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE);
                    if (ConstData.get().getDevice().isNeedFixBleInitConn()) {
                        ConstData.get().getDevice().setNeedFixBleInitConn(false);
                        //检查判断修复初始连接蓝牙异常的情况并尝试修复
                        if (!ConstData.get().getLocalState().isBleSwitchOn()) {
                            LogUtil.writeLog(TAG, "bleSwitch off so ignored fixBleInitConn state.");
                        } else if (ConstData.get().getLocalState().isOnLineBle()) {
                            LogUtil.writeLog(TAG, "ble already online so ignored fixBleInitConn state.");
                        } else {
                            LogUtil.writeLog(TAG, "try start fixBleInitConn state start.[△]");
                            handler.removeMessages(MSG_CHK_CHANNEL_REFRESH_CAR_DATA);
                            handler.sendEmptyMessage(MSG_CHK_CHANNEL_REFRESH_CAR_DATA);
                        }
                    }
                    break;
                }
                default: {
                    LogUtil.writeLog(TAG, "handle unknown msg." + "(" + msg.what + ")[★]");
                    break;
                }
            }
            return false;
        }
    });
    /**
     * Time of the last accepted settings click; onClick compares it with the current time against
     * a 1000 ms gap.
     */
    private long lastSettingClickTimeMillis = 0L;
    /**
     * One callback serves both the subscribe acknowledgement and every later BLE push. An errMsg
     * of "subscribeSuccess" marks the acknowledgement, and any other onSuccess is parsed as a car
     * state event.
     */
    private final ICallback iCallbackSubscribeBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response)
        {
            if ("subscribeSuccess".equals(errMsg)) {
                LogUtil.writeLog(TAG, "subscribeBleEvent rsp onSuccess.(" + errCode + ")");
                // The connect, or the BLE data request when already online, starts only from this
                // acknowledgement. chkChannelForCarData therefore reaches BLE data only through
                // this path.
                chkConnectBleForCarData();
                return;
            }
            // Every other onSuccess goes to the parser, including an empty response, which the
            // parser logs and drops.
            parseBleSubscribeCarStateDataEvent(response);
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response)
        {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "subscribeBleEvent rsp onFailure.(" + sLog + ")[★]");
            // A failed subscription is reported through the RESULT step, which only shows the
            // result dialog if a reconnect dialog is up.
            runOnUiThread(() -> chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null));
        }
    };
    private final ICallback iCallbackConnectBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String message, String result)
        {
            //连接蓝牙成功则检查是否LocalState为离线状态，是则至此联机
            LogUtil.writeLog(TAG, "call connectBle onSuccess.(errCode=" + errCode + ")");
            // Both outcomes cancel the 6 s timeout and end the window in which BLE state events
            // are muted.
            handler.removeMessages(MSG_CHK_CONNECT_BLE_TIMEOUT);

            manualConnBleWaitingStart = -1L;

            if (errCode == 0) {
                LogUtil.writeLog(TAG, "call connectBle onSuccess now try req carStateData by ble.");
                // A real connection clears the pending start-up connect retry.
                if (ConstData.get().getDevice().isNeedFixBleInitConn()) {
                    ConstData.get().getDevice().setNeedFixBleInitConn(false);
                    LogUtil.writeLog(TAG, "ble conn ok reset needFixBleInitConn.[△]");
                }
                // Only the step from offline to online fetches BLE data and closes the reconnect
                // dialog; a success while already online only logs.
                if (!ConstData.get().getLocalState().isOnLineBle()) {
                    ConstData.get().getLocalState().setOnLineBle(true);
                    getCarDataForMainPageByBleOr4G(true);
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "reconnect ble success from disconnected state");
                } else {
                    LogUtil.writeLog(TAG, "received connect ble success rsp while is already online.");
                }
            } else {
                // A non-zero errCode inside onSuccess is treated like a failure: offline flag,
                // result dialog, disconnect, retry check, then a 4G fetch.
                LogUtil.writeLog(TAG, "call connectBle onSuccess but connect failed.[★]");
                ConstData.get().getLocalState().setOnLineBle(false);
                chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);

                reqSwitchBleConnectState(false, null);
                LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(when onSuccess:errCode!=0)");
                checkForTryPossibleFixBleInitConnError("when ble onSuccess errCode!=0)");

                getCarDataForMainPageByBleOr4G(false);
                LogUtil.writeLog(TAG, "try get data by 4G when connectBle onSuccess while errCode not 0.");
            }
            // Both branches refresh the BLE row and the tile alphas after the state above has been
            // written.
            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
            handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response)
        {
            // The waiting start and the timeout are cleared first, so the refresh messages below
            // see the final state.
            manualConnBleWaitingStart = -1L;
            handler.removeMessages(MSG_CHK_CONNECT_BLE_TIMEOUT);

            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "call connectBle onFailure.(" + sLog + ")[★]");
            ConstData.get().getLocalState().setOnLineBle(false);
            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
            handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
            chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);

            reqSwitchBleConnectState(false, null);
            LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(when onFailure)");
            checkForTryPossibleFixBleInitConnError("when conn ble onFailure");

            if (ConstData.get().getLocalState().isNetAvailable()) {
                LogUtil.writeLog(TAG, "call connectBle rsp onFailure...try req carStateData by 4G...");
                getCarDataForMainPageByBleOr4G(false);
            } else {
                LogUtil.writeLog(TAG, "call connectBle rsp onFailure and network not available yet...[★]");
            }
        }
    };

    /**
     * Set true before the listeners are added and never cleared in this class, so the 18 listener
     * requests go out at most once per activity, whatever their results.
     */
    private boolean is4gProfileListenerAdded = false;

    /**
     * These are the field names requested over 4G. The first list is for the sub page, the second
     * for the main page.
     *
     * Final fixes only the array reference. Its elements can still be overwritten.
     *
     * Sub-page services are subscribed for device uploads but are never polled by
     * reqSendOneByOneGetCmdBy4G.
     */
    private final String subPage4gReqItems[] = {"inspection", "autolockGear",
            "securityLock", "pushCarSwitch", "lockSwitch", "callerIDswitch", "cruiseSwitch",
            "unitsSetup", "screenBacklightGear"};

    /*查询指令集*/
    private final String mainPage4gReqItems[] = {"chargingStatus", "SOC", "powerSwitch", "cyclingMode", "mileage",
            "cyclingGear", "signalIntensity", "seekSwitch", "commonFaultDetection"};

    /**
     * Logs the reply only; no state changes here.
     */
    private final ICallback iCallbackCommonPutBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] common put ICallback received rsp onSuccess.(" + sLog + ")");
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] common put ICallback received rsp onFailure.(" + sLog + ")");
        }
    };

    /**
     * Either outcome calls HiLinkUtil.resetLastUserReqLimit, the same call made when neither
     * channel is available, so each power request path makes that call once.
     */
    private final ICallback iCallbackPutBle_powerSwitch = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] powerSwitch put ICallback received rsp onSuccess.(" + sLog + ")");
            HiLinkUtil.resetLastUserReqLimit("[BLE]onSuccess");
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] powerSwitch put ICallback received rsp onFailure.(" + sLog + ")");
            HiLinkUtil.resetLastUserReqLimit("[BLE]onFailure");
        }
    };
    /**
     * Makes the same reset as the BLE twin. A zero errCode also marks the device online over 4G
     * and queues one delayed global refresh.
     */
    private final ICallback iCallbackPut4G_powerSwitch = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[4G] powerSwitch put ICallback received rsp onSuccess.(" + sLog + ")");
            HiLinkUtil.resetLastUserReqLimit("[4G]onSuccess");
            if (errCode == 0) {
                ConstData.get().getDevice().setOnline4g(true);
                if (!handler.hasMessages(MSG_UPDATE_VIEW_GLOBAL_STATE)) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500L);
                }
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[4G] powerSwitch put ICallback received rsp onFailure.(" + sLog + ")");
            HiLinkUtil.resetLastUserReqLimit("[4G]onFailure");
        }
    };

    /**
     * Used for the cycling-mode read over BLE; the reply is only logged.
     */
    private final ICallback iCallbackCommonGetBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response)
        {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] common get ICallback received rsp onSuccess.(" + sLog + ")");
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response)
        {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[BLE] common get ICallback received rsp onFailure.(" + sLog + ")");
        }
    };

    /**
     * True until the first last-ride-record response, which clears it and requests the ride search
     * cache once.
     */
    private boolean neverCacheRideSportsSearch = true;

    /**
     * Shared callback for the host-view jumps; it only logs.
     */
    private final ICallback iCallbackCommon = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "common ICallback received rsp onSuccess.(" + sLog + ")");
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "common ICallback received rsp onFailure.(" + sLog + ")");
        }
    };

    /**
     * Shared by both host-view jumps, so a tap on either within 1000 ms of the last accepted jump
     * is ignored.
     */
    private long lastJumpHostViewTimeMillis = 0L;

    /**
     * The callbacks and listener below are assigned to this class's blank final fields, so they
     * must be set here before BaseActivity code can use them.
     */
    public MainActivity()
    {
        // The BaseActivity constructor runs first. The Java compiler then requires each of the
        // three blank final fields below to be assigned exactly once in this constructor.
        super();

        deviceFirmwareUpdateICallback = new ICallback()
        {
            @Override
            public void onSuccess(int i, String s, String s1)
            {
                String logText = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "deviceFirmwareUpdateICallback rsp onSuccess.(" + logText + ")");
                // Only errCode 1001 with a non-null body is read as update info; every other reply
                // is just logged.
                if (i == 1001 && s1 != null) {
                    try {
                        JSONObject rspJson = new JSONObject(s1);
                        // getString throws when version is missing; that lands in the catch, and
                        // nothing is shown.
                        String newVersion = rspJson.getString("version");
                        if (!newVersion.isEmpty()) {
                            // The tip time is saved before the dialog shows, so the 24-hour gate
                            // in chkForShowFirmwareUpdateInfo counts from this moment.
                            XdsSharedData.get().setLastFirmwareUpdateTipTime(System.currentTimeMillis());
                            ConstData.get().getDevice().setFirmwareNewVersion(newVersion);
                            showFirmwareUpdateTipDialog();
                            LogUtil.writeLog(TAG, "firmware update dialog has shown.");
                        }
                    } catch (Exception ex) {
                        LogUtil.writeLog(TAG, "exception when chk firmware update info.(" + ex.toString() + ")[★]");
                    }
                }
            }

            @Override
            public void onFailure(int i, String s, String s1)
            {
                String logText = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "deviceFirmwareUpdateICallback rsp onFailure.(" + logText + ")[★]");
            }
        };

        jumpToFwUpgradeViewICallback = new ICallback()
        {
            @Override
            public void onSuccess(int i, String s, String s1)
            {
                String logText = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "call openHostView() rsp onSuccess.(" + logText + ")");
                // The clicked flag is set only when the host confirms the jump; onFailure leaves
                // it as it was.
                ConstData.get().getDevice().setFirmwareUpdateClicked(true);
            }

            @Override
            public void onFailure(int i, String s, String s1)
            {
                String logText = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "call openHostView() rsp onFailure.(" + logText + ")");
            }
        };

        fwUpdateTipListener = new FirmwareUpdateTipDialog.Listener()
        {
            @Override
            public boolean onConfirm()
            {
                try {
                    // While the dialog still shows its short form, confirm switches it to the full
                    // content and returns false. Once the full content is showing, confirm asks
                    // the host for the upgrade view and returns true, as it also does after any
                    // exception.
                    if (!firmwareUpdateTipDialog.getShowFwTipCnt()) {
                        firmwareUpdateTipDialog.switchViewCnt(true);
                        return false;
                    }

                    HiLinkUtil.reqJumpToFirmwareUpgradeView(jumpToFwUpgradeViewICallback);
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                }
                return true;
            }

            @Override
            public void onCancel()
            {
            }
        };
    }

    /**
     * Starts false, so the first refresh that finds BLE online posts BLE_STATE_CHG_EVENT, while a
     * first refresh with BLE offline posts nothing.
     */
    private boolean lastBleAlphaState = false;

    /**
     * Handed to the HealthKit sign-in result for both ride kinds. Every change with state 0 is
     * read as a heart rate and forwarded to the device over BLE.
     */
    private final HiRealTimeListener hiRealTimeStartListener = new HiRealTimeListener()
    {
        @Override
        public void onResult(int state) {
            LogUtil.writeLog(TAG, "startReadingHeartRate onResult state " + (state == 0 ? "success." : "failed.(state=" + state + ")[★]"));
        }

        @Override
        public void onChange(int state, String json) {
            String paramInfo = "resultCode=" + state + ",value=" + json;
            LogUtil.writeLog(TAG, "startReadingHeartRate onChange.(" + paramInfo + ")");
            if (state == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A body without an integer hr_info throws into the catch, so nothing is sent
                    // for that change.
                    int heartRate = jsonObject.getInt("hr_info");
                    sendRealTimeHeartRateToDeviceByBle(heartRate);
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, "get heartRate exception.(" + ex.getMessage() + ")[★]");
                }
            }
        }
    };

    /**
     * Used only by teardown when heart-rate reading is stopped; change callbacks are ignored.
     */
    private final HiRealTimeListener hiRealTimeStopListener = new HiRealTimeListener()
    {
        @Override
        public void onResult(int state) {
            LogUtil.writeLog(TAG, "stopReadingHeartRate onResult state:" + (state == 0 ? "success." : "failure."));
        }

        @Override
        public void onChange(int state, String json) {
            //nothing to do...
        }
    };

    /**
     * Clears all pending handler work before finishing, so no timeout or poll can fire between the
     * dialog and onDestroy.
     */
    private final ForceErrorDialog.Listener forceErrorListener = () ->
    {
        handler.removeCallbacksAndMessages(null);
        LogUtil.writeLog(TAG, "doing force exit from forceErrorDialog...");
        finish();
    };

    //</editor-fold>

    //Main Activity
    //<editor-fold desc="Activity lifecycle">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeLog(TAG, "mainPage onCreate()...");
        // The layout is set before initView binds views from it. The intent is read before
        // initSetupState, because binding and the HMS code request read device fields taken from
        // the intent.
        setContentView(R.layout.activity_main);
        initGetIntentData();
        initView();
        initSetupState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.writeLog(TAG, "mainPage enter in background.");
        // Messages MSG_REFRESH_TOP_TIP_BOARD and MSG_REQ_XDS_LAST_RIDE_RECORD are cleared here
        // because onResume schedules them again without clearing, so each resume leaves one pending
        // copy of each.
        handler.removeMessages(MSG_REFRESH_TOP_TIP_BOARD);
        handler.removeMessages(MSG_REQ_XDS_LAST_RIDE_RECORD);
}

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.writeLog(TAG, "mainPage return to foreground.");
        // The title changes only for a non-empty device name; null or empty keeps the current
        // text.
        String devName = ConstData.get().getDevice().getDeviceName();
        if (devName != null && !devName.isEmpty()) {
            main_title_tv_title.setText(devName);
        }
        // Message MSG_UPDATE_VIEW_GLOBAL_STATE is not removed in onPause, so it is cleared here
        // first; otherwise each pause and resume would leave one more pending copy.
        handler.removeMessages(MSG_UPDATE_VIEW_GLOBAL_STATE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500L);
        // The top tip board starts 2.5 s after each resume and then repeats every 3.5 s through
        // its own rescheduling.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_TOP_TIP_BOARD, 2500L);
        // An NPS submit flagged elsewhere is handled here once: the flag is reset, the entrance
        // hidden and the stored NPS record cleared.
        if (ConstData.get().getDevice().isNpsSubmitOk()) {
            ConstData.get().getDevice().setNpsSubmitOk(false);
            iv_nps.setVisibility(View.GONE);
            iv_nps_point.setVisibility(View.GONE);
            XdsSharedData.get().resetNpsCertainRecord();
            LogUtil.writeLog(TAG, "checked nps submit ok so hide entrance and clear content.");
        }
        // Cloud-dependent resume work runs only for a registered device; before registration, the
        // registration fan-out starts the same kind of work.
        if (!ConstData.get().getDevice().isNotRegister())
        {
            LogUtil.writeLog(TAG, "checked device register already now try onResume task.");
            // One-shot tip: the flag is cleared before the dialog shows, so it appears once for
            // each time the flag is set.
            if (ConstData.get().getRideIndoorData().isNeedDevExitTip())
            {
                ConstData.get().getRideIndoorData().setNeedDevExitTip(false);
                showCommTipNoTitleDialog(getResStr(R.string.indoor_run_dev_end_short_distance));
            }
            // The last ride record poll restarts 3.5 s after resume; onPause removed the one left
            // from before.
            handler.sendEmptyMessageDelayed(MSG_REQ_XDS_LAST_RIDE_RECORD,
                    3500L);
            // A car position share change that has not reached the cloud is sent again on every
            // resume, until a site share or registration response clears the wait flag.
            boolean carPosEnabled = ConstData.get().getXdsCloudData().isCarPosShareEnabled();
            if (ConstData.get().getXdsCloudData().isCarPosShareWaitReport()) {
                LogUtil.writeLog(TAG, "checked need save carPosShareState to xdsCloud.(tarState=" + carPosEnabled + ")");
                sendReqForCarPosShareSet(carPosEnabled);
            } else {
                LogUtil.writeLog(TAG, "checked no need save carPosShareState.(curState=" + carPosEnabled + ")");
            }
        }
        // Asks the application for the host notice resource on every resume, registered or not.
        XdsApplication.get().reqGetHostNoticeResId();
        handler.sendEmptyMessage(MSG_REFRESH_FOR_BRITISH_UNIT);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, while the device fields it sends are still in
        // ConstData.
        initSetupState(false);
        LogUtil.writeLog(TAG, "mainPage onDestroy()...\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        super.onDestroy();
        // Ends the process after every destroy, so no plugin state outlives this activity.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "user exit mainPage by stroke systemUI.");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handled on the main thread. A MainPageEvent with message 1000 requests a fresh cycling mode;
     * other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MainPageEvent event){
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
    /**
     * Queries every available channel: BLE when online and 4G when the phone has network. Both
     * replies may arrive, and the one parsed last sets the stored mode.
     */
    private void reqUpdateRealTimeCyclingMode() {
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
        // Agreement gate. When the live agreement flag is unset, the back button still works, and
        // other clicks pass only if the per-SN cached agreement is set.
        if (!ConstData.get().getXdsCloudData().isPluginAgreementChecked()
                && v.getId() != R.id.main_title_img_left) {
            if (!CachedState.getXdsProtocolAgreed(ConstData.get().getDevice().getSn()))
            {
                showLimitHwShortToast(getResStr(R.string.tip_forbid_operating_before_chk_xds_protocol));
                return;
            }
        }

        if (v.getId() == R.id.lay_ride_sport) {
            // updateViewForConnectState gives this tile alpha 0.6 for share roles in every branch,
            // so a share role always gets the owner-only toast and stops here.
            if (ConstData.get().getDevice().isShareRole())
            {
                LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideSport.");
                if (!chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_owner)))
                {
                    LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideSports.");
                    return;
                }
            }
            // For owners this tile is dimmed unless BLE is online, so the BLE-only toast appears
            // while BLE is offline.
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_ble_ok)))
            {
                showRideSportsDialog();
            }
        } else if (v.getId() == R.id.lay_ride_navigate) {
            // Same owner gate as riding; a share role always stops here.
            if (ConstData.get().getDevice().isShareRole())
            {
                if (!chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_owner)))
                {
                    LogUtil.writeLog(TAG, "is share role so tip and ignored click on rideNavigate.");
                    return;
                }
            }
            // Navigation needs the phone's network, checked before the BLE tile alpha.
            if(!ConstData.get().getLocalState().isNetAvailable())
            {
                showLimitHwShortToast(getResStr(R.string.net_exp_try_later));
                return;
            }
            if(chkIsCustomAlphaEnabledView(v, getResStr(R.string.tip_valid_only_ble_ok))) {
                jumpToNavigateRideChkGaoDePrivacy();
            }
        } else if (v.getId() == R.id.lay_car_location) {
            // Car location needs only the phone's network; it has no alpha gate.
            if(!ConstData.get().getLocalState().isNetAvailable())
            {
                showLimitHwShortToast(getResStr(R.string.net_exp_try_later));
                return;
            }
            jumpToCarPositionChkGaoDePrivacy();
        } else if (v.getId() == R.id.lay_one_key_seek_car) {
            // The seek-car tile is dimmed only when BLE is offline and device 4G with phone
            // network is not available either.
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
            // When HiLinkUtil.waitLastUserResponseOk returns false the tap is dropped; each power
            // request path later calls resetLastUserReqLimit.
            if (!HiLinkUtil.waitLastUserResponseOk(this)) {
                return;
            }
            // Requests the opposite of the cached power state, for example on when the cache says
            // off.
            reqSwitchPowerSwitchChkTimeout(!ConstData.get().getCarStateData().isPowerSwitch());
        } else if (v.getId() == R.id.main_title_img_left) {
            this.finish();
        } else if (v.getId() == R.id.main_title_img_right) {
                // ignore repeated clicks within one second
                long now = System.currentTimeMillis();
                if (now - lastSettingClickTimeMillis < 1000) return;
                lastSettingClickTimeMillis = now;
                Intent intent = new Intent(this, SettingActivity.class);
                // REQUEST_CODE_SETTING is the one onActivityResult checks for the setting page's
                // result.
                startActivityForResult(intent, SettingActivity.REQUEST_CODE_SETTING);
        } else if (v.getId() == R.id.iv_nps || v.getId() == R.id.iv_nps_point) {
            // Taps are ignored until NpsManager exists; after a submit the entrance is simply
            // hidden.
            if(npsManager != null)
            {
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
            // The cached last record, which may be null, is put in the transfer slot before the
            // detail page starts.
            RideRecordRspBean tmpBean = ConstData.get().getXdsCloudData().getLastRideRecord();
            ConstData.get().getXdsCloudData().setRideRecordTransfer(tmpBean);
            Intent intent = new Intent(this, RideDetailActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.tv_4g_state_base) {
            // Recharge needs the SmartHome binding. The stored card status then decides between
            // the recharge page and a not-allowed tip.
            if(HostRemoteControlManager.getInstance().isBind())
            {
                LogUtil.writeLog(TAG, "current 4gCardStatus("
                        + ConstData.get().getXdsCloudData().getXds4gCardStatus()
                        + ")[\u25B3]");
                // isAllowGo4gRecharge reads the card status stored from the 4G network status
                // response.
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
            // Share roles have no reconnect button, so this click is only logged.
            if (ConstData.get().getDevice().isShareRole())
            {
                LogUtil.writeLog(TAG, "is share role while reconnect ble btn clicked.[\u2606]");
                return;
            }
            // Message MSG_REFRESH_BLE_STATE_UI is sent for any owner click, even when BLE is
            // already online and the reconnect is skipped.
            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
            // An owner already online only gets the UI refresh sent above.
            if (ConstData.get().getLocalState().isOnLineBle())
            {
                LogUtil.writeLog(TAG, "try manual connect while is already online so ignored.[\u25B3]");
                return;
            }
            // The pending fix-up for the first BLE connection (message
            // MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE) is dropped only for a registered device,
            // because the user's manual reconnect takes its place.
            if (ConstData.get().getDevice().isNeedFixBleInitConn() && !ConstData.get().getDevice().isNotRegister()) {
                handler.removeMessages(MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE);
                ConstData.get().getDevice().setNeedFixBleInitConn(false);
                LogUtil.writeLog(TAG, "user click reConnBle after register so cancel fixBleInitConn[\u25B3].");
            }
            // The reconnect message MSG_RECONNECT_BLE_FOR_DATA_START is removed and then sent
            // again, so repeated clicks never queue more than one.
            handler.removeMessages(MSG_RECONNECT_BLE_FOR_DATA_START);
            handler.sendEmptyMessage(MSG_RECONNECT_BLE_FOR_DATA_START);
        } else if(v.getId() == R.id.lay_top_tip_content_red) {
            // The tag holds the mark set by updateViewForTopTipBoard; it is null until a tip has
            // been shown.
            Integer tipType = (Integer) this.lay_top_tip_content_red.getTag();
            if (tipType != null)  onClickActionOnTopTipArea(tipType);
        } else if(v.getId() == R.id.iv_after_sale) {
            // Both footer icons do nothing while SmartHome is not bound.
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
        // Deleting the device and stopping the service both finish the page and end the process;
        // other settings results only reach super.
        if (requestCode == SettingActivity.REQUEST_CODE_SETTING) {
            LogUtil.writeLog(TAG, "onActivityResult for setting page." + "(" + resultCode + ")");
            if (resultCode == SettingActivity.RESULT_CODE_DEL_DEVICE_OK) {
                this.finish();
                System.exit(0);
            } else if(resultCode == SettingActivity.RESULT_CODE_STOP_SERVICE_OK) {
                this.finish();
                System.exit(0);
            }
        } else if(requestCode == HiHealthUtil.REQUEST_FOR_JUMP_OUTDOOR_RIDE) {
            LogUtil.writeLog(TAG, "received HealthKit permission onActivityResult for outdoorRide.");
            HiHealthUtil.signInHealthKitOnActivityResult(this, requestCode, data, hiRealTimeStartListener);
        } else if(requestCode == HiHealthUtil.REQUEST_FOR_JUMP_INDOOR_RIDE) {
            LogUtil.writeLog(TAG, "received HealthKit permission onActivityResult for indoorRide.");
            HiHealthUtil.signInHealthKitOnActivityResult(this, requestCode, data, hiRealTimeStartListener);
        }
        // super runs last for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //</editor-fold>

    //Error response
    //<editor-fold desc="">

    @Override
    public void error(FailureBean bean) {
        // Routes failures by path. Token failures retry, registration failures and a failed first
        // privacy request end in the force-error dialog, and the other paths only log.
        if (bean.getPathsEnum() == PathEnum.xdsGetToken) {
            try {
                LogUtil.writeLog(TAG, "received xdsGetToken error rsp and retrying delayed.[\u2605]");
                // retry sooner when some network is available
                long delay = NetworkUtil.isAnyNetworkEnable() ? 2500L : 5000L;
                handler.removeMessages(MSG_CHK_REFRESH_XDS_TOKEN);
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, delay);
            } catch (Exception e)
            {
                LogUtil.writeLog(TAG, "xdsGetToken error rsp exception.(" + e.toString() + ")");
            }
        } else if(bean.getPathsEnum() == PathEnum.xdsDeviceRegister) {
            try {
                LogUtil.writeLog(TAG, "received register device error rsp so just exit.(" + bean.toString() + ")[\u2605]");
                // A server message longer than 30 characters is cut to 30 and wrapped in
                // parentheses, so a 45-character message shows as its first 30 characters inside
                // "( )". A null message adds nothing.
                String message = bean.getMessage();
                if (message != null)
                {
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
                // A null stored URL means the first privacy request failed, which ends the plugin;
                // otherwise an agreement report failed.
                if (ConstData.get().getXdsCloudData().getPluginPrivacyUrl() == null)
                {
                    LogUtil.writeLog(TAG, "received xdsPluginPrivacy url error rsp so just exit.(" + bean.toString() + ")[\u2605]");
                    showErrorDialogByStrictState(getResStr(R.string.req_user_protocol_fail));
                }
                else
                {
                    LogUtil.writeLog(TAG, "received xdsPluginPrivacy report agreement error rsp." + bean.toString() + ")[\u2605]");
                    // While tries remain, the dialog stays open and the user can press agree
                    // again. With none left, the force-error dialog ends the page.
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

    /**
     * Routes each success by path. Token and registration responses drive the start-up chain; the
     * others update cached cloud data and views.
     */
    @Override
    public void response(SuccessBean successBean) {
        if (successBean.getPathsEnum() == PathEnum.xdsGetToken) {
            try {
                handler.removeMessages(MSG_CHK_REFRESH_XDS_TOKEN);
                XdsCloudData xdsCloudData = ConstData.get().getXdsCloudData();
                // This must be read before the token is overwritten below. Otherwise every response
                // would look like a refresh and message MSG_REQ_XDS_DEVICE_REGISTER would never be
                // sent.
                boolean firstTime = (xdsCloudData.getXdsToken() == null);
                // The cast throws if the body is not a token bean. That skips everything below,
                // including the 15-minute reschedule, while the pending check was already removed
                // above.
                XdsTokenRspBean xdsTokenRspBean = (XdsTokenRspBean) successBean.getDataBean();
                xdsCloudData.setXdsToken(xdsTokenRspBean.getToken());
                // The expiry is later compared with System.currentTimeMillis(), so it is used as
                // epoch milliseconds.
                xdsCloudData.setXdsExpiredTime(xdsTokenRspBean.getExpiredTime());
                // Recorded so that the refresh check skips requests within 30 minutes of this one.
                xdsCloudData.setLastGetTokenTime(System.currentTimeMillis());
                // Any pending MSG_CHK_REFRESH_XDS_TOKEN was removed above, so at most one copy is
                // queued, due 15 minutes (900,000 ms) after the latest successful token response.
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 15 * 60 * 1000L);

                String logStr = "expiredTime=" + xdsTokenRspBean.getExpiredTime();
                if (firstTime) {
                    LogUtil.writeLog(TAG, "first time get xdsToken success.(" + logStr + ")");
                    handler.sendEmptyMessage(MSG_REQ_XDS_DEVICE_REGISTER);
                } else {
                    LogUtil.writeLog(TAG, "refresh xdsToken success.(" + logStr + ")");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsGetToken rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsDeviceRegister) {
            try {
                // Drops any MSG_REQ_XDS_DEVICE_REGISTER still queued from the first token response,
                // since registration has now answered.
                handler.removeMessages(MSG_REQ_XDS_DEVICE_REGISTER);
                DeviceRegisterRspBean deviceRegisterRspBean = (DeviceRegisterRspBean) successBean.getDataBean();
                // Registration marks the device as registered, which lets chkChannelForCarData and
                // the resume tasks run.
                ConstData.get().getDevice().setNotRegister(false);
                // The cloud's location switch replaces any local pending change: the wait flag is
                // cleared, and the switch counts as enabled only for "1".
                ConstData.get().getXdsCloudData().setCarPosShareWaitReport(false);
                ConstData.get().getXdsCloudData().setCarPosShareEnabled("1".equals(deviceRegisterRspBean.getLocationSwitch()));
                ConstData.get().getXdsCloudData().setUnionId(deviceRegisterRspBean.getUnionId());
                LogUtil.writeLog(TAG, "[4G-HiLink] xdsDeviceRegister ok try load cachedCarStateData.[△]");
                // Non-short-circuit OR, so both flags are read; BLE or device 4G counts as online.
                boolean online = ConstData.get().getLocalState().isOnLineBle() | ConstData.get().getDevice().isOnline4g();
                // The cached HiLink snapshot is loaded only when the phone has network and the
                // device is online.
                if (ConstData.get().getLocalState().isNetAvailable() && online) {
                    LogUtil.writeLog(TAG, "[4G-HiLink] checked device online so try init from cachedCarStateData.[△]");
                    reqLoadCachedCarStateDataFromHiLinkBy4G();
                }
                // Sent last, so the fan-out runs with the registered flag and union id already
                // stored.
                handler.sendEmptyMessage(MSG_DEVICE_REGISTER_SUCCESS);

                LogUtil.writeLog(TAG, "received xdsDeviceRegister rsp.(" +
                        deviceRegisterRspBean.toString() + ")");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsDeviceRegister rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsPluginPrivacy) {
            try {
                XdsPrivacyRspBean xdsPrivacyRspBean = (XdsPrivacyRspBean) successBean.getDataBean();
                LogUtil.writeLog(TAG, "received xdsPluginPrivacy rsp.(" + xdsPrivacyRspBean.toString() + ")");
                // A null URL is treated as a malformed reply and nothing is stored; an empty URL
                // means no dialog is needed.
                String privacyUrl = xdsPrivacyRspBean.getUrl();
                String logStr = "version=" + xdsPrivacyRspBean.getPrivacyVersion()
                        + ",url=" + privacyUrl;
                if (privacyUrl == null) {
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy rsp received while params error.(" + logStr + ")[★]");
                    return;
                }

                // Stored before branching, so error() can later tell that the first request
                // succeeded.
                ConstData.get().getXdsCloudData().setPluginPrivacyUrl(privacyUrl);

                if (privacyUrl.isEmpty()) {
                    //empty url so no show dialog
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy rsp suggest noNeedShow or reportAgreementOk.(" + logStr + ")");
                    // An empty URL counts as agreement, both live and in the per-SN cache that
                    // onClick falls back on.
                    ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
                    CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
                    // The dialog is closed here only when a report was awaited; its dismiss
                    // listener then schedules the user guide.
                    if (pluginPrivacyWaitReport) {
                        pluginPrivacyWaitReport = false;
                        try {
                            if (pluginPrivacyDialog != null) {
                                pluginPrivacyDialog.dismiss();
                                pluginPrivacyDialog = null;
                                LogUtil.writeLog(TAG, "close xdsPluginPrivacy dialog from report success rsp.");
                            }
                        } catch (Exception e) {
                            LogUtil.writeLog(TAG, e.toString());
                        }
                    }

                    // 更新协议状态事件推迟了就从这里触发其它待请求的UI开始事件
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy checked end now start other ui task.");
                    if (!ConstData.get().getXdsCloudData().isNpsStateChecked()) {
                        // The checked flag is set before scheduling, so later empty-URL responses
                        // do not queue this again. removeMessages keeps at most one
                        // MSG_START_INIT_FOR_NPS pending.
                        ConstData.get().getXdsCloudData().setNpsStateChecked(true);
                        LogUtil.writeLog(TAG, "never check npsPopupShown state now trying...");
                        handler.removeMessages(MSG_START_INIT_FOR_NPS);
                        handler.sendEmptyMessageDelayed(MSG_START_INIT_FOR_NPS, 4500);
                    }
                    if (!ConstData.get().getXdsCloudData().isFwUpdateChecked()) {
                        ConstData.get().getXdsCloudData().setFwUpdateChecked(true);
                        LogUtil.writeLog(TAG, "never check fwUpdateTip state now trying...");
                        handler.removeMessages(MSG_CHK_SHOW_FW_UPGRADE_DIALOG);
                        // Runs 3 seconds after the MSG_START_INIT_FOR_NPS message (7500 ms vs
                        // 4500 ms).
                        handler.sendEmptyMessageDelayed(MSG_CHK_SHOW_FW_UPGRADE_DIALOG, 7500);
                    }

                } else {
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy url is valid so start show dialog.(" + logStr + ")");
                    // The version is kept so that the agreement report can send it back.
                    ConstData.get().getXdsCloudData().setPluginPrivacyVersion(xdsPrivacyRspBean.getPrivacyVersion());
                    showPluginPrivacyDialog();
                    LogUtil.writeLog(TAG, "checked is deviceResetState so try reset local xdsSharedData.(△)");
                    // A non-empty URL also clears the local XDS data stored for this device SN.
                    XdsSharedData.get().resetDeviceLocalXdsData(ConstData.get().getDevice().getSn());
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsPluginPrivacy rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsRideSportLast) {
            try {
                RideRecordRspBean rideRecordRspBean = (RideRecordRspBean) successBean.getDataBean();
                // A null record is stored too; the refresh then shows the empty layout.
                ConstData.get().getXdsCloudData().setLastRideRecord(rideRecordRspBean);
                String sportRecordStr;
                if (rideRecordRspBean != null) {
                    sportRecordStr = rideRecordRspBean.toStringSimple();
                } else {
                    sportRecordStr = "lastSportRecord is null.";
                }
                LogUtil.writeLog(TAG, "received xdsRideSportLast rsp.(" + sportRecordStr + ")");

                // The view refresh is queued for every record, including null.
                handler.sendEmptyMessage(MSG_REFRESH_LAST_RIDE_RECORD_UI);

                // One-shot: the flag is cleared before sending, so
                // MSG_REQ_XDS_RIDE_RECORD_SCH_CACHE goes out at most once per time the flag is set.
                if (neverCacheRideSportsSearch) {
                    neverCacheRideSportsSearch = false;
                    handler.sendEmptyMessage(MSG_REQ_XDS_RIDE_RECORD_SCH_CACHE);
                    LogUtil.writeLog(TAG, "try once req cache for rideSportSchList.");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception in xdsRideSportLast rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsGaoDeMapPrivacy) {
            try {
                LogUtil.writeLog(TAG, "received xdsGaoDeMapPrivacy rsp.(" + successBean.toString() + ")");
                // Removed before parsing, so a failed cast still cancels any pending
                // MSG_REQ_XDS_GAO_DE_MAP_PRIVACY.
                handler.removeMessages(MSG_REQ_XDS_GAO_DE_MAP_PRIVACY);
                XdsMapPrivacyRspBean xdsMapPrivacyRspBean = (XdsMapPrivacyRspBean) successBean.getDataBean();
                // Status "0" with a usable URL stores that URL, which later makes map jumps show
                // the privacy dialog. Any other status stores an empty string, which lets jumps
                // pass. The field stays null only until the first response.
                if ("0".equals(xdsMapPrivacyRspBean.getStatus())) {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest show dialog.");
                    String gaodeMapAgreeUrl = xdsMapPrivacyRspBean.getUrl();
                    // With status "0" but no URL, the stored value is left alone, so a
                    // never-checked state stays null.
                    if ((gaodeMapAgreeUrl == null) || gaodeMapAgreeUrl.isEmpty()) {
                        LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest show dialog while url is invalid.[★]");
                        return;
                    }
                    ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl(gaodeMapAgreeUrl);
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp provided url save ok.(url=" + gaodeMapAgreeUrl + ")");
                } else {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest not show dialog.");
                    String nowUrlStr = ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl();
                    if (nowUrlStr == null) {
                        LogUtil.writeLog(TAG, "first time request xdsGaoDeMapPrivacy url success.");
                    } else {
                        LogUtil.writeLog(TAG, "report xdsGaoDeMapPrivacy agreement success.");
                    }
                    ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl("");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsGaoDeMapPrivacy rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsSiteShare) {
            try {
                // The wait flag is cleared before parsing, so even an unreadable body counts as
                // reported.
                ConstData.get().getXdsCloudData().setCarPosShareWaitReport(false);
                XdsSiteShareRspBean xdsSiteShareRspBean = (XdsSiteShareRspBean) successBean.getDataBean();
                String shareState = "localState=" + ConstData.get().getXdsCloudData().isCarPosShareEnabled();
                shareState = shareState + ",remoteState=" + xdsSiteShareRspBean.getLocationSwitch();
                LogUtil.writeLog(TAG, "received xdsSiteShare rsp.(" + shareState + ")");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsSiteShare rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsNetworkStatus) {
            try {
                XdsNetworkStatusRspBean xdsNetworkStatusRspBean = (XdsNetworkStatusRspBean) successBean.getDataBean();
                LogUtil.writeLog(TAG, "received xdsNetworkStatus rsp.(" + xdsNetworkStatusRspBean.toStringSimple() + ")");
                String expiredStatus = xdsNetworkStatusRspBean.getExpiredStatus();
                // Status "1" and "2" each replace the whole tip pool with one tip, marks 11 and
                // 12; only "2" also flags the card as expired.
                if ("1".equals(expiredStatus)) {
                    // removeAllItem clears the whole pool, so a card tip replaces any fault tip
                    // shown before.
                    ConstData.get().getTopTipManager().removeAllItem();
                    ConstData.get().getTopTipManager().addOrUpdateItem(11, true);
                } else if ("2".equals(expiredStatus)) {
                    ConstData.get().getXdsCloudData().setXds4gCardExpire(true);
                    ConstData.get().getTopTipManager().removeAllItem();
                    ConstData.get().getTopTipManager().addOrUpdateItem(12, true);

                    LogUtil.writeLog(TAG, "checked 4gCard expired.[△]");
                } else {
                    LogUtil.writeLog(TAG, "xdsNetworkStatus rsp checked 4gCard is normal.(" + xdsNetworkStatusRspBean.toString() + ")");
                }
                // The card status is stored for every body that parses; it decides whether the
                // recharge page may open.
                ConstData.get().getXdsCloudData().setXds4gCardStatus(xdsNetworkStatusRspBean.getCardStatus());
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsNetworkStatus rsp.(" + e.toString() + "[★])");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsRideSportSearch) {
            try {
                RideSportSearchRspBean rideSportSearchRspBean = (RideSportSearchRspBean) successBean.getDataBean();
                // The list and the time it was cached are stored together.
                ConstData.get().getXdsCloudData().setRideSchList(rideSportSearchRspBean.getRideRecordList());
                ConstData.get().getXdsCloudData().setRideSchListTimeMillis(System.currentTimeMillis());
                LogUtil.writeLog(TAG, "received xdsRideSportSearch cache rsp ok.");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsRideSportSearch cache rsp data.(" + e.toString() + ")");
            }
        } else {
            LogUtil.writeLog(TAG, "received unknown rsp.(" + successBean.toString() + ")");
        }
    }

    /**
     * Copies the host's launch extras into the shared Device. Missing string extras become null,
     * autoUpdate defaults to 0 and both version flags default to false.
     */
    private void initGetIntentData() {
        try {
            Intent intent = this.getIntent();
            Device device = ConstData.get().getDevice();
            device.setSn(intent.getStringExtra("sn"));
            device.setMac(intent.getStringExtra("mac"));
            device.setRole(intent.getStringExtra("role"));
            device.setDeviceId(intent.getStringExtra("deviceId"));
            device.setAccessId(intent.getStringExtra("accessId"));
            device.setProductId(intent.getStringExtra("productId"));
            device.setSdkVersion(intent.getStringExtra("sdkVersion"));
            device.setDeviceModel(intent.getStringExtra("deviceModel"));
            device.setDeviceName(intent.getStringExtra("deviceName"));
            device.setAutoUpdate(intent.getIntExtra("autoUpdate", 0));
            device.setCountryCode(intent.getStringExtra("countryCode"));
            // A missing locale extra gives null. A value that is not a Locale throws, the catch
            // logs it, and the fields below stay unset.
            device.setLocale((Locale) intent.getSerializableExtra("locale"));
            device.setFirmwareVersion(intent.getStringExtra("firmwareVersion"));
            device.setHasNewVersion(intent.getBooleanExtra("hasNewVersion", false));
            String status = intent.getStringExtra("deviceStatus");
            // The device counts as online over 4G only when deviceStatus is exactly "online".
            device.setOnline4g("online".equals(status));
            device.setHasDeviceNewVersion(intent.getBooleanExtra("hasDeviceNewVersion", false));
            String cloudSettingType = intent.getStringExtra("cloudSettingType");
            device.setCloudSettingType(cloudSettingType);

            //端侧根据分享状态设置一下蓝牙初始化连接的修正状态
            device.setNeedFixBleInitConn(!device.isShareRole());

            LogUtil.writeLog(TAG, "get smartHome intent data end.(" + device.toString() + ")");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when get smartHome intent data.(" + e.toString() + ")");
        }
    }

    /**
     * Binds views and click listeners; every click goes to this activity's onClick.
     */
    private void initView() {
        sv_main = this.findViewById(R.id.sv_main);
        main_title_tv_title = this.findViewById(R.id.main_title_tv_title);
        this.findViewById(R.id.main_title_img_left).setOnClickListener(MainActivity.this);
        this.findViewById(R.id.main_title_img_right).setOnClickListener(MainActivity.this);

        iv_nps = this.findViewById(R.id.iv_nps);
        iv_nps.setOnClickListener(MainActivity.this);
        iv_nps_point = this.findViewById(R.id.iv_nps_point);
        iv_nps_point.setOnClickListener(MainActivity.this);
        // The NPS entrance stays hidden until NpsManager decides otherwise.
        iv_nps.setVisibility(View.GONE);
        iv_nps_point.setVisibility(View.GONE);

        lay_top_tip_area = this.findViewById(R.id.lay_top_tip_area);
        // The top tip area starts hidden; updateViewForTopTipBoard shows it only for a tip that
        // needs showing.
        lay_top_tip_area.setVisibility(View.GONE);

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
        // Page 0 holds car data and page 1 the device and link state; their views are looked up
        // inside each inflated page, not in the activity.
        View v_viewPage_1 = View.inflate(this, R.layout.lay_viewpage_1, null);//car data display
        View v_viewPage_2 = View.inflate(this, R.layout.lay_viewpage_2, null);//device display
        listViews.add(v_viewPage_1);
        listViews.add(v_viewPage_2);

        ViewPager vp_center_area = this.findViewById(R.id.vp_center_area);
        // MyPagerAdapter gets the two pages in this order, so pager index 1 is the device page.
        vp_center_area.setAdapter(new MyPagerAdapter(listViews));
        iv_page_icon = this.findViewById(R.id.iv_page_icon);
        iv_page_icon.setImageResource(R.mipmap.vp_left_icon);

        vp_center_area.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 gets the right icon; any other position shows the left one.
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
        // The whole 4G state row is the click target for recharge.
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
     * Start order: receivers are registered before the current BLE and network state is read, so a
     * change in between is still caught. SmartHome binding then starts the chain, and EventBus
     * registration comes last.
     */
    private void initSetupState(boolean isStart) {
        String sPluginInfo = AppInfoUtils.getVersionInfoAsPluginRunning(true);

        if (isStart) {
            LogUtil.writeLog(TAG, "xdsPlugin init state for start." + "(" + sPluginInfo + ")");
            regBleBroadcastReceiver(true);
            regNetBroadcastReceiver(true);
            initChkBleAndNetworkState();
            initBindSmartHomeForHmsCode();
            EventBus.getDefault().register(MainActivity.this);

        } else {
            LogUtil.writeLog(TAG, "xdsPlugin free state for exit." + "(" + sPluginInfo + ")");
            // Teardown calls cancel on the request helper and clears the handler before telling
            // the host to unsubscribe and disconnect BLE.
            getUrl().cancel();
            handler.removeCallbacksAndMessages(null);

            // Unsubscribe and disconnect go out with no callback, so no reply is handled after
            // teardown.
            reqSwitchBleSubscribeState(false, null);
            reqSwitchBleConnectState(false, null);
            regBleBroadcastReceiver(false);
            regNetBroadcastReceiver(false);
            EventBus.getDefault().unregister(MainActivity.this);

            // Cleared a second time, because the calls above can still queue messages.
            handler.removeCallbacksAndMessages(null);
            // Heart-rate reading is stopped whether or not it was started.
            HiHealthDataStore.stopReadingHeartRate(MainActivity.this, hiRealTimeStopListener);
            HostRemoteControlManager.resetInstance(MainActivity.this);
            XdsSharedData.resetInstance();
            // ConstData is reset last, after every call that reads device fields from it.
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
        boolean isShareRole = ConstData.get().getDevice().isShareRole();
        // No adapter means no BLE at all: both flags go false, and only owners get the force-error
        // dialog.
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
            // Records the switch state; an owner with BLE off gets a toast, but the start carries
            // on.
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
        // The network flag is read once here and afterwards kept up by the network receiver.
        ConstData.get().getLocalState().setNetAvailable(isNetEnabled);
        // MSG_UPDATE_VIEW_GLOBAL_STATE is also sent by the BLE and network listeners after a state
        // change. Sending it here starts the same handling for the initial state.
        handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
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
                // The receiver and its listener are built once; a later register reuses them.
                if (null == mLocalBleReceiver) {
                    mLocalBleReceiver = new BleStateReceiver();
                    mLocalBleReceiver.setBleSwitchListener(new BleStateReceiver.BleSwitchListener() {
                        @Override
                        public void onSystemStateON() {
                            LogUtil.writeLog(TAG, "local system ble switch on.");
                            // Switching on does not mark BLE online; only a successful connect
                            // does that.
                            ConstData.get().getLocalState().setBleSwitchOn(true);
                            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
                            // Only queue MSG_UPDATE_VIEW_GLOBAL_STATE when none is pending, so
                            // toggling BLE on quickly does not stack several delayed refreshes. It
                            // is sent 1.5 s after the switch-on event.
                            if (!handler.hasMessages(MSG_UPDATE_VIEW_GLOBAL_STATE)) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500L);
                            }

                        }

                        @Override
                        public void onSystemStateOFF() {
                            LogUtil.writeLog(TAG, "local system ble switch off.[★]");
                            // Switching off also drops the online flag before the refresh messages
                            // read it.
                            ConstData.get().getLocalState().setBleSwitchOn(false);
                            ConstData.get().getLocalState().setOnLineBle(false);
                            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
                            chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "system ble state off");

                        }
                    });
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态改变
                intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");// 蓝牙开启
                intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");// 蓝牙关闭
                // With null permission and scheduler, broadcasts arrive on the main thread and no
                // sender permission is required.
                registerReceiver(mLocalBleReceiver, intentFilter, null, null);
            } else {
                if (null != mLocalBleReceiver) {
                    // The listener is detached before the receiver is unregistered, and the field
                    // is cleared in either case.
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
                                    // This path only sets the flag; unlike onSysNetChanged it
                                    // queues no refresh.
                                    ConstData.get().getLocalState().setNetAvailable(true);
                                    LogUtil.writeLog(TAG, "local system network enabled.");

                                }

                                @Override
                                public void onSysNetChanged() {
                                    // Reads the network state again rather than relying on the
                                    // broadcast.
                                    boolean isNetEnabled = NetworkUtil.isAnyNetworkEnable();//this is the real time result.
                                    ConstData.get().getLocalState().setNetAvailable(isNetEnabled);
                                    LogUtil.writeLog(TAG, "local system network changed." + "(" + isNetEnabled + ")");
                                    // NetworkEvent is posted only when the network is lost.
                                    // MSG_UPDATE_VIEW_GLOBAL_STATE is sent in both cases.
                                    if (!isNetEnabled) {//network off just send msg.
                                        EventBus.getDefault().post(new NetworkEvent(true));
                                    }
                                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
                                }
                            });
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("wifi_state");// 监听wifi状态的变化
                filter.addAction("networkInfo");// 监视网络状态变化
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// 网络连接状态变化
                filter.addAction("networkInfo");// 监视网络状态变化
                // This two-argument form delivers broadcasts on the main thread.
                registerReceiver(mLocalNetReceiver, filter);
            } else {
                if (null != mLocalNetReceiver) {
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
        // Remove any pending MSG_CHK_INIT_BINDING_TIMEOUT before arming it, so a repeated bind
        // restarts the 6 s timeout instead of queueing a second one. Both callbacks cancel it.
        handler.removeMessages(MSG_CHK_INIT_BINDING_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CHK_INIT_BINDING_TIMEOUT, 6000L);
        // The bind result drives the start chain: success fetches the HMS code, and failure ends
        // in the force-error dialog.
        HostRemoteControlManager.getInstance().onBind(MainActivity.this, new ICallback() {
            @Override
            public void onSuccess(int errCode, String errMsg, String response) {
                handler.removeMessages(MSG_CHK_INIT_BINDING_TIMEOUT);
                String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                sLogInfo += ",[ThreadName=" + Thread.currentThread().getName();
                sLogInfo += ",ThreadId=" + Thread.currentThread().getId() + "]";
                LogUtil.writeLog(TAG, "init binding SmartHome onSuccess." + "(" + sLogInfo + ")");
                initGetHmsCodeForCarData();

            }

            @Override
            public void onFailure(int errCode, String errMsg, String response) {
                handler.removeMessages(MSG_CHK_INIT_BINDING_TIMEOUT);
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
            // The request names the host function getHmsCode and carries the device access id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getHmsCode");
            jsonObject.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonObject.put("subAppId", "YOUR_SUB_APP_ID");
            jsonObject.put("targetValue", 0);

            LogUtil.writeLog(TAG, "try call getHmsCode ready check timeout.");
            // The MSG_CHK_GET_HMS_CODE_TIMEOUT timeout is 20 s and is armed before the network
            // check. Both callbacks and the catch block cancel it.
            handler.removeMessages(MSG_CHK_GET_HMS_CODE_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_CHK_GET_HMS_CODE_TIMEOUT, 20000L);

            // With no network the force-error dialog is shown. That dialog clears the handler,
            // including the timeout armed just above.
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
                    handler.removeMessages(MSG_CHK_GET_HMS_CODE_TIMEOUT);
                    String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg
                            + ",rspLen=" + (response != null ? response.length() : 0);
                    LogUtil.writeLog(TAG, "call getHmsCode rsp onSuccess." + "(" + sLogInfo + ")");
                    // The HMS code is read from errMsg, not from response; response is only logged
                    // by its length. On success the handler gets MSG_CHK_REFRESH_XDS_TOKEN at once
                    // and MSG_START_INIT_FOR_HAG after 2.5 s.
                    ConstData.get().getDevice().setHmsCode(errMsg);
                    handler.sendEmptyMessage(MSG_CHK_REFRESH_XDS_TOKEN);
                    handler.sendEmptyMessageDelayed(MSG_START_INIT_FOR_HAG, 2500L);
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    handler.removeMessages(MSG_CHK_GET_HMS_CODE_TIMEOUT);
                    String sLogInfo = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getHmsCode rsp onFailure." + "(" + sLogInfo + ")[★]");
                    showErrorDialogByStrictState(getResStr(R.string.request_hms_fail));
                }
            });

        } catch (Exception e) {
            // A failure while building or calling cancels the timeout and shows the same error as
            // a failed reply.
            handler.removeMessages(MSG_CHK_GET_HMS_CODE_TIMEOUT);
            LogUtil.writeLog(TAG, "init get HmsCode exception." + "(" + e.toString() + ")[★]");
            showErrorDialogByStrictState(getResStr(R.string.request_hms_fail));
        }

    }

    /**
     * Chooses the channel for car data. Both the SmartHome binding and registration are required;
     * without them any reconnect dialog is closed. Owners with BLE switched on go through
     * subscription, whose acknowledgement connects. Share roles and owners with BLE off poll over
     * 4G when the phone has network. Profile listeners are added first in every case that passes
     * the checks.
     */
    private synchronized void chkChannelForCarData() {
        //check bindHome.
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "check channel refresh data failed for SmartHome or HmsCode not init yet." + "[★]");
            chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "chk channel while not bind");
            return;
        }
        //check device register.
        if (ConstData.get().getDevice().isNotRegister()) {
            LogUtil.writeLog(TAG, "check channel refresh data failed for device not register yet." + "[★]");
            chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "chk channel while not register");
            return;
        }

        chkAll4gAddDeviceProfileListener();

        if (ConstData.get().getLocalState().isBleSwitchOn() && !ConstData.get().getDevice().isShareRole()) {
            //select ble channel for getCarData.
            LogUtil.writeLog(TAG, "select ble channel and chk reSubscribeBle for get carStateData.");
            // Only the subscription is sent here; the connect follows in its acknowledgement.
            reqSwitchBleSubscribeState(true, iCallbackSubscribeBle);

        } else {
            if (ConstData.get().getLocalState().isNetAvailable()) {
                //select 4G channel for getCarData.
                LogUtil.writeLog(TAG, "select 4G channel for get carStateData.");
                chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "chk channel while ble off or is shareRole.");
                getCarDataForMainPageByBleOr4G(false);
            } else {
                LogUtil.writeLog(TAG, "neither ble nor network available cannot get carStateData." + "[★]");
                chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "chk channel while ble and network not available");
            }
        }
    }

    /**
     * check ble connection and refresh car state data.
     */
    private synchronized void chkConnectBleForCarData() {
        // Runs from the subscribe acknowledgement. When offline, it starts a connect and, if the
        // device is online over 4G and the car data suggests it, polls 4G at the same time. When
        // online, it requests BLE data directly and closes the reconnect dialog.
        LogUtil.writeLog(TAG, "chk connectBle and try refresh carStateData.");
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "ble offline now trying reSubscribeBle and reconnect ble...");
            reqSwitchBleConnectState(true, iCallbackConnectBle);

            if (ConstData.get().getDevice().isOnline4g() && ConstData.get().getCarStateData().suggestRetryInitializeBy4G()) {
                LogUtil.writeLog(TAG, "checked less initialized items when connectBle so try 4g." + "[△]");
                getCarDataForMainPageByBleOr4G(false);
            }
        } else {
            LogUtil.writeLog(TAG, "ble is online so directly req for carStateData by ble.");
            getCarDataForMainPageByBleOr4G(true);
            chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE,"reconnect ble while already online.");
        }

    }

    /**
     * 用于主页面的信息请求
     *
     * @param byBle 通过蓝牙或网络，蓝牙true网络false
     */
    private void getCarDataForMainPageByBleOr4G(boolean byBle) {
        // BLE gets everything with one put, key statusOder set to 1 on service statusOder; 4G asks
        // each main-page service separately.
        if (byBle) {// 通过蓝牙一次性获取车状态信息
            LogUtil.writeLog(TAG, "send req get carStateData for mainPage disposable by ble.");
            reqSendCommonPutCmdByBle("statusOder", 1, "statusOder", iCallbackCommonPutBle);
        } else {// 通过网络逐项获取车状态信息
            LogUtil.writeLog(TAG, "send req get carStateData for mainPage one by one by 4G.");
            reqSendOneByOneGetCmdBy4G();
        }
    }

    /*从设备请求数据*/
    private void reqSendOneByOneGetCmdBy4G() {// 全部使用一次性信息获取
        // Sends one read per main-page service; the nine replies arrive independently and each is
        // parsed by its own service id.
        for (String srvId : this.mainPage4gReqItems) {// 主页面
            reqSendCertainGetCmdBy4G(srvId);
        }
    }

    /*监听设备数据*/
    private void chkAll4gAddDeviceProfileListener() {
        if (this.is4gProfileListenerAdded) {// 添加过了直接返回
            return;
        }
        this.is4gProfileListenerAdded = true;
        LogUtil.writeLog(TAG, "start add all 4g profile listener.");
        // Nine main-page and nine sub-page services, 18 listener requests in all.
        for (String srvId : this.mainPage4gReqItems) {// 主页面START
            reqAddDeviceProfileListener(srvId);
        }// 主页面END
        for (String srvId : this.subPage4gReqItems) {// 次级页面START
            reqAddDeviceProfileListener(srvId);
        }// 次级页面END
        LogUtil.writeLog(TAG, "add all 4g profile listener end.");
    }

    /**
     * 使用4G进行属性订阅(设备主动上传)
     *
     * @param srvId 服务ID字符串
     */
    private void reqAddDeviceProfileListener(final String srvId) {
        // Null or empty ids are skipped without a request.
        if (srvId == null || srvId.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("functionName", "addDeviceProfileListener");
            object.put("accessId", ConstData.get().getDevice().getAccessId());
            object.put("deviceId", ConstData.get().getDevice().getDeviceId());
            object.put("serviceId", srvId);
            HostRemoteControlManager.getInstance().call(object.toString(), new ICallback() {
                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String rspString = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G] deviceProfileListener received rsp onFailure.(" + rspString + ")[★]");
                }

                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String rspString = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G] deviceProfileListener received rsp onSuccess.(" + rspString + ")");
                    // The response is parsed whatever errCode is; only a zero errCode marks the
                    // device online over 4G.
                    parse4gCarStateDataResponse(srvId, response);
                    if (errCode == 0) {
                        //收到网络数据
                        ConstData.get().getDevice().setOnline4g(true);
                        // Message MSG_UPDATE_VIEW_GLOBAL_STATE is queued at most once per 1500 ms
                        // window. A burst of responses, for example one per main-page service,
                        // collapses into a single delayed message.
                        if (!handler.hasMessages(MSG_UPDATE_VIEW_GLOBAL_STATE)) {
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "req addDeviceProfileListener exception.(" + e.toString() + ")");
        }
    }

    /**
     * 使用4G发送某个具体属性查询一次
     *
     * @param srvId 服务ID字符串
     */
    private void reqSendCertainGetCmdBy4G(final String srvId) {
        if (srvId == null || srvId.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            // Asks the host for a single read of one service; the reply goes through the same
            // parser as a pushed update.
            object.put("functionName", "sendReadProfileCommand");
            object.put("accessId", ConstData.get().getDevice().getAccessId());
            object.put("deviceId", ConstData.get().getDevice().getDeviceId());
            object.put("serviceId", srvId);
            LogUtil.writeLog(TAG, "[4G] send certain get cmd.(srvId=" + srvId + ")");
            HostRemoteControlManager.getInstance().call(object.toString(), new ICallback() {
                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String rspString = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G] certain " + srvId + " ICallback received rsp onFailure.(" + rspString + ")");
                }

                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String rspString = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G] certain " + srvId + " ICallback received rsp onSuccess.(" + rspString + ")");
                    parse4gCarStateDataResponse(srvId, response);
                    if (errCode == 0) {
                        //收到网络数据
                        ConstData.get().getDevice().setOnline4g(true);
                        if (!handler.hasMessages(MSG_UPDATE_VIEW_GLOBAL_STATE)) {
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * @param value 关机为false(发送0)，开机为true(发送1)
     */
    private void reqSwitchPowerSwitchChkTimeout(boolean value) {
        // BLE takes precedence; 4G is used only when BLE is offline and the phone has network.
        if (ConstData.get().getLocalState().isOnLineBle()) {// 设备蓝牙在线状态直接使用蓝牙
            LogUtil.writeLog(TAG, "device ble online try set powerSwitch by ble.(value=" + value + ")");
            // 服务ID为"powerSwitch"，CMD为"on"
            reqSendCommonPutCmdByBle("on", value ? 1 : 0, "powerSwitch", iCallbackPutBle_powerSwitch);
        } else if (ConstData.get().getLocalState().isNetAvailable()) {// 蓝牙没连接而且网络可用
            LogUtil.writeLog(TAG, "device ble offline try set powerSwitch by 4G.");
            // 服务ID为"powerSwitch"，CMD为"on"
            reqSendCommonPutCmdBy4G("on", value ? 1 : 0, "powerSwitch", iCallbackPut4G_powerSwitch);
        } else {
            // With no channel the request guard is reset at once, so the next tap is not blocked.
            HiLinkUtil.resetLastUserReqLimit("[BLE+4G] not available.");
            LogUtil.writeLog(TAG, "neither ble nor network available cannot set powerSwitch.[★]");
        }
    }

    /**
     * 解析4G服务订阅(设备主动上传)的response报文
     *
     * @param srvId 服务ID字符串
     * @param rsp   response报文字符串
     */
    private void parse4gCarStateDataResponse(final String srvId, String rsp) {
        LogUtil.writeLog(TAG, "[4G] start parsing 4gSubscribeEvent pack.(srvId=" + srvId +
                ",rsp=" + rsp + ")");
        // A null or empty response skips parsing and also skips scheduling
        // MSG_UPDATE_VIEW_GLOBAL_STATE.
        if (rsp == null || rsp.isEmpty()) {
            LogUtil.writeLog(TAG, "4G response pack is empty.[★]");
            return;
        }
        try {
            JSONObject object = new JSONObject(rsp);
            // The service id chooses which keys are read: SOC reads batteryLevel, the switch
            // services read on, and the gear-style services read gear.
            switch (srvId) {
                case "chargingStatus":// 电量界面
                    ConstData.get().getCarStateData().setChargingStatus(object.getInt("chargingStatus"));
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                    break;
                case "SOC":// 电量界面
                    ConstData.get().getCarStateData().setSOC(object.getInt("batteryLevel"));
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                    break;
                case "powerSwitch":
                    // Only on == 1 means powered; 0, 2 or any other value reads as off.
                    ConstData.get().getCarStateData().setPowerSwitch(object.getInt("on") == 1);
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_POWER_SWITCH);
                    break;
                case "cyclingMode":// 模式界面
                    ConstData.get().getCarStateData().setCyclingMode(object.getInt("cyclingMode"));
                    // The update time is stamped together with the mode.
                    ConstData.get().getCarStateData().setCyclingModeUpdateTime(System.currentTimeMillis());
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_MODE);
                    break;
                case "mileage":// 里程
                    ConstData.get().getCarStateData().setContinuableMileage(object.getLong("continuableMileage"));
                    ConstData.get().getCarStateData().setOdometer(object.getLong("odometer"));
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_MILEAGE);
                    break;
                case "cyclingGear":// 档位
                    int currentGear = object.getInt("gear");
                    ConstData.get().getCarStateData().setCyclingGear(currentGear);
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_GEAR);
                    break;
                case "signalIntensity"://信号
                    int gps = object.getInt("GPSNetInfo");
                    int gprs = object.getInt("cellularNetInfo");
                    ConstData.get().getCarStateData().setSignalGps(gps);
                    ConstData.get().getCarStateData().setSignal4g(gprs);
                    handler.sendEmptyMessage(MSG_REFRESH_4G_STATE_UI);
                    break;
                case "inspection":// 我的车+：车检
                    String inspection = object.getString("inspection");
                    // Inspection results are not stored here; they go straight to subscribers
                    // through a new CarCheckEvent.
                    EventBus.getDefault().post(new CarCheckEvent(inspection));
                    break;
                case "autolockGear":// 我的车+
                    ConstData.get().getCarSettingData().setAutoLockGear(object.getInt("gear"));
                    // The same CAR_SETTING_EVENT instance is posted for every settings field;
                    // subscribers read the new values from the shared settings data.
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "securityLock":// 我的车+  安全锁 状态变化--》发送事件
                    int securityLock = object.getInt("securityLock");
                    // Any non-zero securityLock value is stored as true.
                    ConstData.get().getCarSettingData().setSecurityLock(securityLock != 0);
                    // 发送事件
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "pushCarSwitch":// 我的车+ 推车
                    int pushCarSwitch = object.getInt("on");
                    ConstData.get().getCarSettingData().setPushCarSwitch(pushCarSwitch != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "lockSwitch":// 我的车+
                    int lockSwitch = object.getInt("on");
                    ConstData.get().getCarSettingData().setLockSwitch(lockSwitch != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "callerIDswitch":// 我的车+ 智能设备通知
                    int callerIDswitch = object.getInt("on");
                    ConstData.get().getCarSettingData().setCallerIdSwitch(callerIDswitch != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "cruiseSwitch":// 我的车+ 自动定速
                    int cruiseSwitch = object.getInt("on");
                    ConstData.get().getCarSettingData().setCruiseSwitch(cruiseSwitch != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "unitsSetup":// 我的车+ 公英制单位
                    ConstData.get().getCarSettingData().setUnitSetup(object.getInt("gear"));
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "screenBacklightGear":// 我的车+ 仪表背光
                    int screenBacklightGear = object.getInt("gear");
                    ConstData.get().getCarSettingData().setScreenBacklightGear(screenBacklightGear);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "commonFaultDetection":
                    int code = object.getInt("code");
                    // Code 1 is ignored. Any other code replaces the whole tip pool with that one
                    // entry, marked active when status is non-zero; for example, code 5 with
                    // status 1 leaves code 5 as the only active tip.
                    if (code != 0x01) {
                        ConstData.get().getTopTipManager().removeAllItem();
                        int status = object.getInt("status");
                        ConstData.get().getTopTipManager().addOrUpdateItem(code, status != 0);
                    }
                    break;
                default:
                    LogUtil.writeLog(TAG, "[4G] certain cmd received unknown rsp.(" + rsp + ")[★]");
                    break;
            }// switch (srvId) END
            // This runs for every srvId, including unknown ones in the default branch. A missing
            // key makes getInt/getLong/getString throw, which jumps to the catch, so no
            // MSG_UPDATE_VIEW_GLOBAL_STATE is scheduled for that response.
            if (!handler.hasMessages(MSG_UPDATE_VIEW_GLOBAL_STATE)) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW_GLOBAL_STATE, 1500);
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "[4G] exception in parsing 4gSubscribeEvent pack.(" + e.toString() + ")[★]");
        }
    }

    /**
     * 解析BLE服务订阅(设备主动上传)的response报文
     *
     * @param rsp response报文字符串
     */
    private void parseBleSubscribeCarStateDataEvent(String rsp) {
        LogUtil.writeLog(TAG, "[BLE] start parsing bleSubscribeEvent pack.(" + rsp + ")");
        if (rsp == null || rsp.isEmpty()) {
            LogUtil.writeLog(TAG, "bleSubscribeEvent response pack is empty.[★]");
            return;
        }
        try {
            JSONObject obj = new JSONObject(rsp);
            // A missing type throws into the catch, so the event is dropped.
            String type = obj.getString("type");
            if ("ConnectionStateChange".equals(type)) {// 蓝牙连接状态变化
                long nCurTime = System.currentTimeMillis();
                // Connection-state events that arrive within 6000 ms of manualConnBleWaitingStart
                // are dropped. While the field is still -1, any real clock time is far past the
                // window, so no event is ignored.
                if (nCurTime - this.manualConnBleWaitingStart < BLE_CONN_RELATED_TIMEOUT) {
                    LogUtil.writeLog(TAG, "bleSubscribeEvent state changed during connectBle waiting period so ignored.[\u25b3]");
                } else {
                    int nCurState = obj.getInt("newStatus");
                    int nPreState = obj.getInt("oldStatus");
                    // Worked cases: old 0 and new 2 is the only pair left alone, while 2 to 0 or
                    // any other pair is handled as a disconnect. This branch never marks BLE
                    // online.
                    if (!(nCurState == 2 && nPreState == 0)) {// 蓝牙连接状态变为断开
                        LogUtil.writeLog(TAG, "bleSubscribeEvent state changed disconnect.(" + nCurState + "," + nPreState + ")[★]");
                        // The local BLE flag is cleared before messages MSG_REFRESH_BLE_STATE_UI
                        // and MSG_UPDATE_VIEW_GLOBAL_STATE are queued. Their handling therefore
                        // sees BLE as offline.
                        ConstData.get().getLocalState().setOnLineBle(false);// 标记本地变量蓝牙连接状态
                        handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
                        // A disconnect is also sent to the host so that the link is torn down
                        // before any reconnect.
                        reqSwitchBleConnectState(false, null);
                        LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(bleSubscribeEvent noticed)");
                        checkForTryPossibleFixBleInitConnError("bleSubscribeEvent noticed disconnect");
                    }
                }
            } else if ("CharacteristicChanged".equals(type)) {// 特征值变化事件
                // content is itself JSON text that must hold a sid and a data object; an empty
                // string ends parsing here.
                String content = obj.getString("content");
                if (content.isEmpty()) {
                    LogUtil.writeLog(TAG, "characteristicChanged content invalid in parsing.[★]");
                    return;
                }
                JSONObject contentObj = new JSONObject(content);
                String sid = contentObj.getString("sid");
                JSONObject data = contentObj.getJSONObject("data");
                switch (sid) {
                    case "chargingStatus"://
                        ConstData.get().getCarStateData().setChargingStatus(data.getInt("chargingStatus"));
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                        break;
                    case "SOC":
                        ConstData.get().getCarStateData().setSOC(data.getInt("batteryLevel"));
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                        break;
                    case "powerSwitch":
                        int powerOn = data.getInt("on");
                        ConstData.get().getCarStateData().setPowerSwitch(powerOn == 1);
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_POWER_SWITCH);
                        break;
                    case "cyclingMode":
                        ConstData.get().getCarStateData().setCyclingMode((data.getInt("cyclingMode")));
                        ConstData.get().getCarStateData().setCyclingModeUpdateTime(System.currentTimeMillis());
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_MODE);
                        break;
                    case "mileage":
                        ConstData.get().getCarStateData().setContinuableMileage(data.getLong("continuableMileage"));
                        ConstData.get().getCarStateData().setOdometer(data.getLong("odometer"));
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_MILEAGE);
                        break;
                    case "cyclingGear"://档位
                        int currentGear = data.getInt("gear");
                        ConstData.get().getCarStateData().setCyclingGear(currentGear);
                        handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_GEAR);
                        break;
                    case "signalIntensity"://蓝牙监听信号
                        int gps = data.getInt("GPSNetInfo");
                        int gprs=data.getInt("cellularNetInfo");
                        ConstData.get().getCarStateData().setSignalGps(gps);
                        ConstData.get().getCarStateData().setSignal4g(gprs);
                        handler.sendEmptyMessage(MSG_REFRESH_4G_STATE_UI);
                        break;
                    case "autolockGear":
                        int autoLgear = data.getInt("gear");
                        ConstData.get().getCarSettingData().setAutoLockGear(autoLgear);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "securityLock":
                        int securityLock1 = data.getInt("securityLock");
                        // Zero means false and any other value true, the same mapping the 4G
                        // parser uses.
                        ConstData.get().getCarSettingData().setSecurityLock(securityLock1 == 0 ? false : true);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "pushCarSwitch":
                        int pushCarSwitch = data.getInt("on");
                        ConstData.get().getCarSettingData().setPushCarSwitch(pushCarSwitch == 0 ? false : true);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "lockSwitch":
                        int lockSwitch = data.getInt("on");
                        ConstData.get().getCarSettingData().setLockSwitch(lockSwitch == 0 ? false : true);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "cruiseSwitch":
                        int cruiseSwitch = data.getInt("on");
                        ConstData.get().getCarSettingData().setCruiseSwitch(cruiseSwitch == 0 ? false : true);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "unitsSetup":
                        int unitSetup = data.getInt("gear");
                        ConstData.get().getCarSettingData().setUnitSetup(unitSetup);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "screenBacklightGear":
                        int screenBacklightGear = data.getInt("gear");
                        ConstData.get().getCarSettingData().setScreenBacklightGear(screenBacklightGear);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "callerIDswitch":
                        int callerIDswitch = data.getInt("on");
                        ConstData.get().getCarSettingData().setCallerIdSwitch(callerIDswitch == 0 ? false : true);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "inspection":// 我的车+：车检
                        LogUtil.writeLog(TAG, "[BLE] car check received rsp.(" + data.toString() + ")");
                        String result = data.getString("inspection");
                        EventBus.getDefault().post(new CarCheckEvent(result));
                        break;
                    // 骑行Start
                    case "ridingSwitch": // 启停
                        int action = data.getInt("action");
                        // The raw action value is stored first, then RIDE_INDOOR_EVENT tells
                        // subscribers to read it.
                        ConstData.get().getRideIndoorData().setRidingSwitch(action);
                        EventBus.getDefault().post(RIDE_INDOOR_EVENT);
                        break;
                    case "ridingExtra":
                        // extra must hold uuid, duration and exit; a missing key throws after the
                        // earlier fields have already been stored.
                        JSONObject extra = data.getJSONObject("extra");
                        ConstData.get().getRideIndoorData().setUuid(extra.getString("uuid"));
                        ConstData.get().getRideIndoorData().setDuration(extra.getLong("duration"));
                        ConstData.get().getRideIndoorData().setExit(extra.getLong("exit"));
                        break;
                    case "electrogenesis":
                        // The indoor values from here down to calories are stored without posting
                        // any event; only ridingSwitch posts one.
                        int electrogenesis = data.getInt("electrogenesis");
                        ConstData.get().getRideIndoorData().setElectrogenesis(electrogenesis);
                        break;
                    case "CurrentMileage":// 当前里程数
                        double CurrentMileage = data.getDouble("CurrentMileage");
                        ConstData.get().getRideIndoorData().setCurrentMileage(CurrentMileage);
                        break;
                    case "powerIntensity":
                        // 同一数值同时用作功率强度和转速自动降低百分比
                        long powerIntensity = data.getInt("powerIntensity");
                        ConstData.get().getRideIndoorData().setPowerIntensity(powerIntensity);
                        ConstData.get().getRideIndoorData().setRpmAutoReducePercent(powerIntensity);
                        break;
                    case "power":// 当前功率
                        int currentPower = data.getInt("currentPower");
                        ConstData.get().getRideIndoorData().setCurrentPower(currentPower);
                        break;
                    case "speed":
                        int speed = data.getInt("current");
                        ConstData.get().getRideIndoorData().setSpeed(speed);
                        break;
                    case "calories":
                        int calories = data.getInt("calories");
                        ConstData.get().getRideIndoorData().setCalories(calories);
                        break;

                    // 骑行End
                    case "commonFaultDetection":
                        int code1 = data.getInt("code");
                        if (code1 != 0x01){
                            ConstData.get().getTopTipManager().removeAllItem();
                            int status = data.getInt("status");
                            ConstData.get().getTopTipManager().addOrUpdateItem(code1, status != 0);
                        }
                        break;
                    case "brebr":
                        // operate, state and mac must all be present; if one is missing, the BR
                        // state is not updated at all.
                        int operate = data.getInt("operate");
                        int state = data.getInt("state");
                        String mac = data.getString("mac");
                        // The BR state keeps operate, state and mac together with the time at
                        // which this event was parsed.
                        ConstData.get().getCarStateData().getBrStateInfo().update(operate, state, mac, System.currentTimeMillis());
                        break;
                    default: {
                        // Unknown sids are logged with their data and otherwise ignored.
                        String temp = "sid=" + sid + ",data=" + data.toString();
                        LogUtil.writeLog(TAG, "[BLE] bleSubscribe received unknown rsp.(" + temp + ")[★]");
                        break;
                    }
                }// switch (sid) END
            }// if--else if END
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception in parsing bleSubscribe pack.(" + e.toString() + ")[★]");
        }
    }

    // 切换 BLE 事件订阅状态
    private void reqSwitchBleSubscribeState(boolean wantSubscribe, ICallback aCallback) {
        try {
            JSONObject reqJson = new JSONObject();
            // One request shape serves both directions; only functionName changes. The callback
            // may be null, as in teardown.
            reqJson.put("functionName", wantSubscribe ? "subscribeBleEvent":"unSubscribeBleEvent");
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备 deviceId
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());              // 设备 mac

            LogUtil.writeLog(TAG, "send cmd switch bleEventSubscribeState.(req="+reqJson.toString()+")");

            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        }catch (Exception ex) {
            LogUtil.writeLog(TAG, "call "+(wantSubscribe?"sub":"unSub")+"scribeBleEvent exception.("+ex.toString()+")");
        }
    }

    // 切换 BLE 连接状态（连接或断开）
    private void reqSwitchBleConnectState(boolean wantConn, ICallback aCallback) {
        try {
            JSONObject reqJson = new JSONObject();
            // Connect and disconnect share one request. Only a connect arms the timeout and starts
            // the mute window; a disconnect leaves both unchanged.
            reqJson.put("functionName", wantConn?"connectBle":"disconnectBle");
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备 deviceId
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());              // 设备 mac

            // 连接 BLE 时启动超时检查定时器
            if (wantConn) {
                // Removing first keeps a single pending MSG_CHK_CONNECT_BLE_TIMEOUT. A repeated
                // connect restarts the 6 s window from now.
                handler.removeMessages(MSG_CHK_CONNECT_BLE_TIMEOUT);
                manualConnBleWaitingStart = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(MSG_CHK_CONNECT_BLE_TIMEOUT, BLE_CONN_RELATED_TIMEOUT);
                LogUtil.writeLog(TAG, "send timeout chk msg for connectBle and waiting...");
            }

            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (Exception e) {
            // A failure clears the mute window, so state events are not dropped for a connect that
            // was never sent.
            manualConnBleWaitingStart = -1;
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 检查是否需要尝试修复 BLE 初始连接错误，需要时延时发送修复任务
    private void checkForTryPossibleFixBleInitConnError(String reason) {
        // Share roles never schedule the start-up connect retry.
        if (ConstData.get().getDevice().isShareRole()) {
            return;
        }

        if (ConstData.get().getDevice().isNeedFixBleInitConn()) {
            LogUtil.writeLog(TAG, "checked need try fixBleInitConn.("+reason+")");

            handler.removeMessages(MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE);
            // Removing first means repeated failures push the retry back to 2 s after the latest
            // one.
            handler.sendEmptyMessageDelayed(MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE, 2000);     // 2s后发起
        }
    }

    // 一键寻车（优先 4G，其次 BLE）
    private void oneKeySeekCar() {
        // Cancelling the previous MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT gives each attempt its own full
        // 6.5 s window.
        handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);

        // Without the SmartHome binding nothing is sent and no dialog appears.
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "SmartHome disconnected cannot seekCar.[★]");
            return;
        }

        // 4G is preferred when the device is online over 4G and the phone has network; BLE is used
        // only when switched on and connected.
        if (ConstData.get().getDevice().isOnline4g() && ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "device 4g online and local network available now try seekCar by 4G...");
            reqSendCommonPutCmdBy4G("on", 1, "seekSwitch", iCallbackSeekCarBy4G);
            // The dialog is shown after the command is sent; the response callback or the 6.5 s
            // timeout closes it.
            showSeekCarDialog(false, true, getResStr(R.string.is_seeking_car));
            handler.sendEmptyMessageDelayed(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT, 6500);
        } else if (ConstData.get().getLocalState().isBleSwitchOn()) {
            if (ConstData.get().getLocalState().isOnLineBle()) {
                LogUtil.writeLog(TAG, "device ble online now try seekCar by ble...");
                reqSendCommonPutCmdByBle("on", 1, "seekSwitch", iCallbackSeekCarByBle);
                showSeekCarDialog(false, true, getResStr(R.string.is_seeking_car));
                handler.sendEmptyMessageDelayed(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT, 6500);
            } else {
                LogUtil.writeLog(TAG, "device ble is offline cannot seekCar.");
            }
        } else {
            LogUtil.writeLog(TAG, "neither ble nor network available cannot seekCar.[★]");
        }
    }

    // 显示寻车结果对话框
    private void showSeekCarDialog(boolean isUpdateExisted, boolean showProgress, String showText) {
        // All work runs on the UI thread, and exceptions there are only logged.
        this.runOnUiThread(() -> {
            try {
                LogUtil.writeLog(TAG, "show seekCar dialog.(update="+isUpdateExisted+",showProg="+showProgress+",tips="+showText+")");

                // A null text while a dialog is up just closes that dialog.
                if (showText == null && seekCarDialog != null) {
                    closePossibleSeekCarDialog();
                    return;
                }

                if (isUpdateExisted) {           // 寻车结果更新
                    // Only an existing, showing dialog is updated; if it was already closed, the
                    // result is dropped.
                    if (seekCarDialog != null && seekCarDialog.isShowing()) {
                        LogUtil.writeLog(TAG, "update result to existed dialog ok.");
                        seekCarDialog.setShowProgress(showProgress, showText);
                    }else {
                        LogUtil.writeLog(TAG, "dialog closed before updating result so ignored.");
                    }
                } else {                                 // 寻车结果显示
                    // This runs on the UI thread, so runOnUiThread inside
                    // closePossibleSeekCarDialog runs at once and the old dialog is gone before
                    // the new one is built.
                    closePossibleSeekCarDialog();
                    seekCarDialog = new SeekCarDialog(MainActivity.this).setShowProgress(showProgress, showText);
                    // A finishing activity gets no dialog; the one just built is closed again.
                    if (isFinishing() || isDestroyed()) {
                        closePossibleSeekCarDialog();
                        return;
                    }
                    seekCarDialog.show();
                }
            }catch (Exception ex) {
                LogUtil.writeLog(TAG, ex.toString());
            }
        });
    }

    // 关闭可能已显示的对话框
    private void closePossibleSeekCarDialog() {
        this.runOnUiThread(() -> {
            try {
                // The lock serialises closes on SeekCarDialog.class; the field is cleared only
                // after dismiss.
                synchronized (SeekCarDialog.class) {
                    if (seekCarDialog != null) {
                        seekCarDialog.dismiss();
                        seekCarDialog = null;
                        LogUtil.writeLog(TAG, "close seekCar dialog.");
                    }
                }
            }catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        });
    }

    // 更新 "重连BLE" 对话框状态（0: 开始重连并显示, 1: 显示结果, 2: 直接关闭）
    private synchronized void chkChangeStateForReconnectBle(int reconnectStep, String otherMsg) {
        // synchronized covers only posting the runnable; the step itself runs later on the UI
        // thread.
        this.runOnUiThread(() -> {
            try {
                if (reconnectStep == TAG_RECONNECT_BLE_START) {     // start to show (for start)

                    // Drops any MSG_CHK_CONNECT_BLE_TIMEOUT message posted by
                    // reqSwitchBleConnectState, so that wait does not run during a user-started
                    // reconnect.
                    handler.removeMessages(MSG_CHK_CONNECT_BLE_TIMEOUT);

                    LogUtil.writeLog(TAG, "user try start reconnect ble for data.");
                    // Any old progress dialog is closed first, so a repeated press starts fresh.
                    if (reconnectBleDialog != null) {
                        reconnectBleDialog.dismiss();            // 强制关一次
                        reconnectBleDialog = null;
                    }

                    // 无IoT绑定、设备未注册、蓝牙未开 都返回提示
                    if (!HostRemoteControlManager.getInstance().isBind()) {
                        LogUtil.writeLog(TAG, "user try reconnect ble while SmartHome not bind yet.");
                        showLimitHwShortToast(getResStr(R.string.tip_not_bind_for_conn_ble));
                        return;
                    }
                    if (ConstData.get().getDevice().isNotRegister()) {
                        LogUtil.writeLog(TAG, "user try reconnect ble while device not register yet.");
                        showLimitHwShortToast(getResStr(R.string.tip_not_reg_for_conn_ble));
                        return;
                    }
                    if (!ConstData.get().getLocalState().isBleSwitchOn()) {
                        showLimitHwShortToast(getResStr(R.string.tip_open_ble));
                        return;
                    }


                    reconnectBleDialog = new ReconnectBleDialog(this);
                    // The dismiss listener clears the field, so RESULT and CLOSE see null once the
                    // user closes the dialog.
                    reconnectBleDialog.setOnDismissListener(dialog -> {
                        reconnectBleDialog = null;
                        LogUtil.writeLog(TAG, "reconnectBleDialog dismissed.");
                    });

                    reconnectBleDialog.setText(getResStr(R.string.is_connecting));

                    // While finishing, the built dialog is left unshown and no reconnect messages
                    // are sent.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    reconnectBleDialog.show();
                    LogUtil.writeLog(TAG, "reconnectBleDialog is showing...");

                    // 发起重连并定时关闭对话框
                    handler.removeMessages(MSG_RECONNECT_BLE_SHOW_FAIL_TIPS);
                    // MSG_CHK_CHANNEL_REFRESH_CAR_DATA goes out at once and
                    // MSG_RECONNECT_BLE_SHOW_FAIL_TIPS after 6.5 s. Removing
                    // MSG_RECONNECT_BLE_SHOW_FAIL_TIPS first keeps only one close pending per
                    // attempt.
                    handler.sendEmptyMessage(MSG_CHK_CHANNEL_REFRESH_CAR_DATA);
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT_BLE_SHOW_FAIL_TIPS, 6500);


                } else if (reconnectStep == TAG_RECONNECT_BLE_RESULT) {       // show result (for onReceiveBleConnectState)
                    // Any pending fail-tip message is dropped, so the result is shown at most once
                    // per attempt.
                    handler.removeMessages(MSG_RECONNECT_BLE_SHOW_FAIL_TIPS);
                    // Without a progress dialog no result dialog is shown, so background failures
                    // stay silent.
                    if (reconnectBleDialog != null) {
                        reconnectBleDialog.dismiss();
                        reconnectBleDialog = null;

                        if (reconnectBleResultDialog != null) {
                            reconnectBleResultDialog.dismiss();
                            reconnectBleResultDialog = null;
                        }

                        reconnectBleResultDialog = new ReconnectBleResultDialog(MainActivity.this);
                        reconnectBleResultDialog.setListener(new ReconnectBleResultListener(MainActivity.this));
                        reconnectBleResultDialog.show();
                    }
                } else if (reconnectStep == TAG_RECONNECT_BLE_CLOSE) {                                   // close directly
                    // CLOSE dismisses the progress dialog without showing any result; otherMsg
                    // only goes into the log.
                    if (reconnectBleDialog != null) {
                        LogUtil.writeLog(TAG, "chk and close reconnect dialog." + (otherMsg == null ? "":("("+otherMsg+")")));

                        reconnectBleDialog.dismiss();
                        reconnectBleDialog = null;
                    }
                }
            }catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when try show reconnect ble dialog.("+e.toString()+")[★]");
            }
        });
    }


    // 显示强制退出对话框
    private void showErrorDialogByStrictState(String errorMsg) {
        // Every strict error goes to the force-error dialog, whose listener clears the handler and
        // finishes the page.
        LogUtil.writeLog(TAG, "try show error dialog by strict state.");
        showForceErrorDialog(errorMsg);
    }

    // 显示严重错误对话框
    private void showFatalErrorDialog(String errorMsg) {
        // Shows a fatal error with no listener attached.
        showFatalErrorDialog(errorMsg, null);
    }

    // 显示严重错误对话框
    private void showFatalErrorDialog(String errorMsg, FatalErrorDialog.Listener listener) {
        try {
            this.runOnUiThread(() -> {
                try {
                    // 先关闭可能已显示的对话框
                    if (fatalErrorDialog != null) {
                        fatalErrorDialog.dismiss();
                        fatalErrorDialog = null;
                    }

                    LogUtil.writeLog(TAG, "try show fatal error dialog.("+errorMsg+")");
                    // The old dialog is closed even while finishing; a new one is shown only while
                    // the activity is still alive.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    fatalErrorDialog = new FatalErrorDialog(this, errorMsg);
                    fatalErrorDialog.setListener(listener);
                    fatalErrorDialog.show();
                }catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                }
            });
        }catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }





    // 显示强制退出对话框
    private void showForceErrorDialog(String errorMsg) {
        try {
            this.runOnUiThread(() -> {
                try {
                    // This cancels every pending message on this handler, including the token check
                    // (MSG_CHK_REFRESH_XDS_TOKEN), the connect timeout
                    // (MSG_CHK_CONNECT_BLE_TIMEOUT), the seek timeout
                    // (MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT) and MSG_RECONNECT_BLE_SHOW_FAIL_TIPS, so
                    // nothing scheduled runs after the force-exit dialog appears.
                    handler.removeCallbacksAndMessages(null);    // 强制退出时停止所有的事务再进行强制退出显示

                    // 先关闭可能已显示的对话框
                    if (forceErrorDialog != null) {
                        forceErrorDialog.dismiss();
                        forceErrorDialog = null;
                    }

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    forceErrorDialog = new ForceErrorDialog(this, errorMsg);
                    // Every force-error dialog gets the same listener, so confirming any of them
                    // ends the page.
                    forceErrorDialog.setListener(forceErrorListener);
                    forceErrorDialog.show();
                }catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                }
            });
        }catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 单独一个从外部调用时无任何Listener回调的方式
    private void showCommTipNoTitleDialog(String tipText) {
        // Uses no listener and the dialog's default button text.
        showCommTipNoTitleDialog(tipText, null, null);
    }

    // 显示通用提示内容（无标题）对话框
    private void showCommTipNoTitleDialog(String tipText, CommTipNoTitleDialog.Listener listener, String aBtnText) {
        // Null or empty text shows nothing and leaves any current tip in place.
        if (tipText == null || tipText.isEmpty()) {
            return;
        }
        if (commTipNoTitleDlg != null) {
            commTipNoTitleDlg.dismiss();
            commTipNoTitleDlg = null;
        }

        commTipNoTitleDlg = new CommTipNoTitleDialog(this);
        commTipNoTitleDlg.setText(tipText, aBtnText);
        commTipNoTitleDlg.setListener(listener);
        commTipNoTitleDlg.show();
    }


    // =======================================  发送IoT数据类 ======================================

    // 下发各类状态的公共 put 类命令 4G
    private void reqSendCommonPutCmdBy4G(String setKey, int setValue, String serviceId, ICallback aCallback) {
        LogUtil.writeLog(TAG, "try send common put cmd by 4G.(serviceId="+serviceId+")");
        // Only the service id is checked; setKey is sent as given.
        if (serviceId == null || serviceId.isEmpty()) {
            LogUtil.writeLog(TAG, "send common put cmd by 4G failed for params error.");
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();

            reqJson.put("functionName", "sendCommand");           // IoT接口名称
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());          //工程ID
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备id
            reqJson.put("serviceId", serviceId);                                        // serviceId

            // Worked example: ("on", 1, "seekSwitch") sends serviceId seekSwitch with payload
            // {"on":1} through the host function sendCommand.
            JSONObject payloadJson = new JSONObject();
            payloadJson.put(setKey, setValue);
            reqJson.put("payload", payloadJson);

            LogUtil.writeLog(TAG, "[4G] send common put cmd.(req="+reqJson.toString()+")");
            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 下发各类状态的公共 put 类命令 蓝牙
    private void reqSendCommonPutCmdByBle(String setKey, int setValue, String serviceId, ICallback aCallback) {
        LogUtil.writeLog(TAG, "try send common put cmd by ble.("+serviceId+")");
        // A null or empty service id sends nothing, and the callback is never called.
        if (serviceId == null || serviceId.isEmpty()) {
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();

            reqJson.put("functionName", "modifyBleDeviceProperty");     // IoT接口名称
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());          //工程ID
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备id
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());

            JSONObject payloadJson = new JSONObject();
            payloadJson.put(setKey, setValue);

            // The BLE form nests the same payload one level deeper and sends it as a string. For
            // ("heartRate", 72, "heartRate"), data is the text of an object holding data
            // {"heartRate":72} and serviceId heartRate.
            JSONObject wrapperJson = new JSONObject();
            wrapperJson.put("data", payloadJson);
            wrapperJson.put("serviceId", serviceId);

            reqJson.put("data", wrapperJson.toString());

            LogUtil.writeLog(TAG, "[BLE] send common put cmd.(req="+reqJson.toString()+")");
            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 主动获取各类状态的公共 get 类命令 蓝牙
    private void reqSendCommonGetCmdByBle(String serviceId, ICallback aCallback) {
        if (!ConstData.get().getLocalState().isOnLineBle()) {     // 当bleOffline情况下不发送此命令
            LogUtil.writeLog(TAG, "call getBleDeviceProperty while ble offline.(serviceId="+serviceId+")");
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();

            reqJson.put("functionName", "getBleDeviceProperty");
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());

            JSONObject payloadJson = new JSONObject();
            payloadJson.put("sid", serviceId);

            // Unlike the put, data here is a JSON object rather than its string form.
            reqJson.put("data", payloadJson);

            LogUtil.writeLog(TAG, "try call getBleDeviceProperty.(req="+reqJson.toString()+")");
            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (JSONException e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }



    // 发送"检查"或"获取、更新"XDS服务端用到的Token
    private void sendReqForChkOrRefreshXdsToken() {
        LogUtil.writeLog(TAG, "try start check or refresh xdsToken.");

        // The pending check is cleared on entry; every path below reschedules it, shows the
        // force-error dialog, or returns because the activity is finishing.
        handler.removeMessages(MSG_CHK_REFRESH_XDS_TOKEN);

        String existedToken = ConstData.get().getXdsCloudData().getXdsToken();
        // An empty token counts as no token.
        boolean noTokenYet = existedToken == null || existedToken.isEmpty();

        if (!NetworkUtil.isAnyNetworkEnable()) {
            LogUtil.writeLog(TAG, "check xds token while network not available retry later.[★]");

            if (noTokenYet) {
                // 尚无 token 时直接提示错误
                showErrorDialogByStrictState(getResStr(R.string.server_exp_cannot_get_token));
            } else {
                // With a token already held, a network gap only retries 10 s later.
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 10*1000);
            }

            return;
        }
            XdsTokenReqBean reqBean;

            long nowTime = System.currentTimeMillis();
            long expTime = ConstData.get().getXdsCloudData().getXdsExpiredTime();

            if (noTokenYet) {
                LogUtil.writeLog(TAG, "try first time init get xds token.");
                reqBean = new XdsTokenReqBean();
                reqBean.setApiKey("YOUR_XDS_API_KEY");
                reqBean.setKeySecret("YOUR_XDS_KEY_SECRET");

                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The reply comes back through response(), which stores the token and, for the
                // first token, starts registration.
                getUrl().postAsyncOrJson(reqBean);
            } else {
                // Refresh rule, for example: fetched 40 minutes ago with 20 minutes left, a
                // refresh is sent; with 50 minutes left, or when fetched only 10 minutes ago, the
                // request is skipped.
                if (nowTime - ConstData.get().getXdsCloudData().getLastGetTokenTime() < 30 * 60 * 1000) {          // 若距离现在上次请求token时间没到30分钟则直接忽略
                    LogUtil.writeLog(TAG, "too short after get last xds token so ignored.(expireTime="+expTime+")");
                }
                else if (expTime - nowTime > 30 * 60 * 1000){
                    // 距 token 过期还超过30分钟则跳过
                    LogUtil.writeLog(TAG, "xds token still available so ignored.(expireTime="+expTime+")");
                }
                else {
                    LogUtil.writeLog(TAG, "try refresh xds token because it will expired.(expireTime="+expTime+")");

                    reqBean = new XdsTokenReqBean();
                    reqBean.setApiKey("YOUR_XDS_API_KEY");
                    reqBean.setKeySecret("YOUR_XDS_KEY_SECRET");

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    getUrl().postAsyncOrJson(reqBean);
                }
            }

        handler.removeMessages(MSG_CHK_REFRESH_XDS_TOKEN);
        // 15*60*1000 = 900,000 ms. Each successful pass replaces the pending check, so there is
        // never more than one MSG_CHK_REFRESH_XDS_TOKEN message.
        handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 15*60*1000);   // 15分钟后再发起
    }


    // 取最后的一条骑行记录
    private void sendReqForLastRideRecord() {
        // Uses the cached network flag; without network this round is skipped and the poll simply
        // comes back on its next turn.
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast while network not available.[★]");
            return;
        }

        // Without a usable token, this round sends nothing and a token check is scheduled 3.5 s
        // out unless one is already pending.
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast...");

            XdsMainReqBean reqBean = new XdsMainReqBean(PathEnum.xdsRideSportLast);
            reqBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            // The device SN goes in as deviceId and the host device id as hwDeviceId, the same
            // pairing every XDS request here uses.
            reqBean.setDeviceId(ConstData.get().getDevice().getSn());
            reqBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());

            getUrl().postAsyncOrJson(reqBean);
        } else {
            // token 未准备好时延时触发 token 检查
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast while token not available.[★]");

            if (!handler.hasMessages(MSG_CHK_REFRESH_XDS_TOKEN)) {   // 尚无待处理的 token 检查消息时才发送
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
            }
        }
    }





    // 更新最后的骑行记录
    private void updateViewForLastSportRecord() {
        try {
            RideRecordRspBean rrBean = ConstData.get().getXdsCloudData().getLastRideRecord();
            if (rrBean == null) {
                LogUtil.writeLog(TAG, "try refresh lastSportRecord while it is empty.");

                lay_last_ride_record_empty.setVisibility(View.VISIBLE);
                lay_last_ride_record.setVisibility(View.GONE);

                // The empty-state mileage still follows the unit setting, "--" followed by the
                // mile or kilometre string.
                if (ConstData.get().getCarSettingData().isBritishUnit()) {
                    // 距离骑行里程 英里单位 mile
                    tv_ride_record_mileage.setText("--"+getResStr(R.string.mile));
                } else {
                    // 距离骑行里程 公里单位 Kilometer
                    tv_ride_record_mileage.setText("--"+getResStr(R.string.kilometer));
                }

                return;
            } else {
                lay_last_ride_record.setVisibility(View.VISIBLE);
                lay_last_ride_record_empty.setVisibility(View.GONE);
            }


            int recordType = rrBean.getRideType();

            // 骑行类型：1 室内
            boolean isIndoorRide = (recordType == 1);


            // Any type other than 1, including unknown values, is shown as outdoor.
            int rideTypeIconRes = isIndoorRide ? R.mipmap.ic_ride_indoor:R.mipmap.ic_ride_outdoor;
            lay_ride_record_product_ele.setVisibility(isIndoorRide?View.VISIBLE:View.GONE);    // 室内骑行才需要显示发电量


            // 状态参数
            tv_ride_record_product_ele.setText(XdsCloudInfo.calculateEleGenPercent(rrBean.getPower()));    // 计算发电百分比


            double newMileage = rrBean.getMileage();                         // 单位 km
            String rideTypeStr = isIndoorRide?getResStr(R.string.item_ride_type_indoor):getResStr(R.string.item_ride_type_outdoor);

            // Mileage is stored in kilometres and converted only for display.
            if (ConstData.get().getCarSettingData().isBritishUnit()) {
                tv_ride_record_mileage.setText(rideTypeStr+StringUtil.sortUiDouble1(
                        StringUtil.chgKilometersToMiles(newMileage), getResStr(R.string.mile)));
            } else {
                tv_ride_record_mileage.setText(rideTypeStr+StringUtil.sortUiDouble1(
                        newMileage, getResStr(R.string.kilometer)));
            }

            // Duration is read in minutes and turned into whole seconds for formatting; for
            // example 12.5 minutes gives 750 s, and fractions of a second are cut.
            double duration = rrBean.getDuration();                          // 单位 分钟

            // 原始值单位为 1/10000 kcal
            double calories = rrBean.getCalories() / 10000.0;

            // 骑行时长、卡路里、时间戳显示更新
            String formatStr = TimeDateUtil.secondsToStandardTime((long) (duration*60));
            tv_ride_record_take_time.setText(formatStr);

            String ccalStr = StringUtil.sortUiDouble1(calories, getResStr(R.string.kilocalorie));

            long finishTime= rrBean.getFinishTime();                              // 单位 ms
            // The finish time in milliseconds is turned into a month-day stamp by StringUtil.
            String msStampStr = StringUtil.sortUiUnixTimeMsToMD(finishTime, false);

            iv_ride_record_type_img.setImageResource(rideTypeIconRes);
            tv_ride_record_calories.setText(ccalStr);
            tv_ride_record_time_stamp.setText(msStampStr);


        }catch (Exception e) {
        LogUtil.writeLog(TAG, "update view for lastSportsRecord exception.("+e.toString()+")");
    }
}

    /**
     * Asks for or reports the plugin privacy state. Without network it shows an error dialog and
     * returns; without a valid token it shows a dialog and schedules message
     * MSG_CHK_REFRESH_XDS_TOKEN after 3500 ms.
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
                // If building the tip throws, the method goes on to the token check instead of
                // returning.
                LogUtil.writeLog(TAG, "exception when sendReqForPluginPrivacy.(" + e.toString() + ")");
            }
        }
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsPluginPrivacy info.");
            XdsPrivacyReqBean writeBean = new XdsPrivacyReqBean();
            writeBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            writeBean.setDeviceId(ConstData.get().getDevice().getSn());
            writeBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            // Type 0 asks for the privacy state and type 1 reports agreement; only a report
            // carries the stored version.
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

            // Removing first and then posting restarts the 3500 ms delay on every call, so only one
            // message MSG_CHK_REFRESH_XDS_TOKEN is ever pending. The other senders instead keep an
            // already pending one and do not push it back.
            handler.removeMessages(MSG_CHK_REFRESH_XDS_TOKEN);
            handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
        }
    }

    /**
     * Requests the GaoDe map privacy state (true, type 0) or reports agreement to it (false, type
     * 1). Without network it only logs; without a token it waits for a token check instead of
     * showing an error. The response handler stores the resulting URL.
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

            // Only posts when none is pending, so repeated calls share one message
            // MSG_CHK_REFRESH_XDS_TOKEN and its delay is not reset.
            if (!handler.hasMessages(MSG_CHK_REFRESH_XDS_TOKEN)) {
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
            }
        }
    }

    /**
     * Registers the device with the XDS cloud. It needs both a token and the HMS code; a missing
     * one ends in the force-error dialog, and a missing token also schedules a check 3.5 s out
     * unless one is pending. The SN is sent both as deviceId and as hwDeviceSn.
     */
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

            if (!handler.hasMessages(MSG_CHK_REFRESH_XDS_TOKEN)) {
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
            }
        }
    }

    /**
     * Reports the car position share switch as "1" or "0". It reads the cached network flag.
     * Without a token it only waits for a token check, and the pending report is sent again on the
     * next resume.
     */
    private void sendReqForCarPosShareSet(boolean set1Or0) {
        // 寻车位置是否分享
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsSiteShare while network not available.[★]");
            return;
        }
        // 任意情况下，确保最新Token可用后，才触发请求
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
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

            if (!handler.hasMessages(MSG_CHK_REFRESH_XDS_TOKEN)) {
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
            }
        }
    }

    /**
     * Asks for the 4G card's network status; the response may put an expiry tip on the board.
     */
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

            if (!handler.hasMessages(MSG_CHK_REFRESH_XDS_TOKEN)) {
                handler.sendEmptyMessageDelayed(MSG_CHK_REFRESH_XDS_TOKEN, 3500);
            }
        }
    }

    /**
     * Requests the ride search list for the cache. Unlike the other requests, it schedules no
     * token check when the token is missing, and the one-shot flag that triggers it has already
     * been cleared by then.
     */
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

    /**
     * Opens host page 10008 with the device id as data.
     */
    private void reqJumpToHostViewForAfterSalePage() {
        String data = ConstData.get().getDevice().getDeviceId();
        reqJumpToHostView("10008", iCallbackCommon, data);
    }

    /**
     * Opens host page 10020 with the product id as data.
     */
    private void reqJumpToHostViewForProductWikipediaPage() {
        String productId = ConstData.get().getDevice().getProductId();
        reqJumpToHostView("10020", iCallbackCommon, productId);
    }

    /**
     * Asks the host to open one of its pages. The 1000 ms throttle applies only while bound, and
     * the timestamp is taken before the request is built. A null dataOrNull leaves the data key
     * out.
     */
    private void reqJumpToHostView(String targetView, ICallback callback, String dataOrNull) {
        LogUtil.writeLog(TAG, "try jump to SmartHome page.(targetView=" + targetView + ")");
        // 华为智慧生活是否仍能连接
        if (HostRemoteControlManager.getInstance().isBind()) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                if ((currentTimeMillis - lastJumpHostViewTimeMillis) < 1000) {
                    LogUtil.writeLog(TAG, "operate too frequently so ignored.");
                    return;
                }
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

    /**
     * Rebuilds the tip popup below its anchor. The fourth PopupWindow argument makes it focusable,
     * and touches outside it or a tap on its view close it.
     */
    private void showSeekCarTipPopupWindow() {
        try {
            if (seekCarTipPopupWindow != null) {
                seekCarTipPopupWindow.dismiss();
                seekCarTipPopupWindow = null;
            }
            View view = View.inflate(this, R.layout.lay_seek_car_pop, null);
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
            seekCarTipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            seekCarTipPopupWindow.setOutsideTouchable(true);
            seekCarTipPopupWindow.setTouchable(true);
            seekCarTipPopupWindow.showAsDropDown(v_showSeekCarPopMark, 0, 0);
        }
        catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when showSeekCarTip window.(" + e.toString() + ")");
        }
    }

    /**
     * An expired card takes precedence over any signal level. Otherwise HiLinkUtil maps the level
     * to text and colour, with "--" for a level it has no text for.
     */
    private void updateViewFor4gSignalDesc() {
        // Xds平台4G卡是否过期
        boolean xdsCardExpire = ConstData.get().getXdsCloudData().isXds4gCardExpire();
        int color4gCardExpiredText = HiLinkUtil.get4gCardExpiredTextColor(xdsCardExpire);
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
            tv_4g_state_desc.setText(signal4GTextDesc == null ? "--" : signal4GTextDesc);
            tv_4g_state_desc.setTextColor(color4GSignalText);
        }
    }

    /**
     * Share roles always see BLE as unsupported. For owners, connected means both online and
     * switched on; then the reconnect button hides and any reconnect result dialog is closed.
     */
    private void updateViewForBleConnectState() {
        // 蓝牙当前是否在线
        boolean bleOnline = ConstData.get().getLocalState().isOnLineBle();
        // 蓝牙开关是否开启
        boolean bleSwitchOn = ConstData.get().getLocalState().isBleSwitchOn();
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
        String log2 = "bleStateText=" + tv_main_ble_stat.getText() + "," + "bleReconnImg="
                + (iv_reconnect_ble.getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE");
        LogUtil.writeLog(TAG, "try update view for bleConnectState.(" + log1 + "," + log2 + ")");
    }

    /**
     * Maps the stored gear to text and gear type through HiLinkUtil; an unknown gear is logged and
     * shown as "--".
     */
    private void updateViewForCyclingGear() {
        // 当前骑行档位
        int cyclingGear = ConstData.get().getCarStateData().getCyclingGear();
        String gearText = HiLinkUtil.getCyclingGearTextDesc(cyclingGear);
        String gearTypeText = HiLinkUtil.getCyclingGearTypeDesc(cyclingGear);

        if (gearText == null) {
            LogUtil.writeLog(TAG, "unknown cyclingGear value.(" + cyclingGear + ")[★]");
        }

        // 档位文本
        tv_ride_gear_mode.setText(gearText == null ? "--" : gearText);

        // 档位类型
        tv_ridingModeShow.setText(gearTypeText);
    }

    /**
     * Shows odometer and remaining range without decimals, converting both from kilometres when
     * British units are set.
     */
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

    /**
     * Picks the battery icon from chargingStatus and SOC. Status 1 always shows charging; status 0
     * or 2 uses SOC bands, so 35 shows the 40 icon, 10 the 10 icon and 81 the 100 icon. Any other
     * status, or an SOC outside 0 to 100, shows unknown, and the text then reads "--" instead of
     * the percentage.
     */
    private void updateViewForBatteryStatus() {
        // 当前剩余电量
        int soc = ConstData.get().getCarStateData().getSOC();
        // 充电状态
        int chargingStatus = ConstData.get().getCarStateData().getChargingStatus();

        if (chargingStatus == 1) {
            iv_battery_state.setImageResource(R.drawable.power_charging);
        }
        else if (chargingStatus == 0 || chargingStatus == 2) {
            if (soc >= 0 && soc <= 100) {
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

    /**
     * Sets the lock icon from the power switch. The state text is left alone while cycling mode is
     * 1, which shows its own riding text.
     */
    private void updateViewForPowerSwitch() {
        // 当前电源开关
        boolean powerSwitch = ConstData.get().getCarStateData().isPowerSwitch();
        iv_power.setImageResource(powerSwitch ? R.mipmap.lock_icn : R.mipmap.unlock_icon);

        // 骑行模式时不同步电源开关状态，另有专属的文本提示
        if (ConstData.get().getCarStateData().getCyclingMode() != 1) {
            tv_current_state.setText(getResStr(powerSwitch ? R.string.power_on : R.string.power_off));
        }
    }

    /**
     * Mode 1 shows the riding text and disables the power button at alpha 0.6; any other value
     * restores the power text and the button. Values outside 0 and 1 are also logged.
     */
    private void updateViewForCyclingMode() {
        // 当前骑行模式
        int cyclingMode = ConstData.get().getCarStateData().getCyclingMode();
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
     * Treats any alpha below 1 as disabled, matching the 0.6 alpha set by
     * updateViewForConnectState. A disabled view shows the tip when one is given and returns
     * false; a null view counts as enabled.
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

    /**
     * Sets tile alphas by channel. With BLE online all tiles are enabled, though riding and
     * navigation stay dimmed for share roles; without BLE but with device 4G and phone network,
     * only riding and navigation are dimmed; otherwise everything is dimmed. onClick checks these
     * alphas as enable flags.
     */
    private void updateViewForConnectState() {
        final boolean isBleOnline = ConstData.get().getLocalState().isOnLineBle();
        final boolean is4gOnline = ConstData.get().getDevice().isOnline4g();
        final boolean isLocalNetOk = ConstData.get().getLocalState().isNetAvailable();
        final boolean isShareRole = ConstData.get().getDevice().isShareRole();
        if (isBleOnline){
            lay_ride_sport.setAlpha(isShareRole ? 0.6f : 1f);
            lay_ride_navigate.setAlpha(isShareRole ? 0.6f : 1f);
            lay_one_key_seek_car.setAlpha(1f);
            iv_one_key_seek_car_tips.setAlpha(1f);
            lay_car_check.setAlpha(1f);
            lay_car_setting.setAlpha(1f);
            LogUtil.writeLog(TAG, "checked ble online enable all ui.");
        }else if (is4gOnline && isLocalNetOk){
            lay_ride_sport.setAlpha(0.6f);
            lay_ride_navigate.setAlpha(0.6f);
            lay_one_key_seek_car.setAlpha(1f);
            iv_one_key_seek_car_tips.setAlpha(1f);
            lay_car_check.setAlpha(1f);
            lay_car_setting.setAlpha(1f);
            LogUtil.writeLog(TAG, "checked ble offline but netChannel valid so disable ble related ui.");
        }else {
            lay_ride_sport.setAlpha(0.6f);
            lay_ride_navigate.setAlpha(0.6f);
            lay_one_key_seek_car.setAlpha(0.6f);
            iv_one_key_seek_car_tips.setAlpha(0.6f);
            lay_car_check.setAlpha(0.6f);
            lay_car_setting.setAlpha(0.6f);
            LogUtil.writeLog(TAG, "checked device ble offline and netChannel invalid so disable all ui.");
        }
        // The event is posted only on a change, so repeated refreshes with the same BLE state post
        // nothing.
        if(lastBleAlphaState != isBleOnline){
            lastBleAlphaState = isBleOnline;
            EventBus.getDefault().post(BLE_STATE_CHG_EVENT);
        }
        LogUtil.writeLog(TAG, "isBleOnline=" + isBleOnline + ",is4gOnline=" + is4gOnline + ",isLocalNetOk=" + isLocalNetOk + ",isShareRole=" + isShareRole);
    }
    /**
     * Chooses the one tip the board shows, in this order: device offline, then no phone network,
     * then a tip from the fault pool, then an expired 4G card not yet clicked, then no 4G signal.
     * It also refreshes the BLE row and hides the battery area and power button while offline,
     * then schedules itself again.
     */
    private void chkRefreshForTopTipBoard() {
        // Drops any queued refresh first. A direct call then cannot leave two
        // MSG_REFRESH_TOP_TIP_BOARD cycles running.
        handler.removeMessages(MSG_REFRESH_TOP_TIP_BOARD);
        // Non-short-circuit &, so both parts are evaluated; the result only decides whether the
        // offline tip offers a jump.
        boolean isBindPluginApk = HostRemoteControlManager.getInstance().isBind() & ConstData.get().getDevice().getHmsCode() != null;
        if(!isBindPluginApk){
            String stateInfo = "isOnlineBle=" + ConstData.get().getLocalState().isOnLineBle();
            stateInfo += (",isOnline4g=" + ConstData.get().getDevice().isOnline4g());
            stateInfo += (",isBleSwitchOn=" + ConstData.get().getLocalState().isBleSwitchOn());
            stateInfo += (",isNetAvailable=" + ConstData.get().getLocalState().isNetAvailable());
            LogUtil.writeLog(TAG, "try refresh topTipBoard while not init yet.(" + stateInfo + ")[★]");
        }
        boolean isBleOnline = ConstData.get().getLocalState().isOnLineBle() && ConstData.get().getLocalState().isBleSwitchOn();
        boolean is4gOnline = ConstData.get().getDevice().isOnline4g();
        boolean isNetAvailable = ConstData.get().getLocalState().isNetAvailable();
        handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
        lay_battery_area.setVisibility(View.VISIBLE);
        TopTipInfo calTipInfo = null;
        // BLE counts only when it is both online and switched on; for example, BLE online with the
        // switch off and no device 4G still shows the offline tip.
        if (!isBleOnline && !is4gOnline) {
            LogUtil.writeLog(TAG, "ble and 4G not available checked try show offline topTipBoard.");
            calTipInfo = new TopTipInfo(true);
            calTipInfo.setShowJump(isBindPluginApk);
            calTipInfo.setTipDesc(getResStr(R.string.tip_dev_offline));
            // mark 10: device offline
            calTipInfo.setMark(10);
            lay_battery_area.setVisibility(View.INVISIBLE);
            iv_power.setVisibility(View.INVISIBLE);
            tv_current_state.setText(getResStr(R.string.offline));
        } else {
            // The power icon is hidden only by the offline branch. Finding it hidden here marks an
            // offline-to-online change, so MSG_UPDATE_VIEW_POWER_SWITCH is queued once per
            // transition.
            if(iv_power.getVisibility() != View.VISIBLE){
                LogUtil.writeLog(TAG, "checked car state change to online from offline.(△)");
                iv_power.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_UPDATE_VIEW_POWER_SWITCH);
                handler.sendEmptyMessage(MSG_UPDATE_VIEW_POWER_SWITCH);
            }

            if(!isNetAvailable) {
                LogUtil.writeLog(TAG, "device online while localNetwork not available.");
                // Lack of phone network outranks every pool tip, and this tip offers no jump.
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(false);
                calTipInfo.setTipDesc(getResStr(R.string.net_exp_please_chk));
            }else if(ConstData.get().getTopTipManager().isTipDetected()){
                int code = ConstData.get().getTopTipManager().getNextTipCode();
                LogUtil.writeLog(TAG, "topTipInfo checked from pool try show it.(" + code + ")");
                String title = TopTipManager.getTipTitle(getResources(), code);
                boolean needShowJump = TopTipManager.isNeedJump(code);
                // A negative code or a missing title leaves no tip, so the board hides even though
                // the pool reported one.
                if(code >= 0 && title != null && !title.isEmpty()) {
                    calTipInfo = new TopTipInfo(true);
                    calTipInfo.setShowJump(needShowJump);
                    calTipInfo.setTipDesc(title);
                    calTipInfo.setMark(code);
                }
            }else if(ConstData.get().getXdsCloudData().isXds4gCardExpire() & !ConstData.get().getXdsCloudData().isXds4gCardExpireClicked()){
                LogUtil.writeLog(TAG, "topTipBoard checked 4gCardExpired and never clicked try show.");
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(true);
                // mark 12: 4G card expired
                calTipInfo.setMark(12);
                calTipInfo.setTipDesc(getResStr(R.string.tip_warning_4g_card_already_expire));
            } else if(ConstData.get().getCarStateData().isNo4gSignal()){
                LogUtil.writeLog(TAG, "checked topTipInfo empty and no 4gSignal so add for show.");
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(true);
                // mark 13: no 4G signal
                calTipInfo.setMark(13);
                calTipInfo.setTipDesc(getResStr(R.string.tip_warning_4g_network_no_signal));
            }
        }
        updateViewForTopTipBoard(calTipInfo);
        // Reschedules the next board check 3500 ms out. The board keeps polling while
        // MSG_REFRESH_TOP_TIP_BOARD keeps firing.
        handler.removeMessages(MSG_REFRESH_TOP_TIP_BOARD);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_TOP_TIP_BOARD, 3500);
    }
    /**
     * Shows the tip text and jump arrow and stores the mark in the content view's tag for onClick;
     * a null tip, or one that need not show, hides the whole area.
     */
    private void updateViewForTopTipBoard(TopTipInfo info){
        if(info != null && info.isNeedShow()) {
            try {
                tv_cnt_desc_red.setText(info.getTipDesc());
                iv_jump_to_red.setVisibility(info.isShowJump() ? View.VISIBLE : View.INVISIBLE);
                lay_top_tip_content_red.setTag(info.getMark());
                lay_top_tip_area.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }else {
            lay_top_tip_area.setVisibility(View.GONE);
        }
    }
    // show errInfo or jump to target page
    private void onClickActionOnTopTipArea(int code) {
        if (code == 10) {
            if (HostRemoteControlManager.getInstance().isBind()) {
                // Mark 10 opens the offline help page only while SmartHome is bound.
                LogUtil.writeLog(TAG, "try jump to offlineHelpPage from topTipBoard.");
                Intent intent = new Intent(this, OfflineHelpActivity.class);
                startActivity(intent);
            }
        } else if (TopTipManager.isNeedJump(code)) {
            // marks 11 and 12 lead to the 4G recharge page
            if(code == 11 || code == 12){
                LogUtil.writeLog(TAG, "try jump to 4gRechargePage from topTipBoard.(" + code + ")");
                // The card tip is replaced by an inactive entry and the board hidden at once. Mark
                // 12 also records the click, so the expired-card fallback stops showing.
                ConstData.get().getTopTipManager().removeAllItem();
                ConstData.get().getTopTipManager().addOrUpdateItem(code, false);
                updateViewForTopTipBoard(null);
                if(code == 12) ConstData.get().getXdsCloudData().setXds4gCardExpireClicked(true);
                LogUtil.writeLog(TAG, "check 4gCardStatus(" + ConstData.get().getXdsCloudData().getXds4gCardStatus() + ")[△]");
                if(ConstData.get().getXdsCloudData().isAllowGo4gRecharge()){
                    Intent intent = new Intent(this, RechargePageActivity.class);
                    startActivity(intent);
                }else {
                    LogUtil.writeLog(TAG, "current 4gCardStatus suggest not allow charge.[★]");
                    showCommTipNoTitleDialog(getResStr(R.string.tip_4g_card_not_allow_charge));
                }
            }else if(code == 13){
                LogUtil.writeLog(TAG, "try jump to 4gNoSignalPage from topTipBoard.(" + code + ")");
                // The no-signal page opens in every case, even if its texts are empty.
                String title = TopTipManager.getTipTitle(getResources(), code);
                String reason = TopTipManager.getTipContent(getResources(), code, true);
                String solution = TopTipManager.getTipContent(getResources(), code, false);
                Intent intent = new Intent(this, BrokenInfoActivity.class);
                intent.putExtra("tag_broken_title", title);
                intent.putExtra("tag_broken_reason", reason);
                intent.putExtra("tag_broken_solution", solution);
                startActivity(intent);
            }else {
                LogUtil.writeLog(TAG, "try jump to carBrokenInfoPage from topTipBoard.");
                String title = TopTipManager.getTipTitle(getResources(), code);
                String reason = TopTipManager.getTipContent(getResources(), code, true);
                String solution = TopTipManager.getTipContent(getResources(), code, false);
                // Other fault pages open only when a reason text exists.
                if(reason != null && !reason.isEmpty()) {
                    Intent intent = new Intent(this, BrokenInfoActivity.class);
                    intent.putExtra("tag_broken_title", title);
                    intent.putExtra("tag_broken_reason", reason);
                    intent.putExtra("tag_broken_solution", solution);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Share roles cannot open car position while the owner has sharing turned off. Otherwise,
     * after the map privacy gate, enabled sharing opens the position page and disabled sharing the
     * setup page; both flags are read at click time.
     */
    private void jumpToCarPositionChkGaoDePrivacy() {
        final boolean isShareRole = ConstData.get().getDevice().isShareRole();
        final boolean isCarPosEnable = ConstData.get().getXdsCloudData().isCarPosShareEnabled();
        if(isShareRole && !isCarPosEnable){
            LogUtil.writeLog(TAG, "is share role and owner has disabled car position.");
            showCommTipNoTitleDialog(getResStr(R.string.tip_owner_enable_car_pos));
            return;
        }
        chkGaoDeMapPrivacyForJump(new NavigatePrivacyDialog.NavigatePrivacyListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                String tip = "is " + (isShareRole ? "share role" : "owner") + " and car position is " + (isCarPosEnable ? "enabled." : "disabled.");
                LogUtil.writeLog(TAG, tip);
                Class<?> cls = isCarPosEnable ? CarPositionActivity.class : CarPositionSetActivity.class;
                Intent intent = new Intent(MainActivity.this, cls);
                startActivity(intent);
            }
        });
    }
    /**
     * Navigation opens after the same map privacy gate.
     */
    private void jumpToNavigateRideChkGaoDePrivacy() {
        chkGaoDeMapPrivacyForJump(new NavigatePrivacyDialog.NavigatePrivacyListener() {

            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                Intent intent = new Intent(MainActivity.this, RideNavigateActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * The stored URL has three states. Null means not yet checked, so a request is queued and a
     * toast shown; empty means agreed, so the jump runs at once; non-empty means the privacy
     * dialog is shown first.
     */
    private void chkGaoDeMapPrivacyForJump(NavigatePrivacyDialog.NavigatePrivacyListener listener) {
        try {
            if (navigatePrivacyDialog != null) {
                navigatePrivacyDialog.dismiss();
                navigatePrivacyDialog = null;
            }
            String mapPrivacyUrl = ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl();
            if(mapPrivacyUrl == null){
                LogUtil.writeLog(TAG, "try jump gaoDeRelated page while xdsGaoDeMapPrivacy not checked yet.");
                // The map privacy state is unknown here, so MSG_REQ_XDS_GAO_DE_MAP_PRIVACY is
                // queued and a toast is shown instead of jumping.
                handler.sendEmptyMessage(MSG_REQ_XDS_GAO_DE_MAP_PRIVACY);
                showLimitHwShortToast(getResStr(R.string.tip_gao_de_map_protocol_check_fail));
            }else {
                if(mapPrivacyUrl.isEmpty()){
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy state checked already so directly jump to target page.");
                    listener.confirm();
                }else {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy state checked and need show privacy dialog.");
                    navigatePrivacyDialog = new NavigatePrivacyDialog(this);
                    navigatePrivacyDialog.setListener(new NavigatePrivacyDialog.NavigatePrivacyListener(){
                        @Override
                        public void cancel() {
                            LogUtil.writeLog(TAG, "user select cancel in xdsGaoDeMapPrivacy dialog so cancel jump.");
                            listener.cancel();
                        }

                        @Override
                        public void confirm() {
                            LogUtil.writeLog(TAG, "user select confirm in xdsGaoDeMapPrivacy dialog try report to xdsCloud.");
                            // Agreement is recorded locally as an empty URL before the report is
                            // sent, so later jumps skip the dialog even if the report fails.
                            ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl("");
                            sendReqForGaoDePrivacy(false);
                            // From API 29, a missing background location permission shows a dialog
                            // whose confirm hands off to SystemUtil.goAppDetailSettingPage instead
                            // of jumping; with the permission, a notice dialog comes before the
                            // jump. Below API 29 the jump runs at once.
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (PermissionUtil.isNoBackgroundLocationPermission(MainActivity.this)) {
                                    ChkBgLocPermissionDialog dialog = new ChkBgLocPermissionDialog(MainActivity.this);
                                    dialog.setListener(new ChkBgLocPermissionDialog.Listener() {
                                        @Override
                                        public void cancel() {
                                            LogUtil.writeLog(TAG, "user select cancel in ChkBgLocPermissionDialog so canceled.");
                                            listener.cancel();
                                        }

                                        @Override
                                        public void confirm() {
                                            SystemUtil.goAppDetailSettingPage(MainActivity.this, -1);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    CommConfirmDialog dialog = new CommConfirmDialog(MainActivity.this);
                                    dialog.setText(getResStr(R.string.title_warm_prompt), getResStr(R.string.warm_tip_ride_navi_bg_run), getResStr(R.string.btn_known));
                                    dialog.setListener(listener::confirm);
                                    dialog.show();
                                }
                            } else{
                                listener.confirm();
                            }
                        }
                    });
                    navigatePrivacyDialog.show();
                }
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, "exception in xdsGaoDeMapPrivacy dialog before jump." + "(" + e.toString() + ")");
        }
    }
    /**
     * Shows the plugin privacy dialog when the stored URL is non-empty. Cancel finishes the page;
     * agree reports the agreement, limited by pluginPrivacyReportRest. Any dismissal queues the
     * user guide.
     */
    private void showPluginPrivacyDialog(){
        try {
            if (pluginPrivacyDialog != null) {
                pluginPrivacyDialog.dismiss();
                pluginPrivacyDialog = null;
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        try{
            String url = ConstData.get().getXdsCloudData().getPluginPrivacyUrl();
            String printUrl = "version=" + ConstData.get().getXdsCloudData().getPluginPrivacyVersion() + ",url=" + url;
            LogUtil.writeLog(TAG, "try show xdsPluginPrivacy dialog.(" + printUrl + ")");
            // A null or empty URL means no plugin privacy dialog, and no
            // MSG_START_INIT_FOR_USER_GUIDE follow-up is scheduled.
            if(url == null || url.isEmpty()){
                LogUtil.writeLog(TAG, "xdsPluginPrivacy url is empty so no need show privacy dialog.");
            }else {
                LogUtil.writeLog(TAG, "xdsPluginPrivacy url is available try show...");
                pluginPrivacyDialog = new PluginPrivacyDialog(this, true);
                pluginPrivacyDialog.setListener(new PluginPrivacyDialog.PluginPrivacyListener() {
                    @Override
                    public void cancel() {
                        LogUtil.writeLog(TAG, "user click cancel in xdsPluginPrivacy dialog so just exit.");
                        finish();
                    }

                    @Override
                    public void confirm() {
                        long clickTime = System.currentTimeMillis();
                        if(clickTime - pluginPrivacyLastClick < 1500){
                            LogUtil.writeLog(TAG, "ignore a high frequency repeat click on xdsPluginPrivacy agree.[△]");
                            return;
                        }
                        pluginPrivacyLastClick = clickTime;
                        pluginPrivacyReportRest--;
                        if(pluginPrivacyReportRest >= 0) {
                            String printLog = "privacyVersion=" + ConstData.get().getXdsCloudData().getPluginPrivacyVersion();
                            LogUtil.writeLog(TAG, "user click agree in xdsPluginPrivacy dialog try report to xdsCloud.(" + printLog + ")");
                            // Agreement is stored live and per SN before the report goes out, so
                            // operations are unlocked while the report is still pending.
                            ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
                            CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
                            sendReqForPluginPrivacy(false);
                        }else {
                            LogUtil.writeLog(TAG, "xdsPluginPrivacy no rest report times so just exit.[★]");
                            showHwShortToast(getResStr(R.string.load_fail_please_retry));
                            finish();
                        }
                    }
                });
                // This runs on every dismissal of the dialog, whatever the cause, and queues
                // MSG_START_INIT_FOR_USER_GUIDE after 1500 ms.
                pluginPrivacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        LogUtil.writeLog(TAG, "start show userGuide after xdsPluginPrivacy agree clicked.");
                        handler.sendEmptyMessageDelayed(MSG_START_INIT_FOR_USER_GUIDE, 1500);
                    }
                });
                LogUtil.writeLog(TAG, "waiting user click and report xdsPluginPrivacy agree state.");
                // Set before show, so the empty-URL response knows to close this dialog.
                pluginPrivacyWaitReport = true;
                pluginPrivacyDialog.show();
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, "exception when show xdsPluginPrivacy dialog." + "(" + e.toString() + ")[★]");
            // If the dialog cannot be shown, agreement is assumed and stored so the page stays
            // usable.
            ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
            CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
            LogUtil.writeLog(TAG, "send xdsPluginPrivacy exception." + "(" + e.toString() + ")[△]");
        }
    }
    /**
     * Replaces any showing HealthKit download dialog; choosing download hands off to HiHealthUtil.
     */
    private void showDownloadHealthKitDialog() {
        if(downloadHealthKitDialog != null && downloadHealthKitDialog.isShowing()){
            downloadHealthKitDialog.dismiss();
            downloadHealthKitDialog = null;
        }
        downloadHealthKitDialog = new DownloadHealthKitDialog(this);
        downloadHealthKitDialog.setListener(new DownloadHealthKitDialog.Listener() {
            @Override
            public void onCancel() {
                LogUtil.writeLog(TAG, "user select cancel download HealthKit.");
            }

            @Override
            public void onGoDownload() {
                LogUtil.writeLog(TAG, "user select go download HealthKit.");
                HiHealthUtil.jumpForDownloadHealthKit(MainActivity.this);
            }
        });
        downloadHealthKitDialog.show();
    }
    /**
     * The listener may be null, as it is for the plain install tips.
     */
    private void showInstallTipDialog(String tips, InstallTipDialog.Listener listener){
        if(installTipDialog != null && installTipDialog.isShowing()){
            installTipDialog.dismiss();
            installTipDialog = null;
        }
        installTipDialog = new InstallTipDialog(this);
        installTipDialog.setListener(listener);
        installTipDialog.setTips(tips);
        installTipDialog.show();
    }

    /**
     * Heart rate is sent only over BLE, as key heartRate on service heartRate; values that arrive
     * while BLE is offline are dropped.
     */
    private void sendRealTimeHeartRateToDeviceByBle(int realTimeHeartRate) {
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "try send realTimeHeartRate to device while ble offline.[★]");
            return;
        }

        LogUtil.writeLog(TAG, "try send realTimeHeartRate to device.(" + realTimeHeartRate + ")");

        reqSendCommonPutCmdByBle("heartRate", realTimeHeartRate, "heartRate", iCallbackCommonPutBle);
    }

    private void rideOutdoorChkPermissionForJump() {
        LogUtil.writeLog(TAG, "outdoorRide jump healthKit and check request heart-rate permission.");
        // Outdoor and indoor use their own request codes; keep them distinct.
        HiHealthUtil.signInHealthKitPermissionPage(TAG, this, HiHealthUtil.REQUEST_FOR_JUMP_OUTDOOR_RIDE);
    }

    /**
     * The HealthKit sign-in needs the com.huawei.hwid package. Without it, a tip dialog is shown
     * whose listener opens the indoor hint page.
     */
    private void rideIndoorChkPermissionForJump() {
        LogUtil.writeLog(TAG, "indoorRide jump indoorRun and check relied apk and request heart-rate permission.");
        boolean installedHWid = AppInfoUtils.checkAppInstalled(this, "com.huawei.hwid");
        if (installedHWid) {
            LogUtil.writeLog(TAG, "jump indoorRide and check request heart-rate permission.");
            HiHealthUtil.signInHealthKitPermissionPage(TAG, this, HiHealthUtil.REQUEST_FOR_JUMP_INDOOR_RIDE);
        } else {
            LogUtil.writeLog(TAG, "jump indoorRide while no HmsCore so ignore get heart-rate.[★]");

            String tip = getResStr(R.string.tip_hms_core_not_install);
            showInstallTipDialog(tip, () -> {
                startActivity(new Intent(MainActivity.this, RideIndoorHintAct.class));
            });
        }
    }

    /**
     * Routes the chosen ride type. Outdoor needs both com.huawei.hwid and com.huawei.health; with
     * both, a bound SmartHome goes through sign-in and an unbound one jumps without it. Indoor
     * goes through rideIndoorChkPermissionForJump when bound, or straight to the hint page.
     */
    private void showRideSportsDialog() {
        RideSportsDialog dialog = new RideSportsDialog(this, new RideSportsDialog.RideSportsListener() {
            @Override
            public void goToRideOutdoor() {
                try {
                    LogUtil.writeLog(TAG, "user select outdoorRun sports.");

                    boolean installedHWid = AppInfoUtils.checkAppInstalled(MainActivity.this, "com.huawei.hwid");
                    boolean installedHK = AppInfoUtils.checkAppInstalled(MainActivity.this, "com.huawei.health");
                    if (installedHWid && installedHK) {
                        if (HostRemoteControlManager.getInstance().isBind()) {
                            rideOutdoorChkPermissionForJump();
                        } else {
                            LogUtil.writeLog(TAG, "jump to HealthKit without binding SmartHome.[☆]");
                            HiHealthUtil.jumpHealthKitWithoutSign(MainActivity.this);
                        }
                    } else if (!installedHWid && !installedHK) {
                        LogUtil.writeLog(TAG, "checked neither HealthKit nor HmsCore installed.[★]");

                        String msg = getResStr(R.string.tip_download_health_kit_and_hms_core);
                        showInstallTipDialog(msg, null);
                    } else {
                        // In this branch exactly one of the two packages is missing, so only one
                        // of the checks below fires.
                        if (!installedHK) {
                            boolean installedAppMarket = AppInfoUtils.checkAppInstalled(MainActivity.this, "com.huawei.appmarket");
                            LogUtil.writeLog(TAG, "checked HealthKit not installed and try download from HuaWei appMarket.");
                            if (installedAppMarket) {
                                // With an app market installed, a download dialog is offered;
                                // otherwise only a plain install tip is shown.
                                showDownloadHealthKitDialog();
                            } else {
                                String msg = getResStr(R.string.tip_health_kit_not_install);
                                showInstallTipDialog(msg, null);
                            }
                        }
                        if (!installedHWid) {
                            String tip = getResStr(R.string.tip_download_hms_core);
                            showInstallTipDialog(tip, null);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            }

            @Override
            public void goToRideIndoor() {
                try {
                    LogUtil.writeLog(TAG, "user select indoorRun sports.");

                    if (HostRemoteControlManager.getInstance().isBind()) {
                        rideIndoorChkPermissionForJump();
                    } else {
                        LogUtil.writeLog(TAG, "jump indoorRide without binding SmartHome.[☆]");
                        Intent intent = new Intent(MainActivity.this, RideIndoorHintAct.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            }
        });
        dialog.show();
    }


    /**
     * Asks the host for the device entity from the cloud (isFromCloud true); the reply is parsed
     * as a cached snapshot of car state.
     */
    private void reqLoadCachedCarStateDataFromHiLinkBy4G() {
        LogUtil.writeLog(TAG, "[4G-HiLink] try load cached 4gCarStateData from hiLink.");

        try {
            JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("functionName", "getHiLinkDeviceEntity");
            reqJsonObj.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqJsonObj.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJsonObj.put("isFromCloud", true);

            LogUtil.writeLog(TAG, "[4G-HiLink] try request carStateData from 4G by hiLink.(req=" + reqJsonObj.toString() + ")");

            HostRemoteControlManager.getInstance().call(reqJsonObj.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String tip = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G-HiLink] call getHiLinkDeviceEntity() onSuccess.(" + tip + ")");

                    parse4gCachedCarStateDataFromHiLink(response);
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String tip = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G-HiLink] call getHiLinkDeviceEntity() onFailure.(" + tip + ")");
                }
            });

        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // A failure in one service entry is logged and the remaining entries are still parsed.
    private void parse4gCachedCarStateDataFromHiLink(String response) {
        LogUtil.writeLog(TAG, "[4G-HiLink] try parse cached 4gCarStateData from hiLink.");

        try {
            String str = null;
            int iVal = -1;
            // Expects a services array whose entries each carry a sid and a data string holding
            // JSON; entries without data are skipped.
            JSONObject servicesObj = new JSONObject(response);
            JSONArray jsonArray = servicesObj.getJSONArray("services");
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                try {
                    JSONObject service = (JSONObject) jsonArray.get(i);
                    if (!service.has("data")) {
                        continue;
                    }

                    JSONObject dataObj = new JSONObject(service.getString("data"));
                    String sid = service.getString("sid");
                    switch (sid) {
                        case "powerSwitch"://电源开关
                            ConstData.get().getCarStateData().setPowerSwitch(dataObj.getInt("on") == 1);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_POWER_SWITCH);// 更新界面状态
                            break;
                        case "lockSwitch"://落锁
                            // optInt defaults to -1, so a missing on key is stored as true,
                            // because -1 is not 0.
                            int lockSwitch = dataObj.optInt("on", -1);
                            ConstData.get().getCarSettingData().setLockSwitch(lockSwitch != 0);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "SOC"://电池剩余电量
                            int batteryLevel = dataObj.getInt("batteryLevel");
                            ConstData.get().getCarStateData().setSOC(batteryLevel);
                            // SOC and chargingStatus both send MSG_UPDATE_VIEW_BATTERY_STATUS.
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                            break;
                        case "chargingStatus"://充电状态
                            iVal = dataObj.getInt("chargingStatus");
                            ConstData.get().getCarStateData().setChargingStatus(iVal);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_BATTERY_STATUS);
                            break;
                        case "mileage":// 续航里程
                            long continuableMileage = dataObj.getLong("continuableMileage");
                            ConstData.get().getCarStateData().setContinuableMileage(continuableMileage);
                            // continuableMileage is already stored before odometer is read, so a
                            // missing odometer keeps the new range, skips MSG_UPDATE_VIEW_MILEAGE
                            // and drops to the per-entry catch.
                            long odometerVal = dataObj.getLong("odometer");
                            ConstData.get().getCarStateData().setOdometer(odometerVal);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_MILEAGE);
                            break;
                        case "cyclingGear": //挡位
                            iVal = dataObj.getInt("gear");
                            ConstData.get().getCarStateData().setCyclingGear(iVal);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_GEAR); // 更新界面状态
                            break;
                        case "autolockGear"://自动落锁
                            iVal = dataObj.getInt("gear");
                            ConstData.get().getCarSettingData().setAutoLockGear(iVal);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "cruiseSwitch"://巡航
                            boolean on = dataObj.getInt("on") != 0;
                            ConstData.get().getCarSettingData().setCruiseSwitch(on);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "unitsSetup"://单位设置
                            iVal = dataObj.getInt("gear");
                            ConstData.get().getCarSettingData().setUnitSetup(iVal);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "screenBacklightGear"://屏幕背光档位
                            iVal = dataObj.getInt("gear");
                            ConstData.get().getCarSettingData().setScreenBacklightGear(iVal);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "callerIDswitch"://来电显示开关
                            on = dataObj.getInt("on") != 0;
                            ConstData.get().getCarSettingData().setCallerIdSwitch(on);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "signalIntensity"://GPS及4G信号强度
                            // Both signals are read before either is stored, so if one key is
                            // missing neither value changes and MSG_REFRESH_4G_STATE_UI is not
                            // sent.
                            int gpsSignal = dataObj.getInt("GPSNetInfo");
                            int fourGSignal = dataObj.getInt("cellularNetInfo");
                            ConstData.get().getCarStateData().setSignalGps(gpsSignal);
                            ConstData.get().getCarStateData().setSignal4g(fourGSignal);
                            handler.sendEmptyMessage(MSG_REFRESH_4G_STATE_UI);
                            break;
                        case "cyclingMode":// 骑行模式
                            iVal = dataObj.getInt("cyclingMode");
                            // Unlike the live parsers, this path does not stamp the cycling-mode
                            // update time.
                            ConstData.get().getCarStateData().setCyclingMode(iVal);
                            handler.sendEmptyMessage(MSG_UPDATE_VIEW_CYCLING_MODE); // 更新界面状态
                            break;
                        case "pushCarSwitch":// 推车开关
                            on = dataObj.getInt("on") != 0;
                            ConstData.get().getCarSettingData().setPushCarSwitch(on);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "securityLock":// 安全锁
                            int securityLock = dataObj.getInt("securityLock");
                            ConstData.get().getCarSettingData().setSecurityLock(securityLock != 0);
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        // Unknown sids are skipped without a log line.
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, "[4G-HiLink] exception in parsing 4gCachedCarStateData.(" + ex.toString() + ")[★]");
                }
            }

            // The hardware version is read after the loop; a missing devInfo goes to the outer
            // catch, but every service entry has already been applied by then.
            str = servicesObj.getJSONObject("devInfo").getString("hwv");
            ConstData.get().getDevice().setHardwareVersion(str);

        } catch (Exception e) {
            LogUtil.writeLog(TAG, "[4G-HiLink] exception in parsing 4gCachedCarStateData.(" + e.toString() + ")[★]");
        }
    }


    /**
     * Always starts the tip dialog in its short form, so the first confirm expands it.
     */
    private void showFirmwareUpdateTipDialog() {
        try {
            runOnUiThread(() -> {
                try {
                    if (firmwareUpdateTipDialog != null) {
                        firmwareUpdateTipDialog.dismiss();
                        firmwareUpdateTipDialog = null;
                    }
                    firmwareUpdateTipDialog = new FirmwareUpdateTipDialog(this);
                    firmwareUpdateTipDialog.setListener(fwUpdateTipListener);
                    firmwareUpdateTipDialog.switchViewCnt(false);
                    firmwareUpdateTipDialog.show();
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Checks for a firmware tip only for bound owners whose launch extras reported a new device
     * version, and at most once per 24 hours (86,400,000 ms) after the last tip; for example, a
     * tip 25 h ago allows a query and one 23 h ago does not.
     */
    private void chkForShowFirmwareUpdateInfo() {
        try {
            LogUtil.writeLog(TAG, "try check for show firmware update info.");

            if (HostRemoteControlManager.getInstance().isBind()) {
                if (ConstData.get().getDevice().isShareRole()) {
                    LogUtil.writeLog(TAG, "check is share role no need check firmware update info.");
                    return;
                }

                if (ConstData.get().getDevice().isHasDeviceNewVersion()) {
                    long lastFirmwareUpdateTipTime = XdsSharedData.get().getLastFirmwareUpdateTipTime();
                    // tip at most once every 24 hours
                    if (System.currentTimeMillis() - lastFirmwareUpdateTipTime > 1000 * 60 * 60 * 24) {
                        LogUtil.writeLog(TAG, "check exist new firmware and more than 24h after last tip.");
                        HiLinkUtil.reqGetDeviceFirmwareUpdateInfo(deviceFirmwareUpdateICallback);
                    } else {
                        LogUtil.writeLog(TAG, "check exist new firmware but no need show.(" + lastFirmwareUpdateTipTime + ")");
                    }
                } else {
                    LogUtil.writeLog(TAG, "no new firmware no need show firmware update dialog.");
                }

            } else {
                LogUtil.writeLog(TAG, "try check for show firmware update info while smartHome not bind yet.[★]");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when check firmware update info.(" + e.toString() + ")[★]");
        }
    }

}
