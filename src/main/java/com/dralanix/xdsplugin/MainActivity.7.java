package com.dralanix.xdsplugin;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenReqBean;
import com.dralanix.xdsplugin.dialog.CommTipNoTitleDialog;
import com.dralanix.xdsplugin.dialog.FatalErrorDialog;
import com.dralanix.xdsplugin.dialog.ForceErrorDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.dialog.SeekCarDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.NetworkUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    static final String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private ImageView iv_ride_record_type_img;
    private ViewGroup lay_last_ride_record;
    private ViewGroup lay_last_ride_record_empty;
    private ViewGroup lay_ride_record_product_ele;
    private TextView tv_ride_record_calories;
    private TextView tv_ride_record_mileage;
    private TextView tv_ride_record_product_ele;
    private TextView tv_ride_record_take_time;
    private TextView tv_ride_record_time_stamp;

    final  Handler     handler;

    private final ICallback iCallbackSeekCarBy4G;                       // 4G 寻车回调
    private final ICallback iCallbackSeekCarByBle;                      // BLE 寻车回调

    private SeekCarDialog           seekCarDialog;                      // 寻车结果显示对话框
    private ReconnectBleDialog      reconnectBleDialog;                 // 重连BLE显示对话框
    private ReconnectBleResultDialog reconnectBleResultDialog;          // 重连BLE结果显示对话框
    private FatalErrorDialog        fatalErrorDialog;                   // "严重错误"对话框显示
    private ForceErrorDialog        forceErrorDialog;                   // "强制退出"对话框显示
    private final ForceErrorDialog.Listener forceErrorListener;         // "强制退出"对话框回调

    private CommTipNoTitleDialog    commTipNoTitleDlg;                  // 通用提示内容（无标题）对话框


    // 切换 BLE 事件订阅状态
    private void reqSwitchBleSubscribeState(boolean wantingSubRs, ICallback aCallback) {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("functionName", wantingSubRs ? "subscribeBleEvent":"unSubscribeBleEvent");
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备 deviceId
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());              // 设备 mac

            LogUtil.writeLog(TAG, "send cmd switch bleEventSubscribeState.(req="+reqJson.toString()+")");

            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        }catch (Exception ex) {
            LogUtil.writeLog(TAG, "call "+(wantingSubRs?"sub":"unSub")+"scribeBleEvent exception.("+ex.toString()+")");
        }
    }

    // 切换 BLE 连接状态（连接或断开）
    private void reqSwitchBleConnectState(boolean wantConn, ICallback aCallback) {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("functionName", wantConn?"connectBle":"disconnectBle");
            reqJson.put("accessId", ConstData.get().getDevice().getAccessId());
            reqJson.put("deviceId", ConstData.get().getDevice().getDeviceId());       // 设备 deviceId
            reqJson.put("bleMac", ConstData.get().getDevice().getMac());              // 设备 mac

            // 连接 BLE 时启动超时检查定时器
            if (wantConn) {
                // Removing first keeps a single pending 1006. A repeated connect restarts the 6 s
                // window (6*1000 ms) from now.
                handler.removeMessages(1006);
                manualConnBleWaitingStart = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(1006, 6*1000);
                LogUtil.writeLog(TAG, "send timeout chk msg for connectBle and waiting...");
            }

            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (Exception e) {
            // -1 marks that no connect wait is in progress after the request could not be sent.
            manualConnBleWaitingStart = -1;
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 检查是否需要尝试修复 BLE 初始连接错误，需要时延时发送修复任务
    private void checkForTryPossibleFixBleInitConnError(String reason) {
        // A shared-role device never queues the fix task.
        if (ConstData.get().getDevice().isShareRole()) {
            return;
        }

        if (ConstData.get().getDevice().isNeedFixBleInitConn()) {
            LogUtil.writeLog(TAG, "checked need try fixBleInitConn.("+reason+")");

            // Each new call pushes the task back, so several triggers within 2 s lead to one run.
            handler.removeMessages(7000);
            handler.sendEmptyMessageDelayed(7000, 2000);     // 2s后发起
        }
    }

    // 一键寻车（优先 4G，其次 BLE）
    private void oneKeySeekCar() {
        // Cancelling the previous 1007 gives each attempt its own full 6.5 s window.
        handler.removeMessages(1007);

        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "SmartHome disconnected cannot seekCar.[★]");
            return;
        }

        // 4G is used only when the device is online on 4G and the phone has a network. Otherwise
        // BLE needs both the phone switch on and the device online over BLE. With neither, no
        // dialog is shown.
        if (ConstData.get().getDevice().isOnline4g() && ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "device 4g online and local network available now try seekCar by 4G...");
            reqSendCommonPutCmdBy4G("on", 1, "seekSwitch", iCallbackSeekCarBy4G);
            showSeekCarDialog(false, true, getResStr(R.string.is_seeking_car));
            handler.sendEmptyMessageDelayed(1007, 6500);
        } else if (ConstData.get().getLocalState().isBleSwitchOn()) {
            if (ConstData.get().getLocalState().isOnLineBle()) {
                LogUtil.writeLog(TAG, "device ble online now try seekCar by ble...");
                reqSendCommonPutCmdByBle("on", 1, "seekSwitch", iCallbackSeekCarByBle);
                showSeekCarDialog(false, true, getResStr(R.string.is_seeking_car));
                handler.sendEmptyMessageDelayed(1007, 6500);
            } else {
                LogUtil.writeLog(TAG, "device ble is offline cannot seekCar.");
            }
        } else {
            LogUtil.writeLog(TAG, "neither ble nor network available cannot seekCar.[★]");
        }
    }

    // 显示寻车结果对话框
    private void showSeekCarDialog(boolean isUpdateExisted, boolean showProgress, String showText) {
        this.runOnUiThread(() -> {
            try {
                LogUtil.writeLog(TAG, "show seekCar dialog.(update="+isUpdateExisted+",showProg="+showProgress+",tips="+showText+")");

                // A null text with an open dialog means close it. The progress and update flags
                // are then ignored.
                if (showText == null && seekCarDialog != null) {
                    closePossibleSeekCarDialog();
                    return;
                }

                // An update only touches a dialog that is still showing. If the user closed it
                // first, the late result is dropped and no new dialog opens.
                if (isUpdateExisted) {           // 寻车结果更新
                    if (seekCarDialog != null && seekCarDialog.isShowing()) {
                        LogUtil.writeLog(TAG, "update result to existed dialog ok.");
                        seekCarDialog.setShowProgress(showProgress, showText);
                    }else {
                        LogUtil.writeLog(TAG, "dialog closed before updating result so ignored.");
                    }
                } else {                                 // 寻车结果显示
                    // When called on the UI thread, runOnUiThread runs the close at once. So the
                    // old dialog is dismissed and nulled before the new one is assigned on the
                    // next line.
                    closePossibleSeekCarDialog();
                    seekCarDialog = new SeekCarDialog(MainActivity.this).setShowProgress(showProgress, showText);
                    // The check comes after construction. Closing here dismisses the unshown
                    // dialog and clears the field, so no stale reference is left.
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

    private long manualConnBleWaitingStart;    // 主动连接时等待开始的时间
    // 更新 "重连BLE" 对话框状态（0: 开始重连并显示, 1: 显示结果, 2: 直接关闭）
    private synchronized void chkChangeStateForReconnectBle(int chkStartOrNot, String otherMsg) {
        this.runOnUiThread(() -> {
            try {
                if (chkStartOrNot == 0) {     // start to show (for start)

                    // Drops any 1006 message posted by reqSwitchBleConnectState, so that wait does
                    // not run during a user-started reconnect.
                    handler.removeMessages(1006);

                    LogUtil.writeLog(TAG, "user try start reconnect ble for data.");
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
                    // Clearing the field on dismiss means state 1 shows a result only while the
                    // connecting dialog is still open. If it was closed by the user or by state 2,
                    // the result dialog is skipped.
                    reconnectBleDialog.setOnDismissListener(dialog -> {
                        reconnectBleDialog = null;
                        LogUtil.writeLog(TAG, "reconnectBleDialog dismissed.");
                    });

                    reconnectBleDialog.setText(getResStr(R.string.is_connecting));

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    reconnectBleDialog.show();
                    LogUtil.writeLog(TAG, "reconnectBleDialog is showing...");

                    // 发起重连并定时关闭对话框
                    handler.removeMessages(3004);
                    // 3002 goes out at once and 3004 after 6.5 s. Removing 3004 first keeps only
                    // one close pending per attempt.
                    handler.sendEmptyMessage(3002);
                    handler.sendEmptyMessageDelayed(3004, 6500);


                } else if (chkStartOrNot == 1) {       // show result (for onReceiveBleConnectState)
                    // A result arriving before 6.5 s cancels the pending close so it cannot act
                    // after the result is shown.
                    handler.removeMessages(3004);
                    if (reconnectBleDialog != null) {
                        reconnectBleDialog.dismiss();
                        reconnectBleDialog = null;

                        if (reconnectBleResultDialog != null) {
                            reconnectBleResultDialog.dismiss();
                            reconnectBleResultDialog = null;
                        }

                        reconnectBleResultDialog = new ReconnectBleResultDialog(MainActivity.this);
                        reconnectBleResultDialog.setListener(new ReconnectBleResultDialog.Listener() {
                            @Override
                            public void onOk() {
                                refreshPageUiByLedColor();
                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                        reconnectBleResultDialog.show();
                    }
                } else if (chkStartOrNot == 2) {                                   // close directly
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
        LogUtil.writeLog(TAG, "try show error dialog by strict state.");
        showForceErrorDialog(errorMsg);
    }

    // 显示严重错误对话框
    private void showFatalErrorDialog(String errorMsg) {
        // A null listener means the dialog reports nothing back.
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
                    // This cancels every pending message on this handler, including the token
                    // check (2000), the connect timeout (1006), the seek timeout (1007) and 3004,
                    // so nothing scheduled runs after the force-exit dialog appears.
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
        showCommTipNoTitleDialog(tipText, null, null);
    }

    // 显示通用提示内容（无标题）对话框
    private void showCommTipNoTitleDialog(String tipText, CommTipNoTitleDialog.Listener listener, String aBtnText) {
        // A null or empty tip shows nothing and leaves any open tip dialog in place.
        if (tipText == null || tipText.isEmpty()) {
            return;
        }
        // Only one tip dialog is kept. Unlike the other dialog helpers, this method does not post
        // to the UI thread, so callers must already be on it.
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
        // An empty or null serviceId returns before the call, so aCallback is never invoked.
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

            JSONObject payloadJson = new JSONObject();
            // setValue is put as an int, e.g. {"seekSwitch":1}. setKey is not checked here.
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

            JSONObject wrapperJson = new JSONObject();
            wrapperJson.put("data", payloadJson);
            wrapperJson.put("serviceId", serviceId);

            // The BLE wrapper is sent as a JSON string inside "data". The 4G command nests
            // "payload" as an object, and getBleDeviceProperty nests "data" as an object.
            reqJson.put("data", wrapperJson.toString());

            LogUtil.writeLog(TAG, "[BLE] send common put cmd.(req="+reqJson.toString()+")");
            HostRemoteControlManager.getInstance().call(reqJson.toString(), aCallback);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    // 主动获取各类状态的公共 get 类命令 蓝牙
    private void reqSendCommonGetCmdByBle(String serviceId, ICallback aCallback) {
        // While BLE is offline nothing is sent and aCallback is never invoked.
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

        handler.removeMessages(2000);

        String existedToken = ConstData.get().getXdsCloudData().getXdsToken();
        boolean needAnyPossibility = existedToken == null || existedToken.isEmpty();

        if (!NetworkUtil.isAnyNetworkEnable()) {
            LogUtil.writeLog(TAG, "check xds token while network not available retry later.[★]");

            // With no token yet there is no retry: the force-exit dialog clears all pending
            // messages. With a token there is a 10 s retry.
            if (needAnyPossibility) {
                // 尚无 token 时直接提示错误
                showErrorDialogByStrictState(getResStr(R.string.server_exp_cannot_get_token));
            } else {
                handler.sendEmptyMessageDelayed(2000, 10*1000);
            }

            return;
        }
            XdsTokenReqBean reqBean;

            long nowTime = System.currentTimeMillis();
            long expTime = ConstData.get().getXdsCloudData().getXdsExpiredTime();

            if (needAnyPossibility) {
                LogUtil.writeLog(TAG, "try first time init get xds token.");
                reqBean = new XdsTokenReqBean();
                reqBean.setApiKey("YOUR_XDS_API_KEY");
                reqBean.setKeySecret("YOUR_XDS_KEY_SECRET");

                // Returning here also skips the 15-minute reschedule at the end, so no further
                // token check is queued.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                getUrl().postAsyncOrJson(reqBean);
            } else {
                // The 30-minute gap since the last fetch is checked before expiry, so a
                // near-expiry token is still not refreshed inside that gap. Example: expiry in 20
                // min, last fetch 10 min ago → ignored; last fetch 40 min ago → refreshed.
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

        // Only a pass that reaches this point queues the next check. The early returns above leave
        // only what they posted themselves.
        handler.removeMessages(2000);
        // 15*60*1000 = 900,000 ms. Each successful pass replaces the pending check, so there is
        // never more than one 2000 message.
        handler.sendEmptyMessageDelayed(2000, 15*60*1000);   // 15分钟后再发起
    }


    // 取最后的一条骑行记录
    private void sendReqForLastRideRecord() {
        if (!ConstData.get().getLocalState().isNetAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast while network not available.[★]");
            return;
        }

        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast...");

            XdsMainReqBean reqBean = new XdsMainReqBean(PathEnum.xdsRideSportLast);
            reqBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            reqBean.setDeviceId(ConstData.get().getDevice().getSn());
            reqBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());

            getUrl().postAsyncOrJson(reqBean);
        } else {
            // token 未准备好时延时触发 token 检查
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast while token not available.[★]");

            // A pending check, including the 15-minute one, is not pulled forward. Only when none
            // is queued does a 3.5 s check get added.
            if (!handler.hasMessages(2000)) {   // 尚无待处理的 token 检查消息时才发送
                handler.sendEmptyMessageDelayed(2000, 3500);
            }
        }
    }





    // 更新最后的骑行记录
    private void updateViewForLastSportRecord() {
        // This method touches views directly, so it must run on the UI thread.
        try {
            RideRecordRspBean rrBean = ConstData.get().getXdsCloudData().getLastRideRecord();
            if (rrBean == null) {
                LogUtil.writeLog(TAG, "try refresh lastSportRecord while it is empty.");

                // With no record, the mileage field still shows the current unit, e.g. "--" plus
                // the mile string when British units are set.
                lay_last_ride_record_empty.setVisibility(View.VISIBLE);
                lay_last_ride_record.setVisibility(View.GONE);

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


            // Any ride type other than 1, including 0, gets the outdoor icon and hides the power
            // row.
            int indoorMode = isIndoorRide ? R.mipmap.ic_ride_indoor:R.mipmap.ic_ride_outdoor;
            lay_ride_record_product_ele.setVisibility(isIndoorRide?View.VISIBLE:View.GONE);    // 室内骑行才需要显示发电量


            // 状态参数
            tv_ride_record_product_ele.setText(XdsCloudInfo.calculateEleGenPercent(rrBean.getPower()));    // 计算发电百分比


            double newMileage = rrBean.getMileage();                         // 单位 km
            String storeModeStr = isIndoorRide?getResStr(R.string.item_ride_type_indoor):getResStr(R.string.item_ride_type_outdoor);

            if (ConstData.get().getCarSettingData().isBritishUnit()) {
                // Mileage is stored in km and converted only for display, so the stored value is
                // never changed.
                tv_ride_record_mileage.setText(storeModeStr+StringUtil.sortUiDouble1(
                        StringUtil.chgKilometersToMiles(newMileage), getResStr(R.string.mile)));
            } else {
                tv_ride_record_mileage.setText(storeModeStr+StringUtil.sortUiDouble1(
                        newMileage, getResStr(R.string.kilometer)));
            }

            double duration = rrBean.getDuration();                          // 单位 分钟

            // 原始值单位为 1/10000 kcal
            double calories = rrBean.getCalories() / 10000.0;

            // 骑行时长、卡路里、时间戳显示更新
            String formatStr = TimeDateUtil.secondsToStandardTime((long) (duration*60));
            tv_ride_record_take_time.setText(formatStr);

            // Example: a raw value of 1,250,000 becomes 125.0 before it is formatted with the kcal
            // unit.
            String ccalStr = StringUtil.sortUiDouble1(calories, getResStr(R.string.kilocalorie));

            long timer= rrBean.getFinishTime();                              // 单位 ms
            String msStampStr = StringUtil.sortUiUnixTimeMsToMD(timer, false);

            iv_ride_record_type_img.setImageResource(indoorMode);
            tv_ride_record_calories.setText(ccalStr);
            tv_ride_record_time_stamp.setText(msStampStr);


        }catch (Exception e) {
        // Any failure leaves the views as they were before this call. Visibility may already have
        // been switched above.
        LogUtil.writeLog(TAG, "update view for lastSportsRecord exception.("+e.toString()+")");
    }
}

}
