/*
 * Shows a vehicle settings screen, reads each setting from the device, and sends the user's
 * changes back. Requests go over BLE when the device is online there and otherwise over the 4G
 * path, all through HostRemoteControlManager; the current values live in the shared
 * ConstData.get().getCarSettingData() object, which the UI redraws from. A separate cloud request,
 * sent with getUrl().postAsyncOrJson, fetches contacts, ride totals and last position, and retries
 * a limited number of times. All refresh and request work is queued as Handler messages and run on
 * the thread that created the activity, while EventBus events trigger redraws only between onStart
 * and onStop. Put commands are throttled per transport by a timestamp that the command's callback
 * clears when it answers.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.BrStateInfo;
import com.dralanix.xdsplugin.base.CarSettingData;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.GetDeviceInfoRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.dialog.AutoLockDialog;
import com.dralanix.xdsplugin.dialog.BleCallerSwitchDialog;
import com.dralanix.xdsplugin.dialog.ScreenBrightDialog;
import com.dralanix.xdsplugin.dialog.UnitSetDialog;
import com.dralanix.xdsplugin.event.BleStateChgEvent;
import com.dralanix.xdsplugin.event.CarSettingEvent;
import com.dralanix.xdsplugin.util.BleBondUtil;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.SystemUtil;
import com.dralanix.xdsplugin.view.HwStyleSwitch;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSettingActivity extends BaseActivity {
    private static final String TAG = CarSettingActivity.class.getSimpleName() + "_DEBUG";
    /**
     * Used only on the caller-ID path to pair with the device's Bluetooth MAC; startPair's result
     * is read as below 0 for failure, 0 for paired and 1 for pairing in progress.
     */
    private final BleBondUtil bleBondUtil = new BleBondUtil();  //for ble bond

    private TextView tv_auto_lock_time;
    private TextView tv_screen_back_light;
    private HwStyleSwitch sc_security_lock;
    private HwStyleSwitch sc_push_car_switch;
    private HwStyleSwitch sc_lock_witch;
    private HwStyleSwitch sc_caller_show_switch;
    private HwStyleSwitch sc_cruise_switch;
    private TextView tv_car_unit_set;
    private TextView tv_contact_set_state;
    private ViewGroup lay_contact_area;
    private ViewGroup lay_caller_switch_content;

    /**
     * One retry budget shared by error() and by both waiting branches of sendReqForXdsCloudData.
     * The post-decrement tests 3, 2, 1 as positive, so at most three delayed retries run in total
     * across all causes; nothing here restores the count.
     */
    private int reqRetryTimes = 3;
    private final int MSG_REFRESH_XDS_UI = 1000;
    private final int MSG_REQ_XDS_CLOUD_DATA = 1001;

    private final int MSG_REFRESH_BLE_4G_ITEM_UI = 2000;
    private final int MSG_REFRESH_FOR_BLE_STATE_CHG = 2001;

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, and every refresh or request below runs there in queue order. Returning false
     * lets Handler.handleMessage also see the message after this callback.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case MSG_REFRESH_XDS_UI:
                updateXdsCloudDataUI();
                break;

            case MSG_REQ_XDS_CLOUD_DATA:
                sendReqForXdsCloudData();
                break;

            case MSG_REFRESH_BLE_4G_ITEM_UI:
                updateAllBleAnd4gItemUI();
                break;

            case MSG_REFRESH_FOR_BLE_STATE_CHG:
                updateViewForConnectState();
                break;

            default:
                LogUtil.writeLog(TAG, "handle unknown msg.(what=" + msg.what + ")");
                break;
        }
        return false;
    });
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means CarSettingEvent and BleStateChgEvent
        // are missed while the screen is stopped; onResume makes up for that by redrawing from the
        // stored data.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // All three parts of the screen are redrawn on every resume, so values changed while the
        // activity was hidden (for example contacts edited in ContactListActivity, or BLE state)
        // show up without waiting for an event.
        handler.sendEmptyMessage(MSG_REFRESH_XDS_UI);
        handler.sendEmptyMessage(MSG_REFRESH_BLE_4G_ITEM_UI);
        handler.sendEmptyMessage(MSG_REFRESH_FOR_BLE_STATE_CHG);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_setting);
        // initView must run before initData, because the messages initData queues and the replies
        // it triggers write to the view fields that initView assigns.
        initView();
        initData();
    }
    @Override
    protected void onDestroy() {
        // Drops queued and delayed messages, including pending MSG_REQ_XDS_CLOUD_DATA retries, so
        // none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    //process common click
    @Override
    public void onClick(View v) {
        //common click
        if(v.getId() == R.id.tlt_2_ima_left) {
            finish();
        }else if(v.getId() == R.id.lay_auto_lock_time) {
            showAutoLockDialog();
        }else if(v.getId() == R.id.lay_contact_set) {
            // For a share role, initView has already dimmed lay_contact_area to 0.60 alpha, so the
            // check fails, shows the owner-only tip and blocks opening the contact list.
            if(ConstData.get().getDevice().isShareRole() && !chkCustomAlphaSetView(lay_contact_area, getResStr(R.string.tip_valid_only_owner))) {
                LogUtil.writeLog(TAG, "is share role so tip and ignored click on contactList. tip and ignored click on contactList.");
                return;
            }
            Intent intent = new Intent(CarSettingActivity.this, ContactListActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.lay_security_lock) {
            // Sends the opposite of the switch's current state and does not flip the switch
            // itself; the switch changes only when updateAllBleAnd4gItemUI redraws from
            // CarSettingData. Example: unchecked sends securityLock=1.
            reqSendCommonPutCmd("securityLock", !sc_security_lock.isChecked() ? 1 : 0, "securityLock");
        }else if(v.getId() == R.id.lay_push_car_switch) {
            reqSendCommonPutCmd("on", !sc_push_car_switch.isChecked() ? 1 : 0, "pushCarSwitch");
        }else if(v.getId() == R.id.lay_lock_switch) {
            reqSendCommonPutCmd("on", !sc_lock_witch.isChecked() ? 1 : 0, "lockSwitch");
        }else if(v.getId() == R.id.lay_caller_show_switch) {  //check BleState and try jump to systemBlePairPage for pair!
            // lay_caller_switch_content is dimmed to 0.60 whenever BLE is offline (see
            // updateViewForConnectState), so in that case the tip is shown and the click goes no
            // further.
            if(chkCustomAlphaSetView(lay_caller_switch_content, getResStr(R.string.tip_valid_only_ble_ok))) {
                onClickEnableCallerIdSwitchAvoidJump();
            }
        }else if(v.getId() == R.id.lay_cruise_switch) {
            reqSendCommonPutCmd("on", !sc_cruise_switch.isChecked() ? 1 : 0, "cruiseSwitch");
        }else if(v.getId() == R.id.lay_car_unit_set) {
            showUnitDialog();
        }else if(v.getId() == R.id.lay_screen_back_light) {
            showScreenBrightDialog();
        }
    }
    /**
     * Time of the last accepted caller-switch click. It starts at 0, so the first click always
     * passes the 1000 ms gate below.
     */
    private long lastCallerIdSwitchTimeMillis = 0;
    private void onClickEnableCallerIdSwitchAvoidJump() {
        // Debounce: a click at t=5000 ms followed by one at t=5600 ms gives a gap of 600, which is
        // under 1000, so the second click is dropped before anything is sent.
        long switchTime = System.currentTimeMillis() - lastCallerIdSwitchTimeMillis;
        if (switchTime < 1000) return;
        lastCallerIdSwitchTimeMillis = System.currentTimeMillis();
        // The target state, meaning the inverse of what the switch shows now; true means the user
        // wants caller ID turned on.
        boolean checked = !sc_caller_show_switch.isChecked();
        LogUtil.writeLog(TAG, "user click for change caller switch to " + (!checked ? "close" : "open"));
        if(checked) {
            // Turning the switch on depends on the device's Bluetooth-pairing record in the shared
            // car state; turning it off skips all of this and goes to the else branch.
            BrStateInfo brStateInfo = ConstData.get().getCarStateData().getBrStateInfo();
            LogUtil.writeLog(TAG, "try open callerIdSwitch.(" + brStateInfo.toString() + ")");
            // Without a usable record the pairing state can't be judged, so the user is sent to
            // the dialog that leads to the system Bluetooth settings.
            if(brStateInfo.isRecordInvalid()) {
                LogUtil.writeLog(TAG, "breBr info invalid so show systemBlePairPage.[★]");
                showBleCallerSwitchDialog();
                return;
            }
            final int CHK_BLE_DISABLED = 0;
            final int CHK_BLE_ENABLED = 1;
            // The operate value selects the branch: 0 shows the dialog, 1 goes on to check the
            // pairing state, and any other value also shows the dialog.
            int opVal = brStateInfo.getOperate();
            switch (opVal) {
                case CHK_BLE_DISABLED:  //ble disabled tip and show systemBlePairPage
                    showBleCallerSwitchDialog();
                    LogUtil.writeLog(TAG, "checked remote device ble disabled.[★]");
                    break;
                case CHK_BLE_ENABLED:
                    final int BRE_BR_PAIRED = 0;
                    final int BRE_BR_PAIR_OK = 1;
                    final int BRE_BR_PAIRING = 2;
                    // State 0 triggers a pairing attempt from this phone, state 1 sends the on
                    // command at once, and state 2 or any other value falls through to the dialog.
                    int stVal = brStateInfo.getState();
                    switch (stVal) {
                        case BRE_BR_PAIRED:  //try auto-pair and check result
                            LogUtil.writeLog(TAG, "checked remote device ble not paired yet now trying...");
                            String bLeMac = brStateInfo.getMacStandard();
                            // Pairs with the standard-form MAC using PIN "0000". A negative result
                            // shows the failure toast and the dialog; 0 or 1 shows a toast and
                            // still sends callerIDswitch on=1. Any other result does nothing.
                            int rst = bleBondUtil.startPair(bLeMac, "0000");
                            if(rst < 0) { //paired failed tip and show systemBlePairPage
                                String tip = getResStr(R.string.dev_br_custom_paired_fail);
                                showLimitHwShortToast(tip);
                                showBleCallerSwitchDialog();
                                LogUtil.writeLog(TAG, "pair remote device failed try jump systemBlePairPage.(" + rst + ")");
                            }else if(rst == 0){  //paired ok tip and send call switch on cmd
                                showLimitHwShortToast(getResStr(R.string.dev_br_paired_ok));
                                reqSendCommonPutCmd("on", 1, "callerIDswitch");
                                LogUtil.writeLog(TAG, "pair remote device ok.");
                            }else if(rst == 1) {  //pairing tip and send call switch on cmd
                                showLimitHwShortToast(getResStr(R.string.dev_br_custom_pairing_wait));
                                reqSendCommonPutCmd("on", 1, "callerIDswitch");
                                LogUtil.writeLog(TAG, "pair remote device please waiting...");
                            }
                            break;
                        case BRE_BR_PAIR_OK:  //tip and directly send caller switch on cmd
                            showLimitHwShortToast(getResStr(R.string.dev_br_paired_ok));
                            reqSendCommonPutCmd("on", 1, "callerIDswitch");
                            LogUtil.writeLog(TAG, "checked remote device ble paired already.");
                            break;
                        case BRE_BR_PAIRING:
                        default:  //other state show systemBlePairPage
                            showBleCallerSwitchDialog();
                            LogUtil.writeLog(TAG, "breBr state value error.[★]");
                            break;
                    }
                    break;
                default:   //unknown operate value show systemBlePairPage
                    showBleCallerSwitchDialog();
                    LogUtil.writeLog(TAG, "breBr operate value error.[★]");
                    break;
            }
        }else {
            // Turning caller ID off needs no pairing check and goes straight through the normal
            // throttled put path.
            reqSendCommonPutCmd("on", 0, "callerIDswitch");
        }
    }

    //not used
    private void onClickEnableCallerIdSwitch() {
        int openVal = !sc_caller_show_switch.isChecked() ? 1 : 0;
        LogUtil.writeLog(TAG, "user click for change caller switch " +
                "to " + (openVal == 0 ? "close" : "open"));
        reqSendCommonPutCmd("on", openVal, "callerIDswitch");
        if(openVal != 0) {
            BrStateInfo brStateInfo = ConstData.get().getCarStateData().getBrStateInfo();
            LogUtil.writeLog(TAG, "try open callerIdSwitch.(" + brStateInfo.toString() + ")");
            if(brStateInfo.isRecordInvalid()) {
                LogUtil.writeLog(TAG, "breBr info invalid so show systemBlePairPage.[★]");
                showBleCallerSwitchDialog();
                return;
            }
            if(brStateInfo.getOperate() == 1 && brStateInfo.getState() == 0) {
                String paired = getResStr(R.string.dev_br_paired_ok);
                showLimitHwShortToast(paired);
                LogUtil.writeLog(TAG, "remote device paired already so ignore jump systemBlePairPage.");
            }else {
                showBleCallerSwitchDialog();
                LogUtil.writeLog(TAG, "remote device ble disabled or breBr info error.[★]");
            }
        }
    }
    //update xdsCloud contact state
    private void updateXdsCloudDataUI() {
        boolean contactDataValid;
        String contactSet;
        if(ConstData.get().getLocalState().isNetAvailable()) {  //check network available for contact data
            String contactFirst = ConstData.get().getCarSettingData().getContactFirst();
            String contactSecond = ConstData.get().getCarSettingData().getContactSecond();
            // The non-short-circuit | evaluates both null/empty checks, and the result is the same
            // as with ||.
            contactDataValid = (contactFirst != null && !contactFirst.isEmpty()) |
                    (contactSecond != null && !contactSecond.isEmpty());
            contactSet = contactDataValid ? getResStr(R.string.set_ok) : getResStr(R.string.not_set);
        }else {
            contactSet = "--";
        }
        tv_contact_set_state.setText(contactSet);
    }
    @Override
    public void error(FailureBean bean) {
        // Only the xdsGetDeviceInfo request is retried, 1500 ms later, using the shared budget in
        // reqRetryTimes. Other failures are only logged.
        if(bean.getPathsEnum() == PathEnum.xdsGetDeviceInfo) {
            LogUtil.writeLog(TAG, "received xdsGetDeviceInfo error rsp.");
            if(reqRetryTimes-- > 0) {
                LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                handler.sendEmptyMessageDelayed(MSG_REQ_XDS_CLOUD_DATA, 1500);
            }
        }else {
            LogUtil.writeLog(TAG, "received unknown error rsp.(" + bean.toString() + ")");
        }
    }
    @Override
    public void response(SuccessBean bean) {
        if(bean.getPathsEnum() == PathEnum.xdsGetDeviceInfo) {
            // The cast assumes every xdsGetDeviceInfo reply carries a GetDeviceInfoRspBean. The
            // values go into shared ConstData so other screens read the same data, and the UI is
            // then redrawn through the handler.
            GetDeviceInfoRspBean xdsCloudData = (GetDeviceInfoRspBean) bean.getDataBean();
            //contact
            ConstData.get().getCarSettingData().setContactFirst(xdsCloudData.getContactFirst());
            ConstData.get().getCarSettingData().setContactSecond(xdsCloudData.getContactSecond());
            //record data
            ConstData.get().getXdsCloudData().setTotalMileage(xdsCloudData.getMileage());
            ConstData.get().getXdsCloudData().setTotalDuration(xdsCloudData.getDuration());
            ConstData.get().getXdsCloudData().setTotalCalories(xdsCloudData.getCalories());
            //last latLng
            try {
                String lngCache = xdsCloudData.getLng();
                String latCache = xdsCloudData.getLat();
                // Coordinates are stored only when both strings are non-empty. A value that won't
                // parse as a double throws inside the try, so the earlier position stays, while
                // the contacts and totals already stored above are kept.
                if(lngCache != null && !lngCache.isEmpty()
                        && latCache != null && !latCache.isEmpty()) {
                    double lng = Double.parseDouble(xdsCloudData.getLng());
                    double lat = Double.parseDouble(xdsCloudData.getLat());
                    ConstData.get().getXdsCloudData().setLastPosLngLat(lng, lat);
                }
            }catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse latLng data.(" + e.toString() + ")");
            }
            handler.sendEmptyMessage(MSG_REFRESH_XDS_UI);
            LogUtil.writeLog(TAG, "received xdsGetDeviceInfo rsp.");
        }else {
            LogUtil.writeLog(TAG, "received unknown rsp.(" + bean.toString() + ")");
        }
    }
    /**
     * Sends the cloud request only when the network is up and a cloud token exists; each missing
     * condition uses one unit of the retry budget and tries again after 2500 ms. Replies arrive in
     * response() or error() above.
     */
    private void sendReqForXdsCloudData() {
        if(!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsGetDeviceInfo while network not available.");
            if(reqRetryTimes-- > 0) {
                LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                handler.sendEmptyMessageDelayed(MSG_REQ_XDS_CLOUD_DATA, 2500);
            }
            return;
        }
        if(ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try send req for xdsCloudData.");
            XdsMainReqBean bean = new XdsMainReqBean(PathEnum.xdsGetDeviceInfo);
            bean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            // The cloud request carries both the device serial number and the host's device id.
            bean.setDeviceId(ConstData.get().getDevice().getSn());
            bean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            getUrl().postAsyncOrJson(bean);
        }else {
            LogUtil.writeLog(TAG, "send req for xdsCloudData while token not available.");
            if(reqRetryTimes-- > 0) {
                LogUtil.writeLog(TAG, "retry req for xdsGetDeviceInfo.");
                handler.sendEmptyMessageDelayed(MSG_REQ_XDS_CLOUD_DATA, 2500);
            }
        }
    }
    //ble state change event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BleStateChgEvent event) {
        LogUtil.writeLog(TAG, "EventBus received BleStateChgEvent try refresh ui.");
        // The handler is used instead of a direct call, so the alpha update is queued behind any
        // refresh already pending.
        handler.sendEmptyMessage(MSG_REFRESH_FOR_BLE_STATE_CHG);
    }
    /**
     * Alpha below 1 is the screen's own "disabled" marker for a section. Example: alpha 0.60 shows
     * the tip when it is non-empty and returns false; alpha 1.0 or a null view returns true.
     */
    private boolean chkCustomAlphaSetView(View v, String tip) {
        if(v != null && v.getAlpha() < 1) {
            if(tip != null && !tip.isEmpty()) {
                showLimitHwShortToast(tip);
            }
            return false;
        }else {
            return true;
        }
    }
    private void updateViewForConnectState() {
        if(ConstData.get().getLocalState().isOnLineBle()) {
            // Full alpha re-enables caller-switch clicks; 0.60 is below the threshold of 1 in
            // chkCustomAlphaSetView, so clicks are blocked with a tip.
            lay_caller_switch_content.setAlpha(1.00f);
        }else {
            lay_caller_switch_content.setAlpha(0.60f);
        }
    }
    //0.ui init
    private void initView() {
        TextView tv_tlt_2_title = findViewById(R.id.tlt_2_tv_title);
        tv_tlt_2_title.setText(getResStr(R.string.car_set_title));

        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);

        tv_auto_lock_time = findViewById(R.id.tv_auto_lock_time);
        findViewById(R.id.lay_auto_lock_time).setOnClickListener(this);

        lay_contact_area = findViewById(R.id.lay_contact_area);
        tv_contact_set_state = findViewById(R.id.tv_contact_set_state);
        findViewById(R.id.lay_contact_set).setOnClickListener(this);
        // Contacts stay visible for a share role and are only dimmed; the dimming is what makes
        // onClick refuse the contact-list click.
        if(ConstData.get().getDevice().isShareRole()) {
            LogUtil.writeLog(TAG, "checked is share role so hide contact area.");
            lay_contact_area.setAlpha(0.60f);
        }

        findViewById(R.id.lay_security_lock).setOnClickListener(this);
        sc_security_lock = findViewById(R.id.sc_security_lock);

        findViewById(R.id.lay_push_car_switch).setOnClickListener(this);
        sc_push_car_switch = findViewById(R.id.sc_push_car_switch);

        findViewById(R.id.lay_lock_switch).setOnClickListener(this);
        sc_lock_witch = findViewById(R.id.sc_lock_witch);

        lay_caller_switch_content = findViewById(R.id.lay_caller_switch_content);
        findViewById(R.id.lay_caller_show_switch).setOnClickListener(this);
        sc_caller_show_switch = findViewById(R.id.sc_caller_show_switch);

        findViewById(R.id.lay_cruise_switch).setOnClickListener(this);
        sc_cruise_switch = findViewById(R.id.sc_cruise_switch);

        findViewById(R.id.lay_car_unit_set).setOnClickListener(this);
        tv_car_unit_set = findViewById(R.id.tv_car_unit_set);

        findViewById(R.id.lay_screen_back_light).setOnClickListener(this);
        tv_screen_back_light = findViewById(R.id.tv_screen_back_light);
    }
    //1.data for init
    private void initData() {
        // The settings read runs at once, while the cloud request is queued so that it goes
        // through the same network and token checks and retry path as its later retries.
        sendReqForInitSettingData();
        handler.sendEmptyMessage(MSG_REQ_XDS_CLOUD_DATA);
    }
    //2.eventBus receive data and refresh ui for change
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CarSettingEvent event) {
        LogUtil.writeLog(TAG, "EventBus received CarSettingEvent try refresh ui.");
        // The event carries no data. The handler rereads all values from CarSettingData, so
        // several events in a row just cause repeated redraws of the same state.
        handler.sendEmptyMessage(MSG_REFRESH_BLE_4G_ITEM_UI);
    }
    //3.update ui
    private void updateAllBleAnd4gItemUI() {
        CarSettingData carSetData = ConstData.get().getCarSettingData();
        String autoLockTime = "--";
        String brightnessLevel = "--";
        if(carSetData.getAutoLockGear() == 0) {
            autoLockTime = getResStr(R.string.auto_lock_item0);
        }else if(carSetData.getAutoLockGear() == 1){
            autoLockTime = getResStr(R.string.auto_lock_item1);
        }else if(carSetData.getAutoLockGear() == 2){
            autoLockTime = getResStr(R.string.auto_lock_item2);
        }
        tv_auto_lock_time.setText(autoLockTime);

        // Each switch copies the stored boolean, which undoes any visual toggle that HwStyleSwitch
        // may have made on click and keeps the switches in line with the last reported device
        // state.
        sc_security_lock.setChecked(carSetData.isSecurityLock());
        sc_push_car_switch.setChecked(carSetData.isPushCarSwitch());
        sc_lock_witch.setChecked(carSetData.isLockSwitch());
        sc_caller_show_switch.setChecked(carSetData.isCallerIdSwitch());
        sc_cruise_switch.setChecked(carSetData.isCruiseSwitch());

        String carUnitSet;
        if(carSetData.getUnitSetup() == 0) {
            carUnitSet = getResStr(R.string.unit_set_item0);
        }else if(carSetData.getUnitSetup() == 1) {
            carUnitSet = getResStr(R.string.unit_set_item1);
        }else {
            carUnitSet = "--";
        }
        tv_car_unit_set.setText(carUnitSet);

        if(carSetData.getScreenBacklightGear() == 0) {
            brightnessLevel = getResStr(R.string.scr_light_item0);
        }else if(carSetData.getScreenBacklightGear() == 1) {
            brightnessLevel = getResStr(R.string.scr_light_item1);
        }else if(carSetData.getScreenBacklightGear() == 2) {
            brightnessLevel = getResStr(R.string.scr_light_item2);
        }else if(carSetData.getScreenBacklightGear() == 3) {
            brightnessLevel = getResStr(R.string.scr_light_item3);
        }else if(carSetData.getScreenBacklightGear() == 4) {
            brightnessLevel = getResStr(R.string.scr_light_item4);
        }
        tv_screen_back_light.setText(brightnessLevel);
    }
    //4.dialog for select
    private void showAutoLockDialog() {
        AutoLockDialog dialog = new AutoLockDialog(this);
        dialog.setListener(autoLockLsn);
        dialog.show();
    }
    /**
     * Lets only indexes 0 to 2 through unchanged and uses -1 as the reject marker; for example 3
     * is logged and nothing is sent.
     */
    private final AutoLockDialog.AutoLockListener autoLockLsn = val -> {
        int sendVal;
        if(val == 0) {
            sendVal = 0;
        }else if(val == 1) {
            sendVal = 1;
        }else if(val == 2) {
            sendVal = 2;
        }else {
            sendVal = -1;
        }
        if(sendVal < 0) {
            LogUtil.writeLog(TAG, "autoLock time value error.(timeIdx=" + val + ")");
            return;
        }
        reqSendCommonPutCmd("gear", sendVal, "autolockGear");
    };
    /**
     * Uses BLE when the host is bound and the device is online over BLE, otherwise 4G when the
     * network is up, and otherwise only logs. Each transport keeps its own send timestamp.
     */
    private void reqSendCommonPutCmd(String key, int val, String srvId) {
        if(HostRemoteControlManager.getInstance().isBind()) {  //check is bind
            if(ConstData.get().getLocalState().isOnLineBle()) {  //check device state, ble into and 4g into
                LogUtil.writeLog(TAG, "device ble online try send req by ble with timeout chk.(" + srvId + ")");
                // Throttle: if a BLE put was sent at t=10000 and the user clicks again at t=14000,
                // the gap is 4000, which is 6000 or less, so the click is refused with
                // car_in_controlling. Once the callback answers, the stamp returns to 0 and the
                // next click passes. With no answer, sending is allowed again after t=16000.
                boolean differenceTooSmall = false;
                long cur = System.currentTimeMillis();
                long dif = cur - iCallbackCommonPutBleWithTimeout.getUpdateTimeMillis();
                if (dif <= 6000) {
                    differenceTooSmall = true;
                }
                if (differenceTooSmall) {
                    LogUtil.writeLog(TAG, "car is under ble control so ignore.");
                    String tip = getResStr(R.string.car_in_controlling);
                    showLimitHwShortToast(tip);
                }else {
                    // The stamp is set before the call, so a second click arriving while this
                    // command is in flight is refused.
                    iCallbackCommonPutBleWithTimeout.setUpdateTimeMillis(cur);
                    reqSendCommonPutCmdByBle(key, val, srvId, iCallbackCommonPutBleWithTimeout.onAddCallback());
                }
            }else if(ConstData.get().getLocalState().isNetAvailable()) {  //4g control
                LogUtil.writeLog(TAG, "device ble offline try send req by 4G with timeout chk.(" + srvId + ")");
                boolean differenceTooSmall = false;
                // Same throttle as the BLE branch, but against the separate 4G stamp, so a BLE
                // send in flight does not block a 4G send or the reverse.
                long cur = System.currentTimeMillis();
                long dif = cur - iCallbackCommonPut4gWithTimeout.getUpdateTimeMillis();
                if (dif <= 6000) {
                    differenceTooSmall = true;
                }
                if(differenceTooSmall) {
                    LogUtil.writeLog(TAG, "car is under 4g control so ignore.");
                    String tip = getResStr(R.string.car_in_controlling);
                    showLimitHwShortToast(tip);
                }else {
                    iCallbackCommonPut4gWithTimeout.setUpdateTimeMillis(cur);
                    reqSendCommonPutCmdBy4G(key, val, srvId, iCallbackCommonPut4gWithTimeout.onAddCallback());
                }
            }else {
                LogUtil.writeLog(TAG, "neither ble nor network available cannot send req.(" + srvId + ")");
            }
        }else {
            LogUtil.writeLog(TAG, "SmartHome not bind yet cannot send req.(" + srvId + ")");
        }
    }
    private void showUnitDialog() {
        UnitSetDialog dialog = new UnitSetDialog(this);
        dialog.setUnitSetListener(unitSetLsn);
        dialog.show();
    }
    private void showScreenBrightDialog() {
        ScreenBrightDialog dialog = new ScreenBrightDialog(this);
        dialog.setScreenBrightListener(screenBrightLsn);
        dialog.show();
    }
    private final UnitSetDialog.UnitSetListener unitSetLsn = val -> {
        // The units dialog accepts only gear 0 or 1, the two values updateAllBleAnd4gItemUI can
        // display.
        if(val >= 0 && val <= 1) {  //only 0-1 valid
            reqSendCommonPutCmd("gear", val, "unitsSetup");
        }else {
            LogUtil.writeLog(TAG, "unitsSetup data from dialog is invalid.(gear=" + val + ")[★]");
        }
    };
    /**
     * Accepts brightness indexes 0 to 4 and silently drops anything else, without logging, unlike
     * the other two dialog listeners.
     */
    private final ScreenBrightDialog.ScreenBrightListener screenBrightLsn = val -> {
        int sendVal;
        if(val == 0) {
            sendVal = 0;
        }else if(val == 1) {
            sendVal = 1;
        }else if(val == 2) {
            sendVal = 2;
        }else if(val == 3) {
            sendVal = 3;
        }else if(val == 4) {
            sendVal = 4;
        }else {
            sendVal = -1;
        }
        if(sendVal < 0) {
            return;
        }
        reqSendCommonPutCmd("gear", sendVal, "screenBacklightGear");
    };
    //5.common put callbacks with timeout for ble or 4g
    private static class ICallbackCommonPutBleWithTimeout {
        private long updateTimeMillis = 0;
        public ICallbackCommonPutBleWithTimeout() {

        }
        /**
         * Returns the same callback instance on every call, so all BLE puts share one stamp, and
         * an answer to any of them clears the throttle.
         */
        public ICallback onAddCallback() {
            return callback;
        }
        public long getUpdateTimeMillis() {
            return updateTimeMillis;
        }
        public void setUpdateTimeMillis(long updateTimeMillis) {
            this.updateTimeMillis = updateTimeMillis;
        }
        public void resetSendTimeMillis() {
            updateTimeMillis = 0;
            LogUtil.writeLog(TAG, "iCallbackWithTimeout reset updateTimeMillis.");
        }
        /**
         * Success and failure both clear the stamp; only the throttle window in
         * reqSendCommonPutCmd is affected, and nothing is written to CarSettingData here.
         */
        private final ICallback callback = new ICallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                resetSendTimeMillis();
                String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "[BLE] common put iCallback received rsp onSuccess.(" + info + ")");
            }

            @Override
            public void onFailure(int i, String s, String s1) {
                resetSendTimeMillis();
                String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "[BLE] common put iCallback received rsp onFailure.(" + info + ")");
            }
        };
    }
    /**
     * The 4G counterpart of the BLE holder above, with its own stamp and its own callback, kept
     * apart so each transport throttles on its own.
     */
    private static class ICallbackCommonPut4gWithTimeout {
        private long updateTimeMillis = 0;
        public ICallbackCommonPut4gWithTimeout() {

        }
        public ICallback onAddCallback() {
            return callback;
        }
        public long getUpdateTimeMillis() {
            return updateTimeMillis;
        }
        public void setUpdateTimeMillis(long updateTimeMillis) {
            this.updateTimeMillis = updateTimeMillis;
        }
        public void resetSendTimeMillis() {
            updateTimeMillis = 0;
            LogUtil.writeLog(TAG, "iCallbackWithTimeout reset updateTimeMillis.");
        }
        private final ICallback callback = new ICallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                resetSendTimeMillis();
                String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "[4G] common put iCallback received rsp onSuccess.(" + info + ")");
            }

            @Override
            public void onFailure(int i, String s, String s1) {
                resetSendTimeMillis();
                String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                LogUtil.writeLog(TAG, "[4G] common put iCallback received rsp onFailure.(" + info + ")");
            }
        };
    }
    /**
     * Used for every BLE settings read, and only logs the reply; unlike the 4G read path, nothing
     * here parses it into CarSettingData.
     */
    private final ICallback iCallbackCommonGetBle = new ICallback() {
        @Override
        public void onSuccess(int i, String s, String s1) {
            String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common get iCallback received rsp onSuccess.(" + info + ")");
        }
        @Override
        public void onFailure(int i, String s, String s1) {
            String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common get iCallback received rsp onFailure.(" + info + ")");
        }
    };
    /**
     * One holder per transport for the activity's lifetime, so the throttle applies across all
     * settings, not per setting.
     */
    private final ICallbackCommonPutBleWithTimeout iCallbackCommonPutBleWithTimeout = new ICallbackCommonPutBleWithTimeout();
    private final ICallbackCommonPut4gWithTimeout iCallbackCommonPut4gWithTimeout = new ICallbackCommonPut4gWithTimeout();
    private final ICallback iCallbackCallerSwitchPutBle = new ICallback() {
        @Override
        public void onSuccess(int i, String s, String s1) {
            String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] callerSwitch put iCallback received rsp onSuccess.(" + info + ")");
        }
        @Override
        public void onFailure(int i, String s, String s1) {
            String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] callerSwitch put iCallback received rsp onFailure.(" + info + ")");
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   showLimitHwShortToast(getResStr(R.string.operate_fail_try_later));
               }
           });
        }
    };
    private void chkForCallerSwitch(boolean isChecked) {
        if(!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "try switch callerSwitch while device not bind yet.");
            String tip = getResStr(R.string.tip_smart_home_not_bind);
            showLimitHwShortToast(tip);
            return;
        }
        if(!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "try switch callerSwitch while ble offline.");
            String tip = getResStr(R.string.tip_ble_offline_try_later);
            showLimitHwShortToast(tip);
            return;
        }
        LogUtil.writeLog(TAG, "user click for switch callerSwitch to " + (!isChecked ? "close" : "open"));
        reqSendCommonPutCmdByBle("on", isChecked ? 1 : 0, "callerIDswitch", iCallbackCallerSwitchPutBle);
    }
    private BleCallerSwitchDialog bleCallerSwitchDialog = null;
    /**
     * Any dialog already open is dismissed first, so repeated caller-switch attempts never stack
     * dialogs.
     */
    private void showBleCallerSwitchDialog() {
        if(null != bleCallerSwitchDialog) {
            bleCallerSwitchDialog.dismiss();
            bleCallerSwitchDialog = null;
        }
        bleCallerSwitchDialog = new BleCallerSwitchDialog(this);
        bleCallerSwitchDialog.setListener(bleCallerSwitchLsn);
        bleCallerSwitchDialog.show();
    }
    private final BleCallerSwitchDialog.Listener bleCallerSwitchLsn = new BleCallerSwitchDialog.Listener() {
        @Override
        public void confirm() {
            try {
                // The on command is sent before leaving for the system Bluetooth page, and goes
                // through the same throttle. If opening that page throws, the exception is logged,
                // and the command has already been sent.
                reqSendCommonPutCmd("on", 1, "callerIDswitch");
                SystemUtil.goBluetoothSettingByClassName(CarSettingActivity.this);
            }catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when try jump systemBluetoothPage.(" + e.toString() + ")");
            }
        }
        @Override
        public void cancel() {

        }
    };
    //6.send req and init by ble or 4g
    private void sendReqForInitSettingData() {
        // Reads all eight settings over one transport, BLE first. BLE replies only reach the
        // logging callback, while each 4G reply is parsed by parse4gCarStateDataResponse, which
        // updates CarSettingData and posts CAR_SETTING_EVENT.
        if(HostRemoteControlManager.getInstance().isBind()) {  //check is bind
            if(ConstData.get().getLocalState().isOnLineBle()) {  //check device state, ble into and 4g into
                LogUtil.writeLog(TAG, "device ble online now try init setting data by ble.");
                reqSendCommonGetCmdByBle("autolockGear", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("securityLock", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("pushCarSwitch", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("lockSwitch", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("callerIDswitch", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("cruiseSwitch", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("unitsSetup", iCallbackCommonGetBle);
                reqSendCommonGetCmdByBle("screenBacklightGear", iCallbackCommonGetBle);
            }else if(ConstData.get().getLocalState().isNetAvailable()) {  //4g control
                LogUtil.writeLog(TAG, "device ble offline try init setting data by 4G.");
                reqSendCertainGetCmdBy4G("autolockGear");
                reqSendCertainGetCmdBy4G("securityLock");
                reqSendCertainGetCmdBy4G("pushCarSwitch");
                reqSendCertainGetCmdBy4G("lockSwitch");
                reqSendCertainGetCmdBy4G("callerIDswitch");
                reqSendCertainGetCmdBy4G("cruiseSwitch");
                reqSendCertainGetCmdBy4G("unitsSetup");
                reqSendCertainGetCmdBy4G("screenBacklightGear");
            }else {
                LogUtil.writeLog(TAG, "try init setting data by ble while device ble offline.");
            }
        }else {
            LogUtil.writeLog(TAG, "try init setting data by ble while SmartHome disconnected.");
        }
    }
    /**
     * Builds a getBleDeviceProperty call whose "data" is a nested JSON object holding only the
     * service id under "sid". It checks BLE again because it can be called apart from the
     * bound/online check in the caller.
     */
    private void reqSendCommonGetCmdByBle(String srvId, final ICallback callback) {
        if(!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "call getBleDeviceProperty while ble offline.(serviceId=" + srvId + ")");
            return;
        }
        try {
            JSONObject jsonReqNet = new JSONObject();
            //"functionName"
            jsonReqNet.put("functionName", "getBleDeviceProperty");
            //"accessId" "deviceId" "bleMac"
            jsonReqNet.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReqNet.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReqNet.put("bleMac", ConstData.get().getDevice().getMac());
            //"data"
            JSONObject json = new JSONObject();
            json.put("sid", srvId);
            jsonReqNet.put("data", json);
            //call function
            LogUtil.writeLog(TAG, "try call getBleDeviceProperty.(req=" + jsonReqNet.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReqNet.toString(), callback);
        } catch (JSONException e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /**
     * Builds a modifyBleDeviceProperty call. An empty or null service id is rejected before any
     * JSON is built.
     */
    private void reqSendCommonPutCmdByBle(String ltKey, int ltVal, String srvId, final ICallback callback) {
        LogUtil.writeLog(TAG, "try send common put cmd by ble.(serviceId=" + srvId + ")");
        if(null == srvId || srvId.isEmpty()) {
            LogUtil.writeLog(TAG, "send common put cmd by ble failed for params error.");
            return;
        }
        try {
            JSONObject jsonReqNet = new JSONObject();
            //"functionName"
            jsonReqNet.put("functionName", "modifyBleDeviceProperty");
            //"accessId" "deviceId" "bleMac"
            jsonReqNet.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReqNet.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReqNet.put("bleMac", ConstData.get().getDevice().getMac());
            //"data"
            JSONObject json = new JSONObject();
            // Unlike the BLE read, "data" here is a string: serialized JSON holding the value
            // object and the service id. Example: ("on", 1, "cruiseSwitch") gives data as the text
            // of {data:{on:1}, serviceId:cruiseSwitch}.
            json.put(ltKey, ltVal);
            JSONObject json1 = new JSONObject();
            json1.put("data", json);
            json1.put("serviceId", srvId);
            jsonReqNet.put("data", json1.toString());
            //call function
            LogUtil.writeLog(TAG, "[BLE] send common put cmd.(req=" + jsonReqNet.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReqNet.toString(), callback);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /**
     * Builds a sendCommand call with the service id at top level and "payload" as a nested JSON
     * object. Example: ("gear", 2, "autolockGear") gives serviceId autolockGear and payload
     * {gear:2}.
     */
    private void reqSendCommonPutCmdBy4G(String ltKey, int ltVal, String svrId, final ICallback callback) {
        LogUtil.writeLog(TAG, "try send common put cmd by 4G.(serviceId=" + svrId + ")");
        if(null == svrId || svrId.isEmpty()) {
            LogUtil.writeLog(TAG, "send common put cmd by 4G failed for params error.");
            return;
        }
        try {
            JSONObject jsonReqNet = new JSONObject();
            //"functionName"
            jsonReqNet.put("functionName", "sendCommand");
            //"accessId" "deviceId" "serviceId"
            jsonReqNet.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReqNet.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReqNet.put("serviceId", svrId);
            //"payload"
            JSONObject json = new JSONObject();
            json.put(ltKey, ltVal);
            jsonReqNet.put("payload", json);
            //call function
            LogUtil.writeLog(TAG, "[4G] send common put cmd.(req=" + jsonReqNet.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReqNet.toString(), callback);
        }catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /**
     * Each read gets its own callback that captures srvId, which is the only way the reply parser
     * knows which setting the reply belongs to, since the reply is handed on without a service id.
     */
    private void reqSendCertainGetCmdBy4G(final String srvId) {
        if(null == srvId || srvId.isEmpty()) {
            LogUtil.writeLog(TAG, "send certain get cmd by 4G failed for params error.");
            return;
        }
        try {
            JSONObject jsonReqNet = new JSONObject();
            //"functionName"
            jsonReqNet.put("functionName", "sendReadProfileCommand");
            //"accessId" "deviceId" "serviceId"
            jsonReqNet.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReqNet.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReqNet.put("serviceId", srvId);
            //call function
            LogUtil.writeLog(TAG, "[4G] send certain get cmd.(req=" + jsonReqNet.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReqNet.toString(), new ICallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                    LogUtil.writeLog(TAG, "[4G] certain " + srvId + " iCallback received rsp onSuccess.(" + info + ")");
                    // The third callback argument is treated as the reply body holding the
                    // setting's value.
                    parse4gCarStateDataResponse(srvId, s1);
                }

                @Override
                public void onFailure(int i, String s, String s1) {
                    String info = "errCode=" + i + ",errMsg=" + s + ",response=" + s1;
                    LogUtil.writeLog(TAG, "[4G] certain " + srvId + " iCallback received rsp onFailure.(" + info + ")");
                }
            });
        }catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /**
     * Reply keys depend on the service: "gear" for autolockGear, unitsSetup and
     * screenBacklightGear, "securityLock" for securityLock, and "on" for the switches.
     */
    private void parse4gCarStateDataResponse(String srvId, String rsp) {
        LogUtil.writeLog(TAG, "start parsing 4G response pack.(" + rsp + ")");
        // A null or empty body leaves the stored value as it was and posts no event.
        if(null == rsp || rsp.isEmpty()) {
            LogUtil.writeLog(TAG, "4G response pack is empty.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rsp);
            // A missing or non-integer key makes getInt throw; the catch below logs it, and that
            // setting keeps its old value with no redraw. For switches, any nonzero value counts
            // as on; for example {"on":2} stores true.
            switch (srvId) {
                case "autolockGear": {
                    int autolockGear = jsonObject.getInt("gear");
                    ConstData.get().getCarSettingData().setAutoLockGear(autolockGear);
                    // Posting after each store makes every subscriber, including this activity
                    // while started, redraw from CarSettingData through
                    // MSG_REFRESH_BLE_4G_ITEM_UI.
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "securityLock": {
                    int lockVal = jsonObject.getInt("securityLock");
                    ConstData.get().getCarSettingData().setSecurityLock(lockVal != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "pushCarSwitch": {
                    int pushVal = jsonObject.getInt("on");
                    ConstData.get().getCarSettingData().setPushCarSwitch(pushVal != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "lockSwitch": {
                    int lockVal = jsonObject.getInt("on");
                    ConstData.get().getCarSettingData().setLockSwitch(lockVal != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "callerIDswitch": {
                    int callerVal = jsonObject.getInt("on");
                    ConstData.get().getCarSettingData().setCallerIdSwitch(callerVal != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "cruiseSwitch": {
                    int cruiseVal = jsonObject.getInt("on");
                    ConstData.get().getCarSettingData().setCruiseSwitch(cruiseVal != 0);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "unitsSetup": {
                    int unitVal = jsonObject.getInt("gear");
                    ConstData.get().getCarSettingData().setUnitSetup(unitVal);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                case "screenBacklightGear": {
                    int scrVal = jsonObject.getInt("gear");
                    ConstData.get().getCarSettingData().setScreenBacklightGear(scrVal);
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                }
                default:
                    LogUtil.writeLog(TAG, "[4G] certain cmd received unknown rsp.(" + rsp + ")");
                    break;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
    /**
     * A single event instance with no data, reused for every post; subscribers reread
     * CarSettingData instead of reading fields from the event.
     */
    private final CarSettingEvent CAR_SETTING_EVENT = new CarSettingEvent();
}
