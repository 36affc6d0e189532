package com.dralanix.xdsplugin;

import android.content.Intent;
import android.os.Handler;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.CachedState;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.Device;
import com.dralanix.xdsplugin.base.XdsCloudData;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.DeviceRegisterRspBean;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.RideSportSearchRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMapPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsNetworkStatusRspBean;
import com.dralanix.xdsplugin.data.xds.XdsPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsSiteShareRspBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenRspBean;
import com.dralanix.xdsplugin.dialog.PluginPrivacyDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import java.util.Locale;

/**
 * Handles each cloud response by its path. Every branch catches its own exceptions, so a malformed
 * or wrongly typed body is only logged and never reaches the caller.
 */
public class MainActivity extends BaseActivity{

    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private boolean pluginPrivacyWaitReport;
    private PluginPrivacyDialog pluginPrivacyDialog;

    private boolean neverCacheRideSportsSearch;

    final Handler handler;

    @Override
    public void response(SuccessBean successBean) {
        if (successBean.getPathsEnum() == PathEnum.xdsGetToken) {
            try {
                handler.removeMessages(2000);
                XdsCloudData xdsCloudData = ConstData.get().getXdsCloudData();
                // This must be read before the token is overwritten below. Otherwise every
                // response would look like a refresh and message 2004 would never be sent.
                boolean firstTime = (xdsCloudData.getXdsToken() == null);
                XdsTokenRspBean xdsTokenRspBean = (XdsTokenRspBean) successBean.getDataBean();
                xdsCloudData.setXdsToken(xdsTokenRspBean.getToken());
                xdsCloudData.setXdsExpiredTime(xdsTokenRspBean.getExpiredTime());
                xdsCloudData.setLastGetTokenTime(System.currentTimeMillis());
                // Any pending 2000 was removed above, so at most one copy is queued, due 15
                // minutes (900,000 ms) after the latest successful token response.
                handler.sendEmptyMessageDelayed(2000, 15 * 60 * 1000L);

                String logStr = "expiredTime=" + xdsTokenRspBean.getExpiredTime();
                if (firstTime) {
                    LogUtil.writeLog(TAG, "first time get xdsToken success.(" + logStr + ")");
                    // Sent only when no token was held before this response.
                    handler.sendEmptyMessage(2004);
                } else {
                    LogUtil.writeLog(TAG, "refresh xdsToken success.(" + logStr + ")");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsGetToken rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsDeviceRegister) {
            try {
                // Drops any 2004 still queued from the first token response, since registration
                // has now answered.
                handler.removeMessages(2004);
                DeviceRegisterRspBean deviceRegisterRspBean = (DeviceRegisterRspBean) successBean.getDataBean();
                ConstData.get().getDevice().setNotRegister(false);
                ConstData.get().getXdsCloudData().setCarPosShareWaitReport(false);
                // Only the exact string "1" enables sharing; null or any other value disables it.
                ConstData.get().getXdsCloudData().setCarPosShareEnabled("1".equals(deviceRegisterRspBean.getLocationSwitch()));
                ConstData.get().getXdsCloudData().setUnionId(deviceRegisterRspBean.getUnionId());
                LogUtil.writeLog(TAG, "[4G-HiLink] xdsDeviceRegister ok try load cachedCarStateData.[△]");
                // Non-short-circuit OR, so both getters are always called; the device counts as
                // online if either BLE or 4G reports online.
                boolean online = ConstData.get().getLocalState().isOnLineBle() | ConstData.get().getDevice().isOnline4g();
                if (ConstData.get().getLocalState().isNetAvailable() && online) {
                    LogUtil.writeLog(TAG, "[4G-HiLink] checked device online so try init from cachedCarStateData.[△]");
                    reqLoadCachedCarStateDataFromHiLinkBy4G();
                }
                // Sent whether or not the cached car state load was started above.
                handler.sendEmptyMessage(2001);

                LogUtil.writeLog(TAG, "received xdsDeviceRegister rsp.(" +
                        deviceRegisterRspBean.toString() + ")");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsDeviceRegister rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsPluginPrivacy) {
            try {
                XdsPrivacyRspBean xdsPrivacyRspBean = (XdsPrivacyRspBean) successBean.getDataBean();
                LogUtil.writeLog(TAG, "received xdsPluginPrivacy rsp.(" + xdsPrivacyRspBean.toString() + ")");
                String privacyUrl = xdsPrivacyRspBean.getUrl();
                String logStr = "version=" + xdsPrivacyRspBean.getPrivacyVersion()
                        + ",url=" + privacyUrl;
                // A null URL returns before anything is stored, so the previously saved privacy
                // URL and agreement state stay as they were.
                if (privacyUrl == null) {
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy rsp received while params error.(" + logStr + ")[★]");
                    return;
                }

                ConstData.get().getXdsCloudData().setPluginPrivacyUrl(privacyUrl);

                // An empty URL, unlike null, means the agreement needs no dialog and is marked
                // agreed both in memory and in the per-SN cached state.
                if (privacyUrl.isEmpty()) {
                    //empty url so no show dialog
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy rsp suggest noNeedShow or reportAgreementOk.(" + logStr + ")");
                    ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
                    CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
                    if (pluginPrivacyWaitReport) {
                        // Cleared before dismissing, so an exception from dismiss cannot leave the
                        // wait flag set.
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
                        // do not queue this again. removeMessages keeps at most one 5000 pending.
                        ConstData.get().getXdsCloudData().setNpsStateChecked(true);
                        LogUtil.writeLog(TAG, "never check npsPopupShown state now trying...");
                        handler.removeMessages(5000);
                        handler.sendEmptyMessageDelayed(5000, 4500);
                    }
                    if (!ConstData.get().getXdsCloudData().isFwUpdateChecked()) {
                        ConstData.get().getXdsCloudData().setFwUpdateChecked(true);
                        LogUtil.writeLog(TAG, "never check fwUpdateTip state now trying...");
                        handler.removeMessages(6001);
                        // Runs 3 seconds after the 5000 message (7500 ms vs 4500 ms).
                        handler.sendEmptyMessageDelayed(6001, 7500);
                    }

                } else {
                    LogUtil.writeLog(TAG, "xdsPluginPrivacy url is valid so start show dialog.(" + logStr + ")");
                    ConstData.get().getXdsCloudData().setPluginPrivacyVersion(xdsPrivacyRspBean.getPrivacyVersion());
                    showPluginPrivacyDialog();
                    LogUtil.writeLog(TAG, "checked is deviceResetState so try reset local xdsSharedData.(△)");
                    // Local XDS data for this SN is reset every time a non-empty privacy URL
                    // arrives, right after the dialog is requested.
                    XdsSharedData.get().resetDeviceLocalXdsData(ConstData.get().getDevice().getSn());
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsPluginPrivacy rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsRideSportLast) {
            try {
                RideRecordRspBean rideRecordRspBean = (RideRecordRspBean) successBean.getDataBean();
                // Stored even when null, so a null body clears any previously saved last ride
                // record.
                ConstData.get().getXdsCloudData().setLastRideRecord(rideRecordRspBean);
                String sportRecordStr;
                if (rideRecordRspBean != null) {
                    sportRecordStr = rideRecordRspBean.toStringSimple();
                } else {
                    sportRecordStr = "lastSportRecord is null.";
                }
                LogUtil.writeLog(TAG, "received xdsRideSportLast rsp.(" + sportRecordStr + ")");

                handler.sendEmptyMessage(2003);

                // One-shot: the flag is cleared before sending, so 2007 goes out at most once per
                // time the flag is set.
                if (neverCacheRideSportsSearch) {
                    neverCacheRideSportsSearch = false;
                    handler.sendEmptyMessage(2007);
                    LogUtil.writeLog(TAG, "try once req cache for rideSportSchList.");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception in xdsRideSportLast rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsGaoDeMapPrivacy) {
            try {
                LogUtil.writeLog(TAG, "received xdsGaoDeMapPrivacy rsp.(" + successBean.toString() + ")");
                // Removed before parsing, so a failed cast still cancels any pending 2005.
                handler.removeMessages(2005);
                XdsMapPrivacyRspBean xdsMapPrivacyRspBean = (XdsMapPrivacyRspBean) successBean.getDataBean();
                if ("0".equals(xdsMapPrivacyRspBean.getStatus())) {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest show dialog.");
                    String gaodeMapAgreeUrl = xdsMapPrivacyRspBean.getUrl();
                    // An invalid URL returns without saving, leaving the previous map privacy URL
                    // in place.
                    if ((gaodeMapAgreeUrl == null) || gaodeMapAgreeUrl.isEmpty()) {
                        LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest show dialog while url is invalid.[★]");
                        return;
                    }
                    ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl(gaodeMapAgreeUrl);
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp provided url save ok.(url=" + gaodeMapAgreeUrl + ")");
                } else {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy rsp suggest not show dialog.");
                    String nowUrlStr = ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl();
                    // Null here means no URL was ever stored. A non-null value, even an empty one,
                    // means an earlier response was handled.
                    if (nowUrlStr == null) {
                        LogUtil.writeLog(TAG, "first time request xdsGaoDeMapPrivacy url success.");
                    } else {
                        LogUtil.writeLog(TAG, "report xdsGaoDeMapPrivacy agreement success.");
                    }
                    // An empty string rather than null marks that the map privacy state has been
                    // received, which the null check above relies on next time.
                    ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl("");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsGaoDeMapPrivacy rsp.(" + e.toString() + ")");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsSiteShare) {
            try {
                // Cleared before the cast, so the wait flag is reset even if the body fails to
                // parse.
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
                if ("1".equals(expiredStatus)) {
                    // Statuses "1" and "2" each replace all top tips with a single item (11 or
                    // 12). Only "2" also sets the card-expire flag.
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
                // Saved for every expired status, but skipped if anything above throws.
                ConstData.get().getXdsCloudData().setXds4gCardStatus(xdsNetworkStatusRspBean.getCardStatus());
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when parse xdsNetworkStatus rsp.(" + e.toString() + "[★])");
            }
        } else if (successBean.getPathsEnum() == PathEnum.xdsRideSportSearch) {
            try {
                RideSportSearchRspBean rideSportSearchRspBean = (RideSportSearchRspBean) successBean.getDataBean();
                ConstData.get().getXdsCloudData().setRideSchList(rideSportSearchRspBean.getRideRecordList());
                // Records when the list was cached, set only after the list itself is stored.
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
     * Copies the launch extras into the shared Device. Absent string extras become null,
     * autoUpdate defaults to 0 and the boolean extras default to false. If anything throws, the
     * fields set before the failure keep their new values.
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
            device.setLocale((Locale) intent.getSerializableExtra("locale"));
            device.setFirmwareVersion(intent.getStringExtra("firmwareVersion"));
            device.setHasNewVersion(intent.getBooleanExtra("hasNewVersion", false));
            String status = intent.getStringExtra("deviceStatus");
            // 4G is online only for the exact string "online"; null or any other status counts as
            // offline.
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

}
