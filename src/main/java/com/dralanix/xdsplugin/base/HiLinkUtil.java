/*
 * Collects helpers that the plugin's screens use to talk to the host app, plus constant tables
 * grouped in nested classes. It maps signal-quality and gear codes to localized labels and colors.
 * It throttles user control requests, and it sends JSON commands to the host through
 * HostRemoteControlManager. The throttle keeps its state in two static fields:
 * waitLastUserResponseOk opens a waiting period, and either resetLastUserReqLimit or a 6-second
 * timeout closes it. Both host commands first check that the host connection is bound, and the
 * host's reply arrives only through the ICallback the caller passes in.
 */
package com.dralanix.xdsplugin.base;

import android.graphics.Color;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.json.JSONObject;

public class HiLinkUtil {

    private static final String TAG = HiLinkUtil.class.getSimpleName() + "_DEBUG";

    /**
     * lastUserReqTime is the start, in epoch milliseconds, of the latest request period, with 0
     * meaning none. lastUserReqReceived is false while that request still awaits its response.
     * Both fields are static, so every screen shares one throttle.
     */
    private static long lastUserReqTime = 0L;
    private static boolean lastUserReqReceived = true;


    public static class PKG {

        public static final String PKG_APP_MARKET = "com.huawei.appmarket";
        public static final String PKG_HMS_CORE = "com.huawei.hwid";
        public static final String PKG_HEALTH_KIT = "com.huawei.health";
    }// end of class PKG


    public static class APP {

        // Log path of the host apk, relative to the sdcard root.
        public static final String LOG_DIR_IN_SDCARD = "/Android/data/com.huawei.smarthome/files/Log";

        public static final String SUB_APP_ID = "YOUR_SUB_APP_ID";
        public static final String SUB_APP_SECRET = "YOUR_SUB_APP_SECRET";

    }// end of class APP


    public static class NPS {

        public static final String MODEL = "SHEP-MC0-XS";
        public static final String SITE_CODE_CHINA = "zh-cn";
        public static final String LANG_CODE_CHINA = "zh-cn";
        public static final String COUNTRY_CODE_CHINA = "CN";
        public static final String CHANNEL_CODE_CHINA = "APP";
        public static final String NPS_ID = "32";
        /**
         * The query string takes its country and language from the constants above, so changing
         * those constants also changes this URL.
         */
        public static final String URL_PRIVACY = "https://consumer." +
                "huawei.com/minisite/cloudservice/ai-life-china/terms.htm" +
                "?country=" + COUNTRY_CODE_CHINA +
                "&language=" + LANG_CODE_CHINA +
                "&branchId=201" + "&version=20210511";

    }// end of class NPS


    /**
     * Page ids for the host's openHostView command; reqJumpToFirmwareUpgradeView sends
     * PAGE_FIRMWARE_UPGRADE as targetView.
     */
    public static class HOST_VIEW {

        public static final String PAGE_HUAWEI_MALE = "10000";
        public static final String PAGE_FIRMWARE_UPGRADE = "10001";
        public static final String PAGE_DEVICE_INFO = "10002";
        public static final String PAGE_DEVICE_NET_INFO = "10003";
        public static final String PAGE_VOICE_CONTROL = "10004";
        public static final String PAGE_OFFLINE_HELP = "10005";
        public static final String PAGE_DEVICE_CONFIG_GUIDE = "10006";
        public static final String PAGE_DEVICE_SALE = "10007";
        public static final String PAGE_AFTER_SALE = "10008";
        public static final String PAGE_DEVICE_SHARE = "10009";
        public static final String PAGE_PRODUCT_WIKIPEDIA = "10020";

    }// end of class HOST_VIEW


    /**
     * Looks up a localized label for signal levels 0 to 4, where 3 and 4 share one label. Any
     * other value leaves strDesc null, so callers must handle a null result.
     */
    public static String get4gSignalTextDesc(int signalQuality) {

        String strDesc = null;
        switch (signalQuality) {

            case 0:
                strDesc = XdsApplication.get().getResStr(R.string.signal_4g_no);
                break;

            case 1:
                strDesc = XdsApplication.get().getResStr(R.string.signal_4g_c);
                break;

            case 2:
                strDesc = XdsApplication.get().getResStr(R.string.signal_4g_b);
                break;

            case 3:
            case 4:
                strDesc = XdsApplication.get().getResStr(R.string.signal_4g_a);
                break;

        }// end of switch

        return strDesc;
    }


    /**
     * Colors the same levels in three bands: 0–1, 2 and 3–4 each get their own parsed color. Any
     * other value, negatives included, stays black, and a parse failure is logged and also returns
     * black.
     */
    public static int get4gSignalTextColor(int signalQuality) {

        int textColor = Color.BLACK;
        try {
            switch (signalQuality) {

                case 0:
                case 1:
                    textColor = Color.parseColor("#E84026");
                    break;

                case 2:
                    textColor = Color.parseColor("#F7CE00");
                    break;

                case 3:
                case 4:
                    textColor = Color.parseColor("#64BB5C");
                    break;

            }// end of switch
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return textColor;

    }


    /**
     * Reuses the signal color table. An expired card maps to level 0 and takes that band's color,
     * while a valid card maps to -1, which matches no case and so gets black.
     */
    public static int get4gCardExpiredTextColor(boolean isExpired) {

        int signalQuality = isExpired ? 0 : -1;
        return get4gSignalTextColor(signalQuality);

    }


    /**
     * Maps gear codes 0 to 7 to labels whose resource names run down and then up: 0 gives
     * cycling_gear_fit_3, 3 gives cycling_gear_no and 7 gives cycling_gear_add_3. An unknown code
     * returns the "--" placeholder.
     */
    public static String getCyclingGearTextDesc(int gear) {

        String strGear = "--";
        switch (gear) {

            case 0:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_fit_3);
                break;

            case 1:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_fit_2);
                break;

            case 2:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_fit_1);
                break;

            case 3:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_no);
                break;

            case 4:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_auto);
                break;

            case 5:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_add_1);
                break;

            case 6:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_add_2);
                break;

            case 7:
                strGear = XdsApplication.get().getResStr(R.string.cycling_gear_add_3);
                break;

        }// end of switch

        return strGear;
    }


    /**
     * Sorts the same gear codes into two labels: 0–2 give gear_indoor and 3–7 give gear_outdoor.
     * Any other code falls back to the item_ride_state string instead of a placeholder.
     */
    public static String getCyclingGearTypeDesc(int gear) {

        String strGearType;
        switch (gear) {

            case 0:
            case 1:
            case 2:
                strGearType = XdsApplication.get().getResStr(R.string.gear_indoor);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                strGearType = XdsApplication.get().getResStr(R.string.gear_outdoor);
                break;

            default:
                strGearType = XdsApplication.get().getResStr(R.string.item_ride_state);
                break;

        }// end of switch

        return strGearType;
    }


    /**
     * Gates a control request and returns true when it may be sent. If no request is pending, it
     * opens a new period after a 1500 ms spacing check. While one is pending, it refuses for 6000
     * ms from the period start and then lets the next call through with a timeout toast. For
     * example, a call at t=10000 opens a period and returns true. A call at t=11000 sees a pending
     * request with 1000 < 6000, so it shows car_in_controlling and returns false. A call at
     * t=17000 is past 6000, so it shows car_control_timeout and returns true.
     */
    public static boolean waitLastUserResponseOk(BaseActivity baseActivity) {
        try {
            if (lastUserReqReceived) {
                long curTime = System.currentTimeMillis();
                // Even with nothing pending, a new request within 1500 ms of the previous start is
                // refused. After a reset, lastUserReqTime is 0, so this check passes.
                if (curTime - lastUserReqTime < 1500) {
                    // To avoid user click too fast.
                    LogUtil.writeLog(TAG, "user req limit 03:too short interval.");
                    return false;
                }

                // check ok, begin new period.
                lastUserReqReceived = false;
                lastUserReqTime = curTime;
                LogUtil.writeLog(TAG, "user req limit 00:started." +
                        "(startTime=" + lastUserReqTime + ")");
                return true;
            }

            // Reached only while the earlier request is still unanswered.
            if (System.currentTimeMillis() - lastUserReqTime < 6000) {
                baseActivity.showLimitHwShortToast
                        (XdsApplication.get().getResStr(R.string.car_in_controlling));
                long waitPeriod = System.currentTimeMillis() - lastUserReqTime;
                LogUtil.writeLog(TAG, "user req limit 01:isWaiting rsp." +
                        "(waitTime=" + waitPeriod + ")");
                return false;
            } else {
                // waiting timed out: show toast and allow a new request.
                baseActivity.showLimitHwShortToast
                        (XdsApplication.get().getResStr(R.string.car_control_timeout));
                // The timeout path clears the pending flag but keeps the old start time. The next
                // call then passes the 1500 ms check and opens a fresh period.
                lastUserReqReceived = true;
                long waitPeriod = System.currentTimeMillis() - lastUserReqTime;
                LogUtil.writeLog(TAG, "user req limit 02:timeout checked." +
                        "(waitTime=" + waitPeriod + ")");
                return true;
            }
        } catch (Exception e) {
            // Any exception resets both fields and lets the request through rather than blocking
            // the user.
            lastUserReqReceived = true;
            lastUserReqTime = 0L;
            LogUtil.writeLog(TAG, "user req limit 04:exception occured." +
                    "(" + e.toString() + ")[★]");
            return true;
        }
    }


    /**
     * Clears both throttle fields, so the next waitLastUserResponseOk call opens a new period at
     * once. repDesc only goes into the log and may be null.
     */
    public static void resetLastUserReqLimit(String repDesc) {
        lastUserReqReceived = true;
        lastUserReqTime = 0L;
        LogUtil.writeLog(TAG, "user req limit reset." +
                "(" + (null == repDesc ? "" : (repDesc + ")")));
    }


    /**
     * Sends getDeviceFirmwareUpdateInfo for the current device, taking accessId and deviceId from
     * ConstData. It returns true only once the call has been handed to the host, and false when
     * the host is unbound or building or sending the request threw. The update data itself comes
     * back through mICallback.
     */
    public static boolean reqGetDeviceFirmwareUpdateInfo(ICallback mICallback) {
        try {
            LogUtil.writeLog(TAG, "try req send cmd for getDeviceFirmwareUpdateInfo.");
            if (!HostRemoteControlManager.getInstance().isBind()) {
                LogUtil.writeLog(TAG, "call getDeviceFirmwareUpdateInfo() failed" +
                        " for SmartHome not bind yet.[★]");
                return false;
            }

            JSONObject mReq = new JSONObject();
            mReq.put("functionName", "getDeviceFirmwareUpdateInfo");
            mReq.put("accessId", ConstData.get().getDevice().getAccessId());
            mReq.put("deviceId", ConstData.get().getDevice().getDeviceId());
            LogUtil.writeLog(TAG, "call getDeviceFirmwareUpdateInfo()" +
                    ".(req=" + mReq.toString() + ")");
            HostRemoteControlManager.getInstance().call(mReq.toString(), mICallback);
            return true;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when call getDeviceFirmwareUpdateInfo()" +
                    ".(" + e.toString() + ")[★]");
            return false;
        }
    }


    /**
     * Asks the host to open its firmware upgrade page for the current device. It returns nothing,
     * so an unbound host shows up only in the log.
     */
    public static void reqJumpToFirmwareUpgradeView(ICallback mICallback) {
        LogUtil.writeLog(TAG, "try call openHostView() jump to firmwareUpgradeView.");
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "call openHostView() failed" +
                    " for SmartHome not bind yet.[★]");
            return;
        }

        JSONObject mReq = new JSONObject();
        try {
            mReq.put("functionName", "openHostView");
            mReq.put("accessId", ConstData.get().getDevice().getAccessId());
            mReq.put("targetView", HiLinkUtil.HOST_VIEW.PAGE_FIRMWARE_UPGRADE);
            // This command carries the device id under "data" rather than "deviceId", sent
            // alongside targetView and pageIdentifier.
            mReq.put("data", ConstData.get().getDevice().getDeviceId());
            mReq.put("pageIdentifier", "deviceUpgrade");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when jump to firmwareUpgradeView" +
                    ".(" + e.toString() + ")");
        }

        LogUtil.writeLog(TAG, "call openHostView() for firmwareUpgradeView" +
                ".(req=" + mReq.toString() + ")");
        HostRemoteControlManager.getInstance().call(mReq.toString(), mICallback);
    }


}// end of class
