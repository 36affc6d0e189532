/*
 * Handles the two buttons of the reconnect-result dialog: retrying later only logs, while
 * reconnecting now drives the activity's handler so the reconnect message is processed at once.
 */
package com.dralanix.xdsplugin;

import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * Description:
 *  重连蓝牙连接结果对话框的响应事件
 */
class ReconnectBleResultListener implements ReconnectBleResultDialog.Listener {
    final MainActivity mainActivity;

    ReconnectBleResultListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onRetryLater() {
        // Nothing is rescheduled here, so a reconnect message already queued on the handler still
        // runs at its original time.
        LogUtil.writeLog(MainActivity.TAG, "user click canceled in connBleResult dialog.");
    }

    @Override
    public void onReconnectImmediately() {
        LogUtil.writeLog(MainActivity.TAG, "user click for reconnect ble immediately.");
        // 先移除待处理的重连消息，然后立刻重新发送
        mainActivity.handler.removeMessages(mainActivity.MSG_RECONNECT_BLE_FOR_DATA_START);
        // Removing first leaves a single reconnect message queued, so an earlier delayed one
        // cannot trigger a second reconnect.
        mainActivity.handler.sendEmptyMessage(mainActivity.MSG_RECONNECT_BLE_FOR_DATA_START);
    }
}
