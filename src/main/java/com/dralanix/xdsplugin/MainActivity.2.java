package com.dralanix.xdsplugin;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.GuideManager;
import com.dralanix.xdsplugin.base.HagManager;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.NpsManager;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.dialog.CommTipNoTitleDialog;
import com.dralanix.xdsplugin.dialog.FatalErrorDialog;
import com.dralanix.xdsplugin.dialog.FirmwareUpdateTipDialog;
import com.dralanix.xdsplugin.dialog.ForceErrorDialog;
import com.dralanix.xdsplugin.dialog.NavigatePrivacyDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.dialog.SeekCarDialog;
import com.dralanix.xdsplugin.util.DeviceInfoUtil;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.smarthome.plugin.communicate.ICallback;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    /**
     * A value of -1 means no manual BLE connect is pending. Every connect outcome and the connect
     * timeout reset it to -1.
     */
    private long manualConnBleWaitingStart = -1L;

    /**
     * These fields are not read or changed within the code shown here.
     */
    private boolean pluginPrivacyWaitReport = false;
    private long pluginPrivacyLastClick = 0L;
    private int pluginPrivacyReportRest = 2;

    /**
     * A value of -1 means no level has been read yet.
     */
    private int cachedHiHealthApiLevel = -1;

    /**
     * Both HiHealth checks go on to the permission check whatever the result, so a failed or low
     * API level never blocks the jump. Only the outdoor check shows a toast. The indoor check only
     * logs.
     */
    private final ResultCallback rideOutdoorResultCallback = (resultCode, resultObj) ->
    {
        LogUtil.writeLog(TAG, "hiHealthDataStore chk apiLevel success before jump outdoorRun chkPmPage.(" + resultCode + ")");
        if (resultCode == 0) {
            if (resultObj instanceof Integer) {
                cachedHiHealthApiLevel = (int) resultObj;
                // Levels of 19 and below are logged as too low to read heart rate.
                // cachedHiHealthApiLevel stays at -1 until a call returns an Integer.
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
        rideOutdoorChkPermissionForJump();
    };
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
        rideIndoorChkPermissionForJump();
    };

    /**
     * This stays null until a privacy dialog is created.
     */
    private NavigatePrivacyDialog navigatePrivacyDialog = null;

    /**
     * 控件
     */
    private ImageView iv_nps;
    private ImageView iv_nps_point;

    private NpsManager npsManager;

    private ScrollView sv_main;

    private View v_showGearTipMark, v_showCarPosTipMark, v_showNaviBleTipMark;

    private PopupWindow seekCarTipPopupWindow = null;

    private FirmwareUpdateTipDialog firmwareUpdateTipDialog = null;

    private SeekCarDialog seekCarDialog = null;
    /**
     * Both responses cancel the seek-car timeout. Only errCode 0 closes the dialog. An error
     * response leaves it open and cancels the timeout that would have closed it.
     */
    private final ICallback iCallbackSeekCarByBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[BLE] received rsp onSuccess.(" + sLog + ")");
            if (errCode == 0) {
                closePossibleSeekCarDialog();
                LogUtil.writeLog(TAG, "[BLE] seekCar success.");
            } else {
                LogUtil.writeLog(TAG, "[BLE] received rsp onSuccess while error code not 0.[★]");
            }
        }

        @Override
        public void onFailure(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[BLE]received rsp onFailure.(" + sLog + ")");
        }
    };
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

                // A successful 4G command shows the device is reachable over 4G, so the flag is
                // set and the global state view is refreshed.
                ConstData.get().getDevice().setOnline4g(true);
                handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
            } else {
                LogUtil.writeLog(TAG, "[4G] received rsp onSuccess while error code not 0.[★]");
            }
        }

        @Override
        public void onFailure(int errCode, String message, String result)
        {
            handler.removeMessages(MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT);
            String sLog = "errCode=" + errCode + ",errMsg=" + message + ",response=" + result;
            LogUtil.writeLog(TAG, "[4G]received rsp onFailure.(" + sLog + ")");
        }
    };

    private final int TAG_RECONNECT_BLE_START = 0;
    private final int TAG_RECONNECT_BLE_RESULT = 1;
    private final int TAG_RECONNECT_BLE_CLOSE = 2;
    private ReconnectBleDialog reconnectBleDialog = null;
    private ReconnectBleResultDialog reconnectBleResultDialog = null;
    private FatalErrorDialog fatalErrorDialog = null;
    private ForceErrorDialog forceErrorDialog = null;
    private CommTipNoTitleDialog commTipNoTitleDlg = null;

    /**
     * 6000 ms is used as the timeout for BLE connect related waits.
     */
    private final long BLE_CONN_RELATED_TIMEOUT = 6000L;
    private final int MSG_REFRESH_BLE_STATE_UI = 1000;
    private final int MSG_REFRESH_4G_STATE_UI = 1001;
    private final int MSG_REFRESH_TOP_TIP_BOARD = 1003;
    private final int MSG_CHK_INIT_BINDING_TIMEOUT = 1004;
    private final int MSG_CHK_GET_HMS_CODE_TIMEOUT = 1005;
    private final int MSG_CHK_CONNECT_BLE_TIMEOUT = 1006;
    private final int MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT = 1007;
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
    private final int MSG_RECONNECT_BLE_FOR_DATA_START = 3003;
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
     */
    final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_REFRESH_BLE_STATE_UI: {
                    updateViewForBleConnectState();
                    break;
                }
                case MSG_REFRESH_4G_STATE_UI: {
                    updateViewFor4gSignalDesc();
                    break;
                }
                case MSG_REFRESH_TOP_TIP_BOARD: {
                    chkRefreshForTopTipBoard();
                    break;
                }
                case MSG_CHK_INIT_BINDING_TIMEOUT: {
                    LogUtil.writeLog(TAG, "binding SmartHome service timeout checked.[★]");
                    showErrorDialogByStrictState(getResStr(R.string.bind_hi_link_timeout));
                    break;
                }
                case MSG_CHK_GET_HMS_CODE_TIMEOUT: {
                    LogUtil.writeLog(TAG, "init get HmsCode timeout checked so force exit.[★]" +
                            "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
                    showErrorDialogByStrictState(getResStr(R.string.request_info_timeout_try_later));
                    break;
                }
                // When this timeout fires, the connect callback has not answered. The waiting
                // state is cleared and the link is torn down, so a later answer finds no pending
                // attempt. Car data then falls back to 4G, but only while the network is
                // available.
                case MSG_CHK_CONNECT_BLE_TIMEOUT: {
                    LogUtil.writeLog(TAG, "connectBle timeout checked.[★]");

                    manualConnBleWaitingStart = -1L;//force clear waiting state

                    handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
                    handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);

                    reqSwitchBleConnectState(false, null);
                    LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(when connectBle timeout)");
                    checkForTryPossibleFixBleInitConnError("when conn ble timeout");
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
                case MSG_CHK_REFRESH_XDS_TOKEN: {
                    sendReqForChkOrRefreshXdsToken();
                    break;
                }
                // Any pending last-ride-record poll is dropped before the first one is queued 2500
                // ms out, so a repeated register success never leaves two polling chains running.
                case MSG_DEVICE_REGISTER_SUCCESS: {
                    LogUtil.writeLog(TAG, "device registered success try start global data init...");
                    handler.sendEmptyMessage(MSG_CHK_CHANNEL_REFRESH_CAR_DATA);
                    sendReqForPluginPrivacy(true);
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
                // This is a self-rescheduling poll. Pending copies are removed first, so only one
                // poll stays queued, and the next one runs 10000 ms after this one.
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
                // The view-update messages only redraw from the shared state. Callers may post
                // them freely and any number of times.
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
                // NPS runs only for the owner, never for a shared role. The manager is built once
                // and reused when the message repeats.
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
                // The layout is hidden before HagManager receives it, so it starts out gone
                // whatever its previous state.
                case MSG_START_INIT_FOR_HAG: {
                    LinearLayout lay_hag_content = findViewById(R.id.lay_hag_content);
                    lay_hag_content.setVisibility(View.GONE);
                    HagManager hagManager = new HagManager(MainActivity.this);
                    hagManager.startInitForHag(lay_hag_content);
                    break;
                }
                // The mileage and last-record views are redrawn together, so both show the current
                // unit setup.
                case MSG_REFRESH_FOR_BRITISH_UNIT: {
                    LogUtil.writeLog(TAG, "try chk refresh for british unit.(" + ConstData.get().getCarSettingData().getUnitSetup() + ")");
                    updateViewForMileage();
                    updateViewForLastSportRecord();
                    break;
                }
                case MSG_START_INIT_FOR_USER_GUIDE: {
                    // The real screen size is stored in the shared local state before the guide is
                    // created and started.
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
                // This is one-shot. The flag is cleared before the checks, so a later message does
                // nothing until something sets it again. The refresh is removed before it is
                // re-sent, so only one copy is queued.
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
    private long lastSettingClickTimeMillis = 0L;
    /**
     * With errMsg "subscribeSuccess", onSuccess is the subscription acknowledgement, which then
     * starts the BLE connect. Any other onSuccess carries a pushed car-state event in response.
     */
    private final ICallback iCallbackSubscribeBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response)
        {
            if ("subscribeSuccess".equals(errMsg)) {
                LogUtil.writeLog(TAG, "subscribeBleEvent rsp onSuccess.(" + errCode + ")");
                chkConnectBleForCarData();
                return;
            }
            parseBleSubscribeCarStateDataEvent(response);
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response)
        {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "subscribeBleEvent rsp onFailure.(" + sLog + ")[★]");
            // Responses may arrive off the main thread, so the dialog change is posted to the UI
            // thread.
            runOnUiThread(() -> chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null));
        }
    };
    /**
     * A connect call can end in three ways. onSuccess with errCode 0 is the only path that marks
     * the link online. onSuccess with any other code is treated like a failure. onFailure covers
     * the rest. Every path cancels the connect timeout and clears manualConnBleWaitingStart.
     */
    private final ICallback iCallbackConnectBle = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String message, String result)
        {
            //连接蓝牙成功则检查是否LocalState为离线状态，是则至此联机
            LogUtil.writeLog(TAG, "call connectBle onSuccess.(errCode=" + errCode + ")");
            handler.removeMessages(MSG_CHK_CONNECT_BLE_TIMEOUT);

            manualConnBleWaitingStart = -1L;

            if (errCode == 0) {
                LogUtil.writeLog(TAG, "call connectBle onSuccess now try req carStateData by ble.");
                if (ConstData.get().getDevice().isNeedFixBleInitConn()) {
                    ConstData.get().getDevice().setNeedFixBleInitConn(false);
                    LogUtil.writeLog(TAG, "ble conn ok reset needFixBleInitConn.[△]");
                }
                // Data is fetched and the reconnect dialog is closed only on the change from
                // offline to online. A repeated success while already online only refreshes the
                // UI.
                if (!ConstData.get().getLocalState().isOnLineBle()) {
                    ConstData.get().getLocalState().setOnLineBle(true);
                    getCarDataForMainPageByBleOr4G(true);
                    chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_CLOSE, "reconnect ble success from disconnected state");
                } else {
                    LogUtil.writeLog(TAG, "received connect ble success rsp while is already online.");
                }
            } else {
                LogUtil.writeLog(TAG, "call connectBle onSuccess but connect failed.[★]");
                ConstData.get().getLocalState().setOnLineBle(false);
                chkChangeStateForReconnectBle(TAG_RECONNECT_BLE_RESULT, null);

                reqSwitchBleConnectState(false, null);
                LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(when onSuccess:errCode!=0)");
                checkForTryPossibleFixBleInitConnError("when ble onSuccess errCode!=0)");

                // Unlike onFailure and the timeout, this path asks for 4G data without checking
                // isNetAvailable().
                getCarDataForMainPageByBleOr4G(false);
                LogUtil.writeLog(TAG, "try get data by 4G when connectBle onSuccess while errCode not 0.");
            }
            handler.sendEmptyMessage(MSG_REFRESH_BLE_STATE_UI);
            handler.sendEmptyMessage(MSG_UPDATE_VIEW_GLOBAL_STATE);
        }

        @Override
        public void onFailure(int errCode, String errMsg, String response)
        {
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

    private boolean is4gProfileListenerAdded = false;

    /**
     * These are the field names requested over 4G. The first list is for the sub page, the second
     * for the main page.
     */
    private final String subPage4gReqItems[] = {"inspection", "autolockGear",
            "securityLock", "pushCarSwitch", "lockSwitch", "callerIDswitch", "cruiseSwitch",
            "unitsSetup", "screenBacklightGear"};

    private final String mainPage4gReqItems[] = {"chargingStatus", "SOC", "powerSwitch", "cyclingMode", "mileage",
            "cyclingGear", "signalIntensity", "seekSwitch", "commonFaultDetection"};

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
     * Every response, success or failure, resets the user request limit. Without this, a failed
     * switch would keep blocking the next user request.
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
    private final ICallback iCallbackPut4G_powerSwitch = new ICallback()
    {
        @Override
        public void onSuccess(int errCode, String errMsg, String response) {
            String sLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
            LogUtil.writeLog(TAG, "[4G] powerSwitch put ICallback received rsp onSuccess.(" + sLog + ")");
            HiLinkUtil.resetLastUserReqLimit("[4G]onSuccess");
            if (errCode == 0) {
                ConstData.get().getDevice().setOnline4g(true);
                // The 1500 ms delayed refresh is queued only if none is pending, so bursts of
                // switch responses lead to one redraw.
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

    private boolean neverCacheRideSportsSearch = true;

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

    private long lastJumpHostViewTimeMillis = 0L;

    /**
     * The callbacks and listener below are assigned to inherited fields, so they must be set here
     * before BaseActivity code can use them.
     */
    public MainActivity()
    {
        super();

        deviceFirmwareUpdateICallback = new ICallback()
        {
            @Override
            public void onSuccess(int i, String s, String s1)
            {
                String logText = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "deviceFirmwareUpdateICallback rsp onSuccess.(" + logText + ")");
                // Only code 1001 with a non-null body is parsed. A missing "version" key throws
                // and is logged. An empty version shows nothing.
                if (i == 1001 && s1 != null) {
                    try {
                        JSONObject rspJson = new JSONObject(s1);
                        String newVersion = rspJson.getString("version");
                        if (!newVersion.isEmpty()) {
                            // The tip time is stored before the dialog is shown, so it is recorded
                            // even if showing fails.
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
                // The clicked flag is set only when the host view opened successfully.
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
                    // The first confirm only switches the dialog view and returns false. A later
                    // confirm requests the jump and returns true, and it also returns true when
                    // the jump request throws.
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

    private boolean lastBleAlphaState = false;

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
            // Only state 0 carries a reading. The integer under "hr_info" is sent to the device
            // over BLE. A bad or missing value is logged and that sample is dropped.
            if (state == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int heartRate = jsonObject.getInt("hr_info");
                    sendRealTimeHeartRateToDeviceByBle(heartRate);
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, "get heartRate exception.(" + ex.getMessage() + ")[★]");
                }
            }
        }
    };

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

    private final ForceErrorDialog.Listener forceErrorListener = () ->
    {
        // A null token removes every queued message and callback, so timers such as the 10-second
        // ride-record poll cannot fire after finish().
        handler.removeCallbacksAndMessages(null);
        LogUtil.writeLog(TAG, "doing force exit from forceErrorDialog...");
        finish();
    };

}
