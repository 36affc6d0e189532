/*
 * Builds the settings screen for the current device: its name, firmware version and update
 * details, protocol links, and the rename, delete and stop-service actions. The device state is
 * read from and written to the shared object returned by ConstData.get().getDevice(). Rename,
 * delete and stop-service first go to the host app through HostRemoteControlManager.call. Only
 * after a host delete succeeds is a cloud xdsDeleteDevice request posted, and its outcome arrives
 * in response() or error(). Host callbacks may run off the UI thread, so they reach the views
 * through runOnUiThread or the handler field.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.base.CachedState;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.dialog.DelDeviceDialog;
import com.dralanix.xdsplugin.dialog.EditDeviceNameDialog;
import com.dralanix.xdsplugin.dialog.StopServiceDialog;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName() + "_DEBUG";
    private TextView setting_device_name_txt;
    private DelDeviceDialog delDeviceDialog;
    private StopServiceDialog stopServiceDialog;
    /**
     * Result codes passed to setResult by response() after the cloud deletion succeeds;
     * isTryDelDevice decides which of the two is returned.
     */
    public static final int REQUEST_CODE_SETTING = 1000;
    public static final int RESULT_CODE_DEL_DEVICE_OK = 10001;
    public static final int RESULT_CODE_STOP_SERVICE_OK = 10002;
    private TextView tv_xds_all_privacy;//协议
    private EditDeviceNameDialog editDeviceNameDialog;
    private TextView tv_fw_cur_version;
    private TextView tv_firmware_update;//立即升级
    private ViewGroup lay_fw_all_update_info_cnt;
    private TextView tv_fw_cur_version_detail;
    private TextView tv_fw_new_version;
    private TextView tv_fw_update_desc_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: initView assigns tv_xds_all_privacy before initViewForXdsPrivacyLink uses
        // it. initViewForFirmwareVersion assigns the firmware views that
        // initUpdateViewForFirmwareVersion and its callback later change.
        initView();
        initViewForFirmwareVersion();
        initViewForXdsPrivacyLink();
        initUpdateViewForFirmwareVersion();
    }

    /**
     * Sets up the title bar and the rows, whose clicks all go to onClick. It also creates both
     * confirmation dialogs once, so onClick only has to show them.
     */
    private void initView() {
        //标题
        View iv_left_back = findViewById(R.id.tlt_2_ima_left);
        iv_left_back.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tlt_2_tv_title);
        tv_title.setText(getResStr(R.string.btn_setting));
        //list
        findViewById(R.id.setting_device_name_lay).setOnClickListener(this);
        findViewById(R.id.setting_device_info_lay).setOnClickListener(this);
        findViewById(R.id.tv_setting_stop_service).setOnClickListener(this);
        ViewGroup setting_del_device_lay = findViewById(R.id.setting_del_device_lay);
        setting_del_device_lay.setOnClickListener(this);

        String deviceName = ConstData.get().getDevice().getDeviceName();
        setting_device_name_txt = findViewById(R.id.setting_device_name_txt);
        setting_device_name_txt.setText(deviceName);

        tv_xds_all_privacy = findViewById(R.id.tv_xds_all_privacy);
        //如果被邀请共享用户，则不能删除设备,不能停止服务
        if (ConstData.get().getDevice().isShareRole()) {
            LogUtil.writeLog(TAG, "check is share role so reset ui.");
            setting_del_device_lay.setVisibility(View.GONE);
            findViewById(R.id.lay_protocol_stop_area).setVisibility(View.GONE);
        }
        delDeviceDialog = new DelDeviceDialog(SettingActivity.this);
        delDeviceDialog.setListener(new DelDeviceDialog.DelDeviceListener() {
            @Override
            public void cancel() {
                delDeviceDialog.dismiss();
            }

            @Override
            public void del() {
                LogUtil.writeLog(TAG, "user click confirm for delete device.");
                reqDelDeviceOrStopSrv(true);
                // The protocol-agreed flag for this serial number is cleared as soon as the
                // request is started, whatever the host or cloud result turns out to be.
                CachedState.setXdsProtocolAgreed(ConstData.get().getDevice()
                        .getSn(), false);
            }
        });
        stopServiceDialog = new StopServiceDialog(SettingActivity.this);
        stopServiceDialog.setListener(new StopServiceDialog.StopServiceListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void stop() {
                LogUtil.writeLog(TAG, "user click confirm for stop service.");
                // The stop path sends the same host deleteDevice call as the delete path. Passing
                // false only changes which result code response() later returns.
                reqDelDeviceOrStopSrv(false);
                CachedState.setXdsProtocolAgreed(ConstData.get().getDevice()
                        .getSn(), false);
            }
        });
    }

    /**
     * Shows the full protocol sentence and turns the two link phrases inside it into blue
     * clickable spans. Each span opens H5DocumentActivity with a document URL chosen by the system
     * dark-mode state.
     */
    private void initViewForXdsPrivacyLink() {
        try {
            String fullPrivacy = getResStr(R.string.xds_all_protocol);
            // The plain text is set first, so the sentence still appears without links if the
            // phrases are not found or an exception is thrown below.
            tv_xds_all_privacy.setText(fullPrivacy);

            //设置不同颜色的文字链接
            ClickableSpan userProtocolLinkSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String noticeUrl = XdsCloudInfo.getUserProtocolDocUrlWithMode(AppInfoUtils.isSystemDarkMode(SettingActivity.this));
                    Intent intent = new Intent(SettingActivity.this, H5DocumentActivity.class);
                    intent.putExtra("tag_h5_page_url", noticeUrl);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the default link styling is skipped. This removes
                    // the underline, and the link colour comes only from the ForegroundColorSpan.
                    ds.setUnderlineText(false);//去掉下划线
                }
            };
            ClickableSpan privacyLinkSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String noticeUrl = XdsCloudInfo.getPrivacyProtocolDocUrlWithMode(AppInfoUtils.isSystemDarkMode(SettingActivity.this));
                    Intent intent = new Intent(SettingActivity.this, H5DocumentActivity.class);
                    intent.putExtra("tag_h5_page_url", noticeUrl);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//去掉下划线
                }
            };
            String linkText1 = XdsApplication.get().getResStr(R.string.link_xds_all_protocol_user);
            String linkText2 = XdsApplication.get().getResStr(R.string.link_xds_all_protocol_privacy);
            int linkColor = getColor(R.color.dn_text_blue);
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(linkColor);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(linkColor);
            // indexOf finds only the first occurrence of each phrase. For example, if linkText1
            // has 4 characters and starts at index 10, the span covers 10 to 14, with the end
            // exclusive.
            int start1 = fullPrivacy.indexOf(linkText1);
            int end1 = start1 + linkText1.length();
            int start2 = fullPrivacy.indexOf(linkText2);
            int end2 = start2 + linkText2.length();
            // Both phrases must be present. If either indexOf returns -1, no spans are applied and
            // only a log line is written.
            if (start1 >= 0 && start2 >= 0) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullPrivacy);
                spannableStringBuilder.setSpan(foregroundColorSpan1, start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(foregroundColorSpan2, start2, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(userProtocolLinkSpan, start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(privacyLinkSpan, start2, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tv_xds_all_privacy.setText(spannableStringBuilder);
                //使链接可点击
                tv_xds_all_privacy.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                LogUtil.writeLog(TAG, "cannot find linkText in target string.[★]");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Looks up the firmware views and puts them in the default state: current version shown,
     * update button and new-version panel hidden. The cached version replaces the layout text only
     * when it is non-null and non-empty.
     */
    private void initViewForFirmwareVersion() {
        tv_fw_cur_version = findViewById(R.id.tv_fw_cur_version);
        tv_firmware_update = findViewById(R.id.tv_firmware_update);
        // 新版本信息详情框
        lay_fw_all_update_info_cnt = findViewById(R.id.lay_fw_all_update_info_cnt);
        // 当前版本详情
        tv_fw_cur_version_detail = findViewById(R.id.tv_fw_cur_version_detail);
        //新版本详情
        tv_fw_new_version = findViewById(R.id.tv_fw_new_version);
        //新版本升级说明
        tv_fw_update_desc_detail = findViewById(R.id.tv_fw_update_desc_detail);
        //默认状态,显示当前固件版本,不显示新版本相关的ui
        tv_fw_cur_version.setVisibility(View.VISIBLE);
        tv_firmware_update.setVisibility(View.GONE);
        tv_firmware_update.setOnClickListener(this);
        lay_fw_all_update_info_cnt.setVisibility(View.GONE);
        //显示缓存中的固件版本
        String firmwareVersionCached = ConstData.get().getDevice().getFirmwareVersion();
        LogUtil.writeLog(TAG, "init show fw current version.(" + firmwareVersionCached + ")");
        if (firmwareVersionCached != null && !firmwareVersionCached.isEmpty()) {
            tv_fw_cur_version.setText(firmwareVersionCached);
        }
    }

    /**
     * Asks the host for firmware update info unless the user already jumped to the upgrade page
     * from here. The reply is handled later by deviceFirmwareUpdateICallback.
     */
    private void initUpdateViewForFirmwareVersion() {
        LogUtil.writeLog(TAG, "try check and update view for fwUpdateBoard.");
        if (!ConstData.get().getDevice().isFirmwareUpdateClicked()) {
            LogUtil.writeLog(TAG, "user never click jump fwUpdatePage now try check.");
            // A false return means the query could not be issued, so no callback will come and the
            // default firmware UI stays.
            if (!HiLinkUtil.reqGetDeviceFirmwareUpdateInfo(deviceFirmwareUpdateICallback)) {
                LogUtil.writeLog(TAG, "check fwUpdateInfo failed.");
            }
        } else {
            // Once the clicked flag is set, no further update checks are made from this screen.
            LogUtil.writeLog(TAG, "user has click jump fwUpdatePage so reset ui.(△)");
            //默认状态不显示任何更新信息
            tv_firmware_update.setVisibility(View.GONE);
            lay_fw_all_update_info_cnt.setVisibility(View.GONE);
            //显示当前版本
            tv_fw_cur_version.setVisibility(View.VISIBLE);
            tv_fw_cur_version.setText(ConstData.get().getDevice().getFirmwareVersion());
        }
    }

    /**
     * Routes clicks by view id. Ids that are not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            finish();
        } else if (v.getId() == R.id.setting_device_name_lay) {
            showEditDeviceNameDialog();
        } else if (v.getId() == R.id.setting_device_info_lay) {
            Intent mTmpIntent = new Intent(SettingActivity.this, DeviceInfoActivity.class);
            startActivity(mTmpIntent);
        } else if (v.getId() == R.id.setting_del_device_lay) {
            delDeviceDialog.show();
        } else if (v.getId() == R.id.tv_firmware_update) {
            // This cached new version is used only in the log line below.
            String fwNewVersionCached = ConstData.get().getDevice().getFirmwareNewVersion();//用于显示
            LogUtil.writeLog(TAG, "user click for update fw try jump.(" + fwNewVersionCached + ")");
            HiLinkUtil.reqJumpToFirmwareUpgradeView(jumpToFwUpgradeViewICallback);
            //已处于更新流程中,隐藏新版本ui回到默认状态(等待下次进入该页面就检测到新版本时再显示ui,否则一直处于默认显示当前版本)
            tv_firmware_update.setVisibility(View.GONE);
            lay_fw_all_update_info_cnt.setVisibility(View.GONE);
            //显示当前版本
            tv_fw_cur_version.setVisibility(View.VISIBLE);
            tv_fw_cur_version.setText(ConstData.get().getDevice().getFirmwareVersion());
        } else if (v.getId() == R.id.tv_setting_stop_service) {
            stopServiceDialog.show();
        }
    }

    /**
     * Any earlier dialog is dismissed and a fresh one is built with the current cached name, so
     * only one rename dialog exists at a time.
     */
    private void showEditDeviceNameDialog() {
        if (editDeviceNameDialog != null) {
            editDeviceNameDialog.dismiss();
            editDeviceNameDialog = null;
        }
        editDeviceNameDialog = new EditDeviceNameDialog(SettingActivity.this);
        editDeviceNameDialog.setDeviceName(ConstData.get().getDevice().getDeviceName());
        editDeviceNameDialog.setListener(new EditDeviceNameDialog.EditDeviceNameListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm(String deviceName) {
                LogUtil.writeLog(TAG, "user click confirm for edit device name.");
                reqEditDeviceName(deviceName);
            }
        });
        editDeviceNameDialog.show();

    }

    @Override
    public void error(FailureBean failureBean) {
        // Only failures of the cloud delete request get a toast. Other paths are ignored here.
        if (failureBean.getPathsEnum() == PathEnum.xdsDeleteDevice) {
            showHwShortToast(getResStr(R.string.operate_fail_try_later));
            LogUtil.writeLog(TAG, "xdsDeleteDevice rsp onFailure.(" + failureBean.toString() + ")");
        }
    }

    /**
     * When the cloud delete succeeds, clears the local data kept for this serial number, returns
     * the result code for the action that started the flow, and closes the screen.
     */
    @Override
    public void response(SuccessBean nativeBean) {
        if (nativeBean.getPathsEnum() == PathEnum.xdsDeleteDevice) {
            LogUtil.writeLog(TAG, "received xdsDeleteDevice rsp.(" + nativeBean.toString() + ")");
            String deviceSN = ConstData.get().getDevice().getSn();
            XdsSharedData.get().resetDeviceLocalXdsData(deviceSN);
            setResult(isTryDelDevice ? RESULT_CODE_DEL_DEVICE_OK : RESULT_CODE_STOP_SERVICE_OK);
            finish();
        }
    }

    private final int MSG_REFRESH_DEVICE_NAME = 1000;
    /**
     * The handler is built without an explicit Looper, so it uses the looper of the thread that
     * constructs the activity, normally the main thread. It exists so the rename callback can
     * update setting_device_name_txt on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DEVICE_NAME) {
                String deviceName = ConstData.get().getDevice().getDeviceName();
                setting_device_name_txt.setText(deviceName);
            } else {
                LogUtil.writeLog(TAG, "received unknown msg.(what=" + msg.what + ")");
            }
            // Returning false lets Handler.handleMessage also run after this callback.
            return false;
        }
    });
    /**
     * 查询是否有新版本
     */
    private final ICallback deviceFirmwareUpdateICallback = new ICallback() {
        @Override
        public void onSuccess(int errCode, String errMsg, String body) {
            String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + body;
            LogUtil.writeLog(TAG, "deviceFirmwareUpdateICallback rsp onSuccess.(" + desc + ")");
            if (errCode == 1001) {
                try {
                    if (body != null) {
                        JSONObject jsonObject = new JSONObject(body);
                        // getString throws if "version" is missing. The outer catch then logs the
                        // error and the UI is left unchanged.
                        String fwNewVersion = jsonObject.getString("version");
                        //body为 {"version":"","updateIntroduction":""}
                        //获取新版本
                        if (!fwNewVersion.isEmpty()) {
                            String fwNewVersionCached = ConstData.get().getDevice().getFirmwareNewVersion();//用于显示
                            //刷新
                            LogUtil.writeLog(TAG, "checked new fw version.(cachedFw=" + fwNewVersionCached + ",newFw=" + fwNewVersion + ")");
                            // The new version is cached before the UI update. Owners then see both
                            // versions in the detail panel, and shared users keep the plain
                            // current-version view.
                            ConstData.get().getDevice().setFirmwareNewVersion(fwNewVersion);

                            runOnUiThread(() -> {
                                try {
                                    //检测到有新版本
                                    if (ConstData.get().getDevice().isShareRole()) {
                                        LogUtil.writeLog(TAG, "is share role so hide fw update ui.");
                                        //隐藏更新的文案,隐藏新版本信息详情框
                                        tv_firmware_update.setVisibility(View.GONE);
                                        lay_fw_all_update_info_cnt.setVisibility(View.GONE);
                                        //显示当前版本
                                        tv_fw_cur_version.setVisibility(View.VISIBLE);
                                        tv_fw_cur_version.setText(ConstData.get().getDevice().getFirmwareVersion());
                                    } else {
                                        LogUtil.writeLog(TAG, "is owner so show fw update ui.");
                                        //显示更新的文案,显示新版本信息详情框,详情框内数据赋值
                                        tv_fw_cur_version_detail.setText(ConstData.get().getDevice().getFirmwareVersion());
                                        tv_fw_new_version.setText(fwNewVersion);
                                        // optString returns an empty string when the key is
                                        // absent, so the description keeps its layout text in that
                                        // case.
                                        String updateIntroduction = jsonObject.optString("updateIntroduction");
                                        if (!updateIntroduction.isEmpty()) {
                                            tv_fw_update_desc_detail.setText(updateIntroduction);
                                        }
                                        //隐藏当前版本,显示更新的文案和新版本信息详情框
                                        tv_fw_cur_version.setVisibility(View.GONE);
                                        tv_firmware_update.setVisibility(View.VISIBLE);
                                        lay_fw_all_update_info_cnt.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    LogUtil.writeLog(TAG, "exception when update fw view after check.(" + e.toString() + ")[★]");
                                }
                            });
                        } else {
                            // An empty "version" value means nothing to update, so the default
                            // current-version view is restored.
                            LogUtil.writeLog(TAG, "checked fw version invalid so hide fw update ui.(" + fwNewVersion + ")");
                            runOnUiThread(() -> {
                                //隐藏更新的文案,隐藏新版本信息详情框,无可更新数据
                                tv_firmware_update.setVisibility(View.GONE);
                                lay_fw_all_update_info_cnt.setVisibility(View.GONE);
                                //显示当前版本
                                tv_fw_cur_version.setVisibility(View.VISIBLE);
                                tv_fw_cur_version.setText(ConstData.get().getDevice().getFirmwareVersion());
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, "exception when chk fw update info.(" + e.toString() + ")[★]");
                }
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg, String body) {
            String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + body;
            LogUtil.writeLog(TAG, "deviceFirmwareUpdateICallback rsp onFailure.(" + desc + ")[★]");
        }
    };
    /**
     * Result of asking the host to open its firmware upgrade page. Only success sets the flag that
     * makes initUpdateViewForFirmwareVersion skip the check next time.
     */
    private final ICallback jumpToFwUpgradeViewICallback = new ICallback() {
        @Override
        public void onSuccess(int errCode, String errMsg, String body) {
            String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + body;
            LogUtil.writeLog(TAG, "call openHostView() rsp onSuccess.(" + desc + ")");
            //标记用户已跳转到固件升级页面,下次进入页面不检查时,直接显示当前版本,隐藏可更新的版本详情
            ConstData.get().getDevice().setFirmwareUpdateClicked(true);
        }

        @Override
        public void onFailure(int errCode, String errMsg, String body) {
            String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + body;
            LogUtil.writeLog(TAG, "call openHostView() rsp onFailure.(" + desc + ")");
        }
    };

    /**
     * Second step of delete or stop, run only from the host deleteDevice success callback. Without
     * network or a valid cloud token it only logs and returns: no toast is shown and the screen
     * stays open.
     */
    private void sendReqForDeleteDevice() {//华为删除成功后再调云侧删除
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsDeleteDevice while network not available.[★]");
            return;
        }
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            XdsMainReqBean xdsMainReqBean = new XdsMainReqBean(PathEnum.xdsDeleteDevice);
            xdsMainReqBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            // The cloud deviceId is the device serial number, and the host's own device id goes in
            // hwDeviceId.
            xdsMainReqBean.setDeviceId(ConstData.get().getDevice().getSn());
            xdsMainReqBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            // The reply is delivered to response() or error(), both keyed on
            // PathEnum.xdsDeleteDevice.
            getUrl().postAsyncOrJson(xdsMainReqBean);
            LogUtil.writeLog(TAG, "try req for xdsDelDevice.(req=" + xdsMainReqBean.toString() + ")");
        } else {
            LogUtil.writeLog(TAG, "try req for xdsDeleteDevice while token not available.[★]");
        }
    }

    /**
     * Records which dialog started the current request, so response() can pick between the delete
     * and stop-service result codes.
     */
    private boolean isTryDelDevice = false;

    /**
     * Requires a bound host connection, otherwise it shows a toast and stops. It then sends a
     * deleteDevice JSON request carrying accessId and deviceId. The cloud request is chained from
     * the success callback.
     */
    private void reqDelDeviceOrStopSrv(boolean tryDelDevice) {//调用华为删除成功后才能调云侧删除
        if (!HostRemoteControlManager.getInstance().isBind()) {
            showHwShortToast(getResStr(R.string.tip_smart_home_not_bind));
            LogUtil.writeLog(TAG, "aidl call deleteDevice failed for SmartHome not bind yet.");
            return;
        }
        isTryDelDevice = tryDelDevice;
        try {
            JSONObject aidlReq = new JSONObject();
            aidlReq.put("functionName", "deleteDevice");
            aidlReq.put("accessId", ConstData.get().getDevice().getAccessId());
            aidlReq.put("deviceId", ConstData.get().getDevice().getDeviceId());
            HostRemoteControlManager.getInstance().call(aidlReq.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    LogUtil.writeLog(TAG, "aidl delete device onSuccess.(errCode=" + errCode + ")");
                    //华为删除成功后才能调云侧删除
                    sendReqForDeleteDevice();
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "aidl delete device onFailure.(" + desc + ")");
                    // The toast is posted through runOnUiThread because the callback may arrive on
                    // a non-UI thread.
                    runOnUiThread(() -> SettingActivity.this.showHwShortToast(getResStr(R.string.operate_fail_try_later)));
                }
            });
        } catch (JSONException e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Sends setDeviceName to the host with the typed name. The cached name and the label change
     * only after the host reports success.
     */
    private void reqEditDeviceName(String deviceName) {
        if (!HostRemoteControlManager.getInstance().isBind()) {
            showHwShortToast(getResStr(R.string.tip_smart_home_not_bind));
            LogUtil.writeLog(TAG, "try call setDeviceName while SmartHome not bind yet.");
            return;
        }
        try {
            JSONObject aidlReq = new JSONObject();
            aidlReq.put("functionName", "setDeviceName");
            aidlReq.put("accessId", ConstData.get().getDevice().getAccessId());
            aidlReq.put("deviceId", ConstData.get().getDevice().getDeviceId());
            aidlReq.put("deviceName", deviceName);
            HostRemoteControlManager.getInstance().call(aidlReq.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call setDeviceName received onSuccess.(" + desc + ")");
                    ConstData.get().getDevice().setDeviceName(deviceName);
                    // The cached name is updated first, so the handler reads the new value when it
                    // refreshes the TextView.
                    handler.sendEmptyMessage(MSG_REFRESH_DEVICE_NAME);
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String desc = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call setDeviceName received onFailure.(" + desc + ")");
                    // The host errCode is appended to the message. For example, code 5 shows the
                    // failure text followed by "(5)".
                    runOnUiThread(() -> showHwShortToast(getResStr(R.string.mdf_dev_name_fail) + "(" + errCode + ")"));
                }
            });
        } catch (JSONException e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
