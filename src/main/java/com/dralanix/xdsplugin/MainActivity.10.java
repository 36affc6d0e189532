package com.dralanix.xdsplugin;

import android.content.Intent;
import android.os.Handler;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.RideIndoorHintAct;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiHealthUtil;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.dialog.FirmwareUpdateTipDialog;
import com.dralanix.xdsplugin.dialog.RideSportsDialog;
import com.dralanix.xdsplugin.event.CarSettingEvent;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin main screen: routes the ride choice to HealthKit or the indoor screen depending on
 * installed apps and SmartHome binding, loads cached car state over HiLink, and shows the firmware
 * update tip.
 */
public class MainActivity extends BaseActivity {

    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private FirmwareUpdateTipDialog firmwareUpdateTipDialog;

    private final CarSettingEvent CAR_SETTING_EVENT = new CarSettingEvent();
    final Handler handler;

    private final ICallback iCallbackCommonPutBle;
    private final ICallback deviceFirmwareUpdateICallback;

    private final FirmwareUpdateTipDialog.Listener fwUpdateTipListener;


    private void sendRealTimeHeartRateToDeviceByBle(int realTimeHeartRate) {
        // Offline values are dropped, not queued, so the device only ever receives readings taken
        // while BLE is connected.
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "try send realTimeHeartRate to device while ble offline.[★]");
            return;
        }

        LogUtil.writeLog(TAG, "try send realTimeHeartRate to device.(" + realTimeHeartRate + ")");

        reqSendCommonPutCmdByBle("heartRate", realTimeHeartRate, "heartRate", iCallbackCommonPutBle);
    }

    private void rideOutdoorChkPermissionForJump() {
        LogUtil.writeLog(TAG, "outdoorRide jump healthKit and check request heart-rate permission.");
        // Outdoor uses request code 2000 and indoor 2001; keep them distinct.
        HiHealthUtil.signInHealthKitPermissionPage(TAG, this, 2000);
    }

    private void rideIndoorChkPermissionForJump() {
        LogUtil.writeLog(TAG, "indoorRide jump indoorRun and check relied apk and request heart-rate permission.");
        boolean installedHWid = AppInfoUtils.checkAppInstalled(this, "com.huawei.hwid");
        if (installedHWid) {
            LogUtil.writeLog(TAG, "jump indoorRide and check request heart-rate permission.");
            HiHealthUtil.signInHealthKitPermissionPage(TAG, this, 2001);
        } else {
            LogUtil.writeLog(TAG, "jump indoorRide while no HmsCore so ignore get heart-rate.[★]");

            String tip = getResStr(R.string.tip_hms_core_not_install);
            showInstallTipDialog(tip, () -> {
                startActivity(new Intent(MainActivity.this, RideIndoorHintAct.class));
            });
        }
    }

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
                            // Unbound, the outdoor ride goes straight to HealthKit without the
                            // sign-in and heart-rate permission step.
                            LogUtil.writeLog(TAG, "jump to HealthKit without binding SmartHome.[☆]");
                            HiHealthUtil.jumpHealthKitWithoutSign(MainActivity.this);
                        }
                    } else if (!installedHWid && !installedHK) {
                        LogUtil.writeLog(TAG, "checked neither HealthKit nor HmsCore installed.[★]");

                        String msg = getResStr(R.string.tip_download_health_kit_and_hms_core);
                        showInstallTipDialog(msg, null);
                    } else {
                        if (!installedHK) {
                            // The download dialog is offered only when the app market is present;
                            // otherwise a plain text tip is shown instead.
                            boolean installedAppMarket = AppInfoUtils.checkAppInstalled(MainActivity.this, "com.huawei.appmarket");
                            LogUtil.writeLog(TAG, "checked HealthKit not installed and try download from HuaWei appMarket.");
                            if (installedAppMarket) {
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

                    // Unbound, the indoor ride opens directly and does not check for HMS Core at
                    // all.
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
     * Failures of the call itself are only logged; no state is changed on onFailure.
     */
    private void reqLoadCachedCarStateDataFromHiLinkBy4G() {
        LogUtil.writeLog(TAG, "[4G-HiLink] try load cached 4gCarStateData from hiLink.");

        try {
            JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("functionName", "getHiLinkDeviceEntity");
            reqJsonObj.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqJsonObj.put("accessId", ConstData.get().getDevice().getAccessId());
            // Asks for the copy held in the cloud rather than a live device read.
            reqJsonObj.put("isFromCloud", true);

            LogUtil.writeLog(TAG, "[4G-HiLink] try request carStateData from 4G by hiLink.(req=" + reqJsonObj.toString() + ")");

            HostRemoteControlManager.getInstance().call(reqJsonObj.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String tip = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "[4G-HiLink] call getHiLinkDeviceEntity() onSuccess.(" + tip + ")");

                    // Parsing runs inside this callback; screens are refreshed only through
                    // handler messages and EventBus posts.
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
            JSONObject servicesObj = new JSONObject(response);
            JSONArray jsonArray = servicesObj.getJSONArray("services");
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                try {
                    // A non-object element throws ClassCastException here, which the per-entry
                    // catch logs before moving on to the next index.
                    JSONObject serice = (JSONObject) jsonArray.get(i);
                    // Entries without "data" are skipped silently, not logged.
                    if (!serice.has("data")) {
                        continue;
                    }

                    // The "data" field holds JSON text rather than a nested object, so it is
                    // fetched as a string and parsed a second time.
                    JSONObject dataObj = new JSONObject(serice.getString("data"));
                    String sid = serice.getString("sid");
                    // getString throws when "sid" is absent, so the entry is skipped; an unknown
                    // sid reaches default and is ignored.
                    switch (sid) {
                        case "powerSwitch"://电源开关
                            // Only exactly 1 counts as on here, whereas the other switches treat
                            // any non-zero value as on; a value of 2 therefore sets powerSwitch to
                            // false.
                            ConstData.get().getCarStateData().setPowerSwitch(dataObj.getInt("on") == 1);
                            handler.sendEmptyMessage(4003);// 更新界面状态
                            break;
                        case "lockSwitch"://落锁
                            // Unlike the other switches, a missing "on" here falls back to -1
                            // instead of throwing, and -1 != 0, so an entry with no "on" calls
                            // setLockSwitch(true).
                            int lockSwitch = dataObj.optInt("on", -1);
                            ConstData.get().getCarSettingData().setLockSwitch(lockSwitch != 0);
                            // The same event instance is posted for every settings entry and
                            // carries no per-service data; the values themselves live in
                            // CarSettingData.
                            EventBus.getDefault().post(CAR_SETTING_EVENT); // 消息传递到界面更新
                            break;
                        case "SOC"://电池剩余电量
                            int batteryLevel = dataObj.getInt("batteryLevel");
                            ConstData.get().getCarStateData().setSOC(batteryLevel);
                            // SOC and chargingStatus both send 4002.
                            handler.sendEmptyMessage(4002);
                            break;
                        case "chargingStatus"://充电状态
                            iVal = dataObj.getInt("chargingStatus");
                            ConstData.get().getCarStateData().setChargingStatus(iVal);
                            handler.sendEmptyMessage(4002);
                            break;
                        case "mileage":// 续航里程
                            long continuableMileage = dataObj.getLong("continuableMileage");
                            ConstData.get().getCarStateData().setContinuableMileage(continuableMileage);
                            // continuableMileage is already stored before odometer is read, so a
                            // missing odometer keeps the new range, skips 4005 and drops to the
                            // per-entry catch.
                            long odometerVal = dataObj.getLong("odometer");
                            ConstData.get().getCarStateData().setOdometer(odometerVal);
                            handler.sendEmptyMessage(4005);
                            break;
                        case "cyclingGear": //挡位
                            iVal = dataObj.getInt("gear");
                            ConstData.get().getCarStateData().setCyclingGear(iVal);
                            handler.sendEmptyMessage(4004); // 更新界面状态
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
                            // missing neither value changes and 1001 is not sent.
                            int gpsSignal = dataObj.getInt("GPSNetInfo");
                            int fourGSignal = dataObj.getInt("cellularNetInfo");
                            ConstData.get().getCarStateData().setSignalGps(gpsSignal);
                            ConstData.get().getCarStateData().setSignal4g(fourGSignal);
                            handler.sendEmptyMessage(1001);
                            break;
                        case "cyclingMode":// 骑行模式
                            iVal = dataObj.getInt("cyclingMode");
                            ConstData.get().getCarStateData().setCyclingMode(iVal);
                            handler.sendEmptyMessage(4001); // 更新界面状态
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
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, "[4G-HiLink] exception in parsing 4gCachedCarStateData.(" + ex.toString() + ")[★]");
                }
            }

            // This runs only after every service entry has been applied, so a missing devInfo or
            // hwv leaves the car state updated but the hardware version unchanged; a missing
            // "services" array skips both.
            str = servicesObj.getJSONObject("devInfo").getString("hwv");
            ConstData.get().getDevice().setHardwareVersion(str);

        } catch (Exception e) {
            LogUtil.writeLog(TAG, "[4G-HiLink] exception in parsing 4gCachedCarStateData.(" + e.toString() + ")[★]");
        }
    }


    private void showFirmwareUpdateTipDialog() {
        try {
            // The dialog is built on the UI thread, so this may be called from any thread.
            runOnUiThread(() -> {
                try {
                    // Any existing dialog is dismissed and released before a new one is created,
                    // so the field holds at most one dialog.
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

    private void chkForShowFirmwareUpdateInfo() {
        try {
            LogUtil.writeLog(TAG, "try check for show firmware update info.");

            if (HostRemoteControlManager.getInstance().isBind()) {
                // Shared-role devices never reach the firmware query.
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
