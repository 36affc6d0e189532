package com.dralanix.xdsplugin;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.NpsManager;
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
import com.dralanix.xdsplugin.dialog.SeekCarDialog;
import com.dralanix.xdsplugin.event.BleStateChgEvent;
import com.dralanix.xdsplugin.event.CarSettingEvent;
import com.dralanix.xdsplugin.event.RideIndoorEvent;
import com.dralanix.xdsplugin.util.BleStateReceiver;
import com.dralanix.xdsplugin.util.NetStateReceiver;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.smarthome.plugin.communicate.ICallback;

/**
 * The inherited-from-BaseActivity screen that holds all state for the main page. The log tag comes
 * from the class name and resolves to "MainActivity_DEBUG".
 */
public class MainActivity extends BaseActivity {

    //Tag
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    /**
     * Both timestamps start at 0 until first assigned.
     */
    private long lastJumpHostViewTimeMillis;

    private long lastSettingClickTimeMillis;

    /**
     * Each activity instance creates exactly one of each event object and reuses it. The reference
     * can never change, but the object's contents are not protected by final.
     */
    private final CarSettingEvent CAR_SETTING_EVENT = new CarSettingEvent();

    private final RideIndoorEvent RIDE_INDOOR_EVENT = new RideIndoorEvent();

    private final BleStateChgEvent BLE_STATE_CHG_EVENT = new BleStateChgEvent();

    /**
     * These blank final fields are never given values here, so every constructor must assign each
     * of them exactly once, or the class will not compile. They are per-instance, not static.
     */
    private final int MSG_REFRESH_BLE_STATE_UI;
    private final int MSG_REFRESH_4G_STATE_UI;
    private final int MSG_REFRESH_TOP_TIP_BOARD;
    private final int MSG_CHK_INIT_BINDING_TIMEOUT;
    private final int MSG_CHK_GET_HMS_CODE_TIMEOUT;
    private final int MSG_CHK_CONNECT_BLE_TIMEOUT;
    private final int MSG_CHK_ONE_KEY_SEEK_CAR_TIMEOUT;

    private final int MSG_CHK_REFRESH_XDS_TOKEN;
    private final int MSG_DEVICE_REGISTER_SUCCESS;
    private final int MSG_REQ_XDS_LAST_RIDE_RECORD;
    private final int MSG_REFRESH_LAST_RIDE_RECORD_UI;
    private final int MSG_REQ_XDS_DEVICE_REGISTER;
    private final int MSG_REQ_XDS_GAO_DE_MAP_PRIVACY;
    private final int MSG_REQ_XDS_4G_CARD_RECHARGE_STATE;
    private final int MSG_REQ_XDS_RIDE_RECORD_SCH_CACHE;

    private final int MSG_REQ_GET_ALL_CAR_STATE_BY_BLE;
    private final int MSG_REQ_GET_ALL_CAR_STATE_BY_4G;
    private final int MSG_CHK_CHANNEL_REFRESH_CAR_DATA;

    private final int MSG_RECONNECT_BLE_FOR_DATA_START;
    private final int MSG_RECONNECT_BLE_SHOW_FAIL_TIPS;

    private final int MSG_UPDATE_VIEW_GLOBAL_STATE;
    private final int MSG_UPDATE_VIEW_CYCLING_MODE;
    private final int MSG_UPDATE_VIEW_BATTERY_STATUS;
    private final int MSG_UPDATE_VIEW_POWER_SWITCH;
    private final int MSG_UPDATE_VIEW_CYCLING_GEAR;
    private final int MSG_UPDATE_VIEW_MILEAGE;

    private final int MSG_START_INIT_FOR_NPS;
    private final int MSG_START_INIT_FOR_HAG;
    private final int MSG_REFRESH_FOR_BRITISH_UNIT;
    private final int MSG_START_INIT_FOR_USER_GUIDE;

    private final int MSG_CHK_SHOW_FW_UPGRADE_DIALOG;
    private final int MSG_TRY_FIX_INIT_CONN_BLE_FAIL_STATE;

    /**
     * Like the message codes, this blank final timeout must be set in every constructor.
     */
    private final long BLE_CONN_RELATED_TIMEOUT;

    // region View

    private SeekCarDialog seekCarDialog;
    /**
     * Each dialog reference stays null until assigned, so callers need a null check before using
     * it.
     */
    private ReconnectBleDialog reconnectBleDialog;
    private ReconnectBleResultDialog reconnectBleResultDialog;
    private FatalErrorDialog fatalErrorDialog;
    private ForceErrorDialog forceErrorDialog;
    private CommTipNoTitleDialog commTipNoTitleDlg;
    private DownloadHealthKitDialog downloadHealthKitDialog;
    private NavigatePrivacyDialog navigatePrivacyDialog;
    private FirmwareUpdateTipDialog firmwareUpdateTipDialog;
    private InstallTipDialog installTipDialog;
    private PluginPrivacyDialog pluginPrivacyDialog;

    /**
     * View references start as null. Touching one before it is assigned throws
     * NullPointerException.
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

    private ViewGroup lay_last_ride_record;
    private ViewGroup lay_last_ride_record_empty;
    private ViewGroup lay_ride_record_product_ele;
    private TextView tv_ride_record_time_stamp;
    private TextView tv_ride_record_mileage;
    private TextView tv_ride_record_take_time;
    private TextView tv_ride_record_calories;
    private ImageView iv_ride_record_type_img;
    private TextView tv_ride_record_product_ele;

    private ImageView iv_one_key_seek_car_tips;
    private ImageView iv_reconnect_ble;

    private TextView tv_ride_gear_mode;
    private TextView tv_continuable_mileage;
    private TextView tv_continuable_mileage_unit;
    private TextView tv_count_mileage;
    private TextView tv_count_mileage_unit;

    private ImageView iv_nps;
    private ImageView iv_nps_point;
    private ImageView iv_page_icon;

    private ImageView iv_power;
    private TextView tv_main_ble_stat;
    private TextView tv_4g_state_desc;
    private TextView tv_ridingModeShow;
    private View v_showNaviBleTipMark;
    private View v_showGearTipMark;
    private TextView main_title_tv_title;

    private ScrollView sv_main;

    private View v_showSeekCarPopMark;
    private View v_showCarPosTipMark;

    private PopupWindow seekCarTipPopupWindow;

    // endregion View

    private final String[] mainPage4gReqItems;

    /**
     * Final fixes only the array reference. Its elements can still be overwritten.
     */
    private final String[] subPage4gReqItems;

    private BleStateReceiver mLocalBleReceiver;
    private NetStateReceiver mLocalNetReceiver;

    /**
     * Defaults to false and 0 until assigned.
     */
    private boolean pluginPrivacyWaitReport;
    private long pluginPrivacyLastClick;
    private int pluginPrivacyReportRest;

    private boolean lastBleAlphaState;

    private NpsManager npsManager;

    private long manualConnBleWaitingStart;

    /**
     * Package-private, so other classes in this package can reach this handler. Being final, it
     * must be assigned in the constructor.
     */
    final Handler handler;

    /**
     * Each callback is a final per-instance field, so it must be assigned in every constructor.
     */
    private final ICallback iCallbackSubscribeBle;

    private final ICallback iCallbackConnectBle;

    private final ICallback iCallbackPutBle_powerSwitch;

    private final ICallback iCallbackPut4G_powerSwitch;

    /**
     * Starts false. Nothing in this class sets it at construction.
     */
    private boolean is4gProfileListenerAdded;

    private final ICallback iCallbackSeekCarBy4G;

    private final ICallback iCallbackSeekCarByBle;

    /**
     * Blank final ints that must be assigned in every constructor, as the message codes are.
     */
    private final int TAG_RECONNECT_BLE_START;
    private final int TAG_RECONNECT_BLE_RESULT;
    private final int TAG_RECONNECT_BLE_CLOSE;

    private final ForceErrorDialog.Listener forceErrorListener;

    private final ICallback iCallbackCommonPutBle;

    private final ICallback iCallbackCommonGetBle;

    /**
     * Starts false until assigned.
     */
    private boolean neverCacheRideSportsSearch;

    private final ICallback iCallbackCommon;

    /**
     * Final listener references, assigned once per instance.
     */
    private final HiRealTimeListener hiRealTimeStartListener;
    private final HiRealTimeListener hiRealTimeStopListener;

    /**
     * Holds 0 until a value is stored.
     */
    private int cachedHiHealthApiLevel;

    private final ResultCallback rideOutdoorResultCallback;
    private final ResultCallback rideIndoorResultCallback;

    private final ICallback deviceFirmwareUpdateICallback;

    private final ICallback jumpToFwUpgradeViewICallback;

    private final FirmwareUpdateTipDialog.Listener fwUpdateTipListener;

}
