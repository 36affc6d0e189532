package com.dralanix.xdsplugin;
import android.os.Handler;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.event.CarCheckEvent;
import com.dralanix.xdsplugin.event.CarSettingEvent;
import com.dralanix.xdsplugin.event.RideIndoorEvent;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 插件主机器界面
 */
public class MainActivity extends BaseActivity {
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    /**
     * Message 4000 is both queued immediately and queued with a 1500 ms delay. The delayed form is
     * guarded by hasMessages so it is not stacked.
     */
    final Handler handler;
    /**
     * These events are created once and reposted. They carry no payload of their own.
     */
    private final CarSettingEvent CAR_SETTING_EVENT = new CarSettingEvent();
    private final RideIndoorEvent RIDE_INDOOR_EVENT = new RideIndoorEvent();
    private boolean is4gProfileListenerAdded;
    /**
     * This is a wall-clock start time in milliseconds. It is compared against
     * System.currentTimeMillis() to mute BLE state events for 6000 ms.
     */
    private long manualConnBleWaitingStart;
    private final ICallback iCallbackPutBle_powerSwitch;
    private final ICallback iCallbackPut4G_powerSwitch;
    private final ICallback iCallbackCommonPutBle;
    /*查询指令集*/
    private final String[] mainPage4gReqItems;

    /**
     * Sub-page services are subscribed for device uploads but are never polled by
     * reqSendOneByOneGetCmdBy4G.
     */
    private final String[] subPage4gReqItems;

    /**
     * 用于主页面的信息请求
     *
     * @param byBle 通过蓝牙或网络，蓝牙true网络false
     */
    private void getCarDataForMainPageByBleOr4G(boolean byBle) {
        // Over BLE, a single "statusOder" command with value 1 requests the whole state. Over 4G,
        // one read is sent per main-page service, and each read is parsed separately.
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
        // Only main-page services are polled here. Sub-page services receive data only through the
        // listeners added in chkAll4gAddDeviceProfileListener.
        for (String srvId : this.mainPage4gReqItems) {// 主页面
            reqSendCertainGetCmdBy4G(srvId);
        }
    }

    /*监听设备数据*/
    private void chkAll4gAddDeviceProfileListener() {
        // The flag is set before subscribing, so a second call is a no-op even if some
        // subscriptions failed. Nothing in this class clears it.
        if (this.is4gProfileListenerAdded) {// 添加过了直接返回
            return;
        }
        this.is4gProfileListenerAdded = true;
        LogUtil.writeLog(TAG, "start add all 4g profile listener.");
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
        // Null or empty entries in the request arrays are skipped silently rather than sent.
        if (srvId == null || srvId.isEmpty()) {
            return;
        }
        // Any exception while building the request or calling the host is only logged. In that
        // case neither onSuccess nor onFailure runs for this service.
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
                    // The response is parsed before errCode is checked, so a success callback with
                    // a non-zero errCode still updates state. Only errCode 0 marks the device as
                    // online over 4G.
                    parse4gCarStateDataResponse(srvId, response);
                    if (errCode == 0) {
                        //收到网络数据
                        ConstData.get().getDevice().setOnline4g(true);
                        // Message 4000 is queued at most once per 1500 ms window. A burst of
                        // responses, for example one per main-page service, collapses into a
                        // single delayed message.
                        if (!handler.hasMessages(4000)) {
                            handler.sendEmptyMessageDelayed(4000, 1500);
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
        // Errors here are only logged. The caller's loop continues with the next service ID.
        try {
            JSONObject object = new JSONObject();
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
                        if (!handler.hasMessages(4000)) {
                            handler.sendEmptyMessageDelayed(4000, 1500);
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
        // BLE takes priority whenever it is marked online. 4G is tried only when BLE is offline
        // and the network is available.
        if (ConstData.get().getLocalState().isOnLineBle()) {// 设备蓝牙在线状态直接使用蓝牙
            LogUtil.writeLog(TAG, "device ble online try set powerSwitch by ble.(value=" + value + ")");
            // 服务ID为"powerSwitch"，CMD为"on"
            reqSendCommonPutCmdByBle("on", value ? 1 : 0, "powerSwitch", iCallbackPutBle_powerSwitch);
        } else if (ConstData.get().getLocalState().isNetAvailable()) {// 蓝牙没连接而且网络可用
            LogUtil.writeLog(TAG, "device ble offline try set powerSwitch by 4G.");
            // 服务ID为"powerSwitch"，CMD为"on"
            reqSendCommonPutCmdBy4G("on", value ? 1 : 0, "powerSwitch", iCallbackPut4G_powerSwitch);
        } else {
            // When neither transport is available, no command is sent. The user-request limit is
            // reset instead.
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
        // A null or empty response skips parsing and also skips scheduling message 4000.
        if (rsp == null || rsp.isEmpty()) {
            LogUtil.writeLog(TAG, "4G response pack is empty.[★]");
            return;
        }
        try {
            JSONObject object = new JSONObject(rsp);
            // The branch is chosen by the srvId the request was made with, not by anything in the
            // response. The JSON keys read in each case must match what that service returns.
            switch (srvId) {
                case "chargingStatus":// 电量界面
                    ConstData.get().getCarStateData().setChargingStatus(object.getInt("chargingStatus"));
                    handler.sendEmptyMessage(4002);
                    break;
                case "SOC":// 电量界面
                    ConstData.get().getCarStateData().setSOC(object.getInt("batteryLevel"));
                    handler.sendEmptyMessage(4002);
                    break;
                case "powerSwitch":
                    // Power counts as on only when "on" is exactly 1. The settings switches below
                    // treat any non-zero value as on.
                    ConstData.get().getCarStateData().setPowerSwitch(object.getInt("on") == 1);
                    handler.sendEmptyMessage(4003);
                    break;
                case "cyclingMode":// 模式界面
                    ConstData.get().getCarStateData().setCyclingMode(object.getInt("cyclingMode"));
                    ConstData.get().getCarStateData().setCyclingModeUpdateTime(System.currentTimeMillis());
                    handler.sendEmptyMessage(4001);
                    break;
                case "mileage":// 里程
                    ConstData.get().getCarStateData().setContinuableMileage(object.getLong("continuableMileage"));
                    ConstData.get().getCarStateData().setOdometer(object.getLong("odometer"));
                    handler.sendEmptyMessage(4005);
                    break;
                case "cyclingGear":// 档位
                    int currentGear = object.getInt("gear");
                    ConstData.get().getCarStateData().setCyclingGear(currentGear);
                    handler.sendEmptyMessage(4004);
                    break;
                case "signalIntensity"://信号
                    int gps = object.getInt("GPSNetInfo");
                    int gprs = object.getInt("cellularNetInfo");
                    ConstData.get().getCarStateData().setSignalGps(gps);
                    ConstData.get().getCarStateData().setSignal4g(gprs);
                    handler.sendEmptyMessage(1001);
                    break;
                case "inspection":// 我的车+：车检
                    String inspection = object.getString("inspection");
                    EventBus.getDefault().post(new CarCheckEvent(inspection));
                    break;
                case "autolockGear":// 我的车+
                    // autolockGear, like unitsSetup and screenBacklightGear, reads its value from
                    // the "gear" key.
                    ConstData.get().getCarSettingData().setAutoLockGear(object.getInt("gear"));
                    // The same CAR_SETTING_EVENT instance is posted every time. Subscribers must
                    // read the values from ConstData's car setting data, not from the event.
                    EventBus.getDefault().post(CAR_SETTING_EVENT);
                    break;
                case "securityLock":// 我的车+  安全锁 状态变化--》发送事件
                    int securityLock = object.getInt("securityLock");
                    // Any non-zero securityLock value is stored as locked.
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
                    // Code 0x01 leaves the current tips untouched. Any other code clears all tips
                    // before adding one, so at most one fault tip comes from each report.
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
            // key makes getInt/getLong/getString throw, which jumps to the catch, so no 4000 is
            // scheduled for that response.
            if (!handler.hasMessages(4000)) {
                handler.sendEmptyMessageDelayed(4000, 1500);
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
            // A missing "type" key throws and is caught below. An unrecognised type is ignored
            // without logging.
            String type = obj.getString("type");
            if ("ConnectionStateChange".equals(type)) {// 蓝牙连接状态变化
                long nCurTime = System.currentTimeMillis();
                // Connection-state events that arrive within 6000 ms of manualConnBleWaitingStart
                // are dropped. While the field is still 0, any real clock time is far past the
                // window, so no event is ignored.
                if (nCurTime - this.manualConnBleWaitingStart < 6000L) {
                    LogUtil.writeLog(TAG, "bleSubscribeEvent state changed during connectBle waiting period so ignored.[\u25b3]");
                } else {
                    int nCurState = obj.getInt("newStatus");
                    int nPreState = obj.getInt("oldStatus");
                    // Any transition other than newStatus 2 from oldStatus 0 is handled as a
                    // disconnect, including transitions that are neither of those two values.
                    if (!(nCurState == 2 && nPreState == 0)) {// 蓝牙连接状态变为断开
                        LogUtil.writeLog(TAG, "bleSubscribeEvent state changed disconnect.(" + nCurState + "," + nPreState + ")[★]");
                        // The local BLE flag is cleared before messages 1000 and 4000 are queued.
                        // Their handling therefore sees BLE as offline.
                        ConstData.get().getLocalState().setOnLineBle(false);// 标记本地变量蓝牙连接状态
                        handler.sendEmptyMessage(1000);
                        handler.sendEmptyMessage(4000);
                        reqSwitchBleConnectState(false, null);
                        LogUtil.writeLog(TAG, "call disconnectBle for fix connect error.(bleSubscribeEvent noticed)");
                        checkForTryPossibleFixBleInitConnError("bleSubscribeEvent noticed disconnect");
                    }
                }
            } else if ("CharacteristicChanged".equals(type)) {// 特征值变化事件
                String content = obj.getString("content");
                // An empty content string returns early. A missing "content" key throws instead
                // and is logged by the catch.
                if (content.isEmpty()) {
                    LogUtil.writeLog(TAG, "characteristicChanged content invalid in parsing.[★]");
                    return;
                }
                JSONObject contentObj = new JSONObject(content);
                String sid = contentObj.getString("sid");
                JSONObject data = contentObj.getJSONObject("data");
                // Unlike the 4G parser, the service ID here comes from the message itself ("sid"),
                // and the values are read from its nested "data" object.
                switch (sid) {
                    case "chargingStatus"://
                        ConstData.get().getCarStateData().setChargingStatus(data.getInt("chargingStatus"));
                        handler.sendEmptyMessage(4002);
                        break;
                    case "SOC":
                        ConstData.get().getCarStateData().setSOC(data.getInt("batteryLevel"));
                        handler.sendEmptyMessage(4002);
                        break;
                    case "powerSwitch":
                        int powerOn = data.getInt("on");
                        ConstData.get().getCarStateData().setPowerSwitch(powerOn == 1);
                        handler.sendEmptyMessage(4003);
                        break;
                    case "cyclingMode":
                        ConstData.get().getCarStateData().setCyclingMode((data.getInt("cyclingMode")));
                        ConstData.get().getCarStateData().setCyclingModeUpdateTime(System.currentTimeMillis());
                        handler.sendEmptyMessage(4001);
                        break;
                    case "mileage":
                        ConstData.get().getCarStateData().setContinuableMileage(data.getLong("continuableMileage"));
                        ConstData.get().getCarStateData().setOdometer(data.getLong("odometer"));
                        handler.sendEmptyMessage(4005);
                        break;
                    case "cyclingGear"://档位
                        int currentGear = data.getInt("gear");
                        ConstData.get().getCarStateData().setCyclingGear(currentGear);
                        handler.sendEmptyMessage(4004);
                        break;
                    case "signalIntensity"://蓝牙监听信号
                        int gps = data.getInt("GPSNetInfo");
                        int gprs=data.getInt("cellularNetInfo");
                        ConstData.get().getCarStateData().setSignalGps(gps);
                        ConstData.get().getCarStateData().setSignal4g(gprs);
                        handler.sendEmptyMessage(1001);
                        break;
                    case "autolockGear":
                        int autoLgear = data.getInt("gear");
                        ConstData.get().getCarSettingData().setAutoLockGear(autoLgear);
                        EventBus.getDefault().post(CAR_SETTING_EVENT);
                        break;
                    case "securityLock":
                        int securityLock1 = data.getInt("securityLock");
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
                        // Only ridingSwitch posts RIDE_INDOOR_EVENT. The other riding cases below
                        // update the ride data without notifying subscribers.
                        ConstData.get().getRideIndoorData().setRidingSwitch(action);
                        EventBus.getDefault().post(RIDE_INDOOR_EVENT);
                        break;
                    case "ridingExtra":
                        JSONObject extra = data.getJSONObject("extra");
                        ConstData.get().getRideIndoorData().setUuid(extra.getString("uuid"));
                        ConstData.get().getRideIndoorData().setDuration(extra.getLong("duration"));
                        ConstData.get().getRideIndoorData().setExit(extra.getLong("exit"));
                        break;
                    case "electrogenesis":
                        int electrogenesis = data.getInt("electrogenesis");
                        ConstData.get().getRideIndoorData().setElectrogenesis(electrogenesis);
                        break;
                    case "CurrentMileage":// 当前里程数
                        // CurrentMileage is read as a double, unlike the long mileage values in
                        // the "mileage" case.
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
                        int operate = data.getInt("operate");
                        int state = data.getInt("state");
                        String getMac = data.getString("mac");
                        // The bre/br state is stamped with the phone's receive time, not with a
                        // time taken from the device.
                        long System001BrTime = System.currentTimeMillis();
                        ConstData.get().getCarStateData().getBrStateInfo().update(operate, state, getMac, System001BrTime);
                        break;
                    default: {
                        // Unknown sids are logged together with their data and otherwise ignored.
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
}
