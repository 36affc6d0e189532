/*
 * Runs a vehicle self-check screen. A button sends an inspection command to the device over BLE or
 * 4G through the host remote-control manager. The result string arrives later as a CarCheckEvent
 * on EventBus, and a background thread then walks the check items group by group, animating a
 * progress ring and the list while it marks each item normal or abnormal. The main-thread Handler
 * carries the timeouts, ring rotation, list refreshes and the final result screen, and
 * resetGlobalState aborts any stage by clearing every pending message. curGlobalState moves from 0
 * (idle) to 1 (checking) to 2 (done), and the adapter renders rows from it.
 */
package com.dralanix.xdsplugin.act;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.CarCheckGroup;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.InspectionInfo;
import com.dralanix.xdsplugin.dialog.CancelCarCheckDialog;
import com.dralanix.xdsplugin.event.CarCheckEvent;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.view.GradientRingView;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CarCheckActivity extends BaseActivity {
    private static final String TAG = CarCheckActivity.class.getSimpleName() + "_DEBUG";

    private final int PARSE_INTERVAL_MILLIS = 250;          // 每项解析中的间隔耗时，与动画时长一致
    private final int SEND_CMD_TIMEOUT_MILLIS = 12 * 1000;  // 发送指令后的超时时间
    /**
     * Both timeouts are 12000 ms. The send timeout is armed when a command goes out, and when the
     * host acknowledges the send it is swapped for the receive timeout, so the result event must
     * arrive within 12 s of that acknowledgement.
     */
    private final int RECEIVE_RESULT_TIMEOUT_MILLIS = 12 * 1000; // 检测结果返回超时时长

    /** 界面相关控件定义 */
    private GradientRingView grProgress;                    // 进度圆环显示视图
    private TextView tv_check_progress;                     // 当前检测进度提示文本视图
    private ImageView iv_chk_logo;                          // 检测动态Logo视图
    private ViewGroup lay_text_desc_area;                   // 动画效果自定义文本显示区域
    private TextView tv_chk_pro_desc;                       // 进度中的文本描述
    private TextView tv_chk_state_desc;                     // 全局状态描述
    private TextView tv_try_check;                          // 开始或再次检测
    private ListView lv_self_chk_list;                      // 自检结果列表

    /** 其它全局对象 **/
    private final MyListAdapter mListAdapter = new MyListAdapter();
    /**
     * A single animator is reused for every item's progress step, and its update listeners are
     * removed before each reuse so that only one listener drives the ring and text at a time.
     */
    private final ValueAnimator valueAnimator = new ValueAnimator();
    private final List<CarCheckGroup> chkGroupList = new ArrayList<>();     // 分组自检资源对象

    /** 全局状态相关 **/
    private boolean isFirstChk;                             // 是否是首次检测
    private int curRotateDegree = 0;                        // 当前进度圆环指示点旋转值
    private int curGlobalState = 0;                         // 当前全局状态：0-未检;1-检测中;2-已检
    /**
     * The initial true value is overwritten to false by resetGlobalState during initView. Only the
     * send paths in reqSendChkCommand set it back to true, and onReceiveMsg clears it before
     * parsing so that a duplicate result is ignored.
     */
    private boolean isWaitingResult = true;                 // 全局布尔值标识，是否在等待返回检测结果，在检测中期间有效
    private int curPercent = 0;                             // 当前检测百分比
    private boolean isAllOk;                                // 全局最终检测结果是否正确
    /**
     * Denominator for the percentage: each finished item adds 100 to a running total that is
     * divided by this count. It is summed once in initData.
     */
    private int allItemCount = 0;                           // 全部项的总数

    /** Handle消息相关 */
    private final int MSG_REFRESH_LIST = 1000;              // 刷新自检列表消息
    private final int MSG_CHK_FINISHED = 1001;              // 自检已完成
    private final int MSG_SEND_CMD_TIMEOUT = 2000;          // 自检指令发送超时消息
    private final int MSG_RECEIVE_RESULT_TIMEOUT = 2001;    // 检测结果返回已超时
    private final int MSG_DO_CAR_CHECK_PROGRESS = 3000;     // 开始车辆检测
    private final int MSG_ROTATE_RING_SMOOTHLY = 3001;      // 默认进度条旋转的圆环
    private final int MSG_SWITCH_STATE_SHOW_PROGRESS = 4000; // 显示顶层状态切换为进度状态
    private final int MSG_REFRESH_PROGRESS_STATE = 4001;    // 业务解析中刷新进度信息

    // 异步执行业务UI处理
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built on the main thread, so every case here runs on it, and the
            // parse thread uses these messages to touch views. Returning false lets the Handler's
            // own handleMessage run too.
            switch (msg.what) {
                case MSG_DO_CAR_CHECK_PROGRESS:
                    doCarCheckProgress();
                    break;
                case MSG_REFRESH_LIST:
                    mListAdapter.notifyDataSetChanged();
                    // 滚动到已检或检测中的分组位置
                    int pos = 0;
                    for (CarCheckGroup group : chkGroupList) {
                        if (group.getState() == 1 || group.getState() == 2) {
                            pos++;
                        }
                    }
                    lv_self_chk_list.smoothScrollToPosition(pos);
                    break;
                case MSG_CHK_FINISHED:
                    // 自检已完成
                    showChkResult();
                    break;
                // The send-timeout message only needs to be pending so the callbacks can cancel
                // it; delivering it changes nothing.
                case MSG_SEND_CMD_TIMEOUT:
                    break;
                case MSG_RECEIVE_RESULT_TIMEOUT:
                    LogUtil.writeLog(TAG, "carCheckResult receive timeout checked.[★]");
                    showLimitHwShortToast(getResStr(R.string.car_chk_timeout));
                    // The thread is stopped before the reset so it cannot post progress messages
                    // after the reset has cleared them.
                    stopParsingChkResult();
                    resetGlobalState(true);
                    break;
                case MSG_SWITCH_STATE_SHOW_PROGRESS:
                    // Stops the idle spinning loop so the ring can show real percentages from 0.
                    handler.removeMessages(MSG_ROTATE_RING_SMOOTHLY);
                    curRotateDegree = 0;
                    grProgress.setRotation(curRotateDegree);
                    grProgress.setCurProg(0f, true);
                    iv_chk_logo.setVisibility(View.INVISIBLE);
                    tv_chk_pro_desc.setText(getResStr(R.string.car_chk_progress));
                    lay_text_desc_area.setVisibility(View.VISIBLE);
                    break;
                case MSG_ROTATE_RING_SMOOTHLY:
                    // Drops any duplicate pending tick so only one rotation chain runs. Each tick
                    // adds 5 degrees every 10 ms, and the wrap turns 355, 360 into 0 on the next
                    // step. The chain ends when MSG_SWITCH_STATE_SHOW_PROGRESS or any
                    // removeCallbacksAndMessages clears it.
                    handler.removeMessages(MSG_ROTATE_RING_SMOOTHLY);
                    grProgress.setCurProg(100f, true);
                    curRotateDegree += 5;
                    if (curRotateDegree > 360) {
                        curRotateDegree = 0;
                    }
                    grProgress.setRotation(curRotateDegree);
                    handler.sendEmptyMessageDelayed(MSG_ROTATE_RING_SMOOTHLY, 10L);
                    break;
                case MSG_REFRESH_PROGRESS_STATE:
                    // Snaps the ring and text to the exact value the parse thread stored after
                    // each item, so the display ends on the integer percent even if the animation
                    // is cut short.
                    grProgress.setCurProg(curPercent, isAllOk);
                    tv_check_progress.setText(String.valueOf(curPercent));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check);
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration runs from onStart and ends in onStop, so results posted while the screen is
        // stopped are not delivered. A running check then ends through the receive timeout
        // instead.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the parse thread, pending messages and animator callbacks, so nothing touches this
        // activity's views after it is destroyed.
        stopParsingChkResult();
        handler.removeCallbacksAndMessages(null);
        valueAnimator.removeAllUpdateListeners();
        super.onDestroy();
    }

    private void initData() {
        // allItemCount is not reset here, and this runs once from onCreate. Groups that
        // initGroupById returns as null are skipped and add nothing to the count.
        chkGroupList.clear();
        for (int groupId : InspectionInfo.CURRENT_GROUP) {
            CarCheckGroup group = InspectionInfo.initGroupById(getResources(), groupId);
            if (group != null) {
                chkGroupList.add(group);
                allItemCount += group.getChildSize();
            }
        }
    }

    /** 初始化界面相关 */
    private void initView() {
        ((TextView) findViewById(R.id.tlt_2_tv_title)).setText(getResStr(R.string.car_chk_title));
        // The view fields must be assigned before resetGlobalState at the end, which writes to
        // every one of them. isFirstChk is set to true first so the button reads as the start
        // label.
        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);
        isFirstChk = true;
        curPercent = 0;
        isAllOk = true;
        grProgress = findViewById(R.id.cdp_car_self_chk);
        tv_check_progress = findViewById(R.id.tv_check_progress);
        iv_chk_logo = findViewById(R.id.iv_chk_logo);
        lay_text_desc_area = findViewById(R.id.lay_text_desc_area);
        tv_chk_pro_desc = findViewById(R.id.tv_chk_pro_desc);
        tv_chk_state_desc = findViewById(R.id.tv_chk_state_desc);
        tv_try_check = findViewById(R.id.tv_try_check);
        tv_try_check.setOnClickListener(this);
        lv_self_chk_list = findViewById(R.id.lv_self_chk_list);
        lv_self_chk_list.setAdapter(mListAdapter);
        resetGlobalState(true);
    }

    /* 点击物理返回键退出：检测中先弹出取消对话框，否则直接退出 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While a check is running the back key is consumed and a confirmation dialog opens
        // instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curGlobalState == 1) {
                showCancelChkDialog();
                return true;
            } else {
                finish();
            }
        } // 其它事件转父类事件处理
        return super.onKeyDown(keyCode, keyEvent);
    }

    /** 显示取消检测对话框 */
    private void showCancelChkDialog() {
        CancelCarCheckDialog dialog = new CancelCarCheckDialog(this);
        dialog.setListener(new CancelCarCheckDialog.StopSelfChkListener() {
            @Override
            public void stopOk() {
                // On confirmation the thread is stopped and the state reset before finishing, so
                // no queued message or late result acts on the closing screen.
                stopParsingChkResult();
                resetGlobalState(true);
                LogUtil.writeLog(TAG, "user click and canceled check.");
                finish();
            }

            @Override
            public void stopCancel() {

            }
        });
        dialog.show();
    }

    /** 标题返回键及开始/取消检测按钮点击处理 */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title back button follows the same rule as the hardware back key.
        if (id == R.id.tlt_2_ima_left) {
            if (this.curGlobalState == 1) {
                showCancelChkDialog();
            } else {
                finish();
            }
        } else if (id == R.id.tv_try_check) {
            // Cleared before either branch, so every later reset and result uses the restart
            // label.
            isFirstChk = false;
            if (this.curGlobalState == 1) {
                showCancelChkDialog();
            } else {
                // Passing false keeps the current state text and button label; doCarCheckProgress
                // overwrites them. The reset clears the queue before the delayed start is posted,
                // so the 500 ms message survives, and the list redraws in its idle form first.
                resetGlobalState(false);
                handler.sendEmptyMessageDelayed(MSG_DO_CAR_CHECK_PROGRESS, 500L);
            }
        }
    }

    /** 实施车辆检测 */
    private void doCarCheckProgress() {
        // Set to 1 before the list refresh is queued, so rows render in checking mode. The loop of
        // MSG_ROTATE_RING_SMOOTHLY spins the ring until a result starts parsing.
        this.curGlobalState = 1;    // 检测中
        tv_try_check.setText(getResStr(R.string.btn_cancel));
        tv_chk_state_desc.setText(getResStr(R.string.car_chk_title_running));
        stopParsingChkResult();
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
        handler.sendEmptyMessage(MSG_ROTATE_RING_SMOOTHLY);
        tv_check_progress.setText(String.valueOf(curPercent));
        grProgress.setCurProg(curPercent, true);
        reqSendChkCommand();
    }

    /** 重置全局状态 */
    private void resetGlobalState(boolean isRefreshView) {
        // Removing every message cancels both timeouts, the rotation loop, a pending start and any
        // progress posted by the parse thread. The animator loses its listeners, so an animation
        // still running no longer updates the views.
        handler.removeCallbacksAndMessages(null);
        valueAnimator.removeAllUpdateListeners();
        curRotateDegree = 0;
        grProgress.setRotation(curRotateDegree);
        curGlobalState = 0;     // 未检
        // With this false, a result event that arrives after a reset or failure is logged and
        // ignored by onReceiveMsg.
        isWaitingResult = false;
        curPercent = 0;         // 当前检测百分比为0
        isAllOk = true;         // 首先默认全部正确
        tv_chk_pro_desc.setText(getResStr(R.string.car_chk_progress));
        lay_text_desc_area.setVisibility(View.INVISIBLE);
        iv_chk_logo.setVisibility(View.VISIBLE);
        // When false, the state description and button text are left for the caller to set.
        if (isRefreshView) {
            tv_chk_state_desc.setText(getResStr(R.string.one_key_chk_car));
            tv_try_check.setText(getResStr(isFirstChk ? R.string.car_chk_start : R.string.car_chk_restart));
        }
        int size = chkGroupList.size();
        for (int i = 0; i < size; i++) {
            chkGroupList.get(i).reset();
        }
        tv_check_progress.setText(String.valueOf(0));
        grProgress.setCurProg(0f, true);
        // Posted after the groups are reset, so the rows redraw as unchecked under state 0.
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    /** 显示最终检测结果 */
    private void showChkResult() {
        // Clears the rotation loop and any leftover refresh messages. curGlobalState was already
        // set to 2 by the parse thread, so the following list redraw shows final results. The
        // second argument to setCurProg carries the overall outcome.
        handler.removeCallbacksAndMessages(null);
        curRotateDegree = 0;
        curPercent = 100;
        grProgress.setRotation(curRotateDegree);
        iv_chk_logo.setVisibility(View.INVISIBLE);
        lay_text_desc_area.setVisibility(View.VISIBLE);
        tv_check_progress.setText(String.valueOf(curPercent));
        tv_chk_pro_desc.setText(getResStr(R.string.car_chk_finish));
        grProgress.setCurProg(curPercent, isAllOk);
        // One abnormal item anywhere makes isAllOk false and selects the need-fix text.
        tv_chk_state_desc.setText(getResStr(isAllOk ? R.string.assured_use : R.string.dev_need_fix_detail));
        tv_try_check.setText(getResStr(isFirstChk ? R.string.car_chk_start : R.string.car_chk_restart));
    }

    /** 自定义异步解析线程 */
    private Thread parseThread = null;

    private void stopParsingChkResult() {
        // interrupt wakes the thread from sleep, which makes it return, and its loop also checks
        // the interrupt flag. join waits at most 500 ms on the calling thread, which is the main
        // thread in every caller shown. A thread that has not started or has finished is left
        // alone.
        if (parseThread != null && parseThread.isAlive()) {
            parseThread.interrupt();
            try {
                parseThread.join(500L);
            } catch (InterruptedException e) {
                Log.e(TAG, "exception when stopParsingChkResult.(" + e.toString() + ")");
            }
        }
    }

    /** 在后台线程中逐项解析检测结果并刷新进度 */
    private synchronized void parseChkResult(final String chkResult) {
        // Cancels the receive timeout first so it cannot reset the screen while the result is
        // parsed. Any earlier parse thread is stopped so two threads never walk the groups at
        // once.
        handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
        stopParsingChkResult();
        if (chkResult == null) {
            LogUtil.writeLog(TAG, "carSelfCheck result is null.[★]");
            showLimitHwShortToast(getResStr(R.string.car_chk_failed));
            resetGlobalState(true);
            return;
        }
        // Results longer than 64 characters are rejected like a null result: a toast, then a full
        // reset back to idle.
        if (chkResult.length() > 64) {
            LogUtil.writeLog(TAG, "carSelfCheck result len error.(" + chkResult + ")[★]");
            showLimitHwShortToast(getResStr(R.string.car_chk_failed));
            resetGlobalState(true);
            return;
        }
        // 启动解析异步线程
        parseThread = new Thread() {
            public void run() {
                try {
                    // The 1.5 s pause keeps the spinning ring on screen before the progress view
                    // appears. An interrupt here ends the thread before anything changes.
                    Thread.sleep(1500L); // 开始解析前先等待
                } catch (InterruptedException e) {
                    return;
                }
                // From here the thread writes curPercent, isAllOk and each group's state and
                // normal array, and the main thread reads them when the posted messages run.
                handler.sendEmptyMessage(MSG_SWITCH_STATE_SHOW_PROGRESS);
                int pos = 0;
                for (CarCheckGroup chkGroup : chkGroupList) {
                    if (parseThread.isInterrupted()) {
                        return;
                    }
                    handler.removeMessages(MSG_REFRESH_LIST);
                    int[] children = chkGroup.getChildren();
                    boolean[] normal = chkGroup.getNormal();
                    // A group with no children stays at 0 (unchecked). Otherwise it turns 2
                    // (running) for each item and 1 (done) after it, so group states mean
                    // something different from curGlobalState.
                    chkGroup.setState(0);
                    for (int i = 0; i < children.length; i++) {
                        chkGroup.setState(2);
                        handler.sendEmptyMessage(MSG_REFRESH_LIST);
                        // 解析进度动画运行部分
                        pos += 100;
                        try {
                            final int targetPercent = pos / allItemCount;
                            runOnUiThread(() -> {
                                try {
                                    valueAnimator.removeAllUpdateListeners();
                                    // The animation starts from the previous item's stored
                                    // percent. The sleep below lasts 375 ms, longer than the 250
                                    // ms animation, so each step finishes before the next begins.
                                    valueAnimator.setIntValues(curPercent, targetPercent);
                                    valueAnimator.setDuration(PARSE_INTERVAL_MILLIS);
                                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                    valueAnimator.addUpdateListener((animation) -> {
                                        int percent_value = (int) animation.getAnimatedValue();
                                        tv_check_progress.setText(String.valueOf(percent_value));
                                        grProgress.setCurProg(percent_value, isAllOk);
                                    });
                                    valueAnimator.start();
                                } catch (Exception e) {
                                    LogUtil.writeLog(TAG, e.toString());
                                }
                            });
                            Thread.sleep(PARSE_INTERVAL_MILLIS * 3 / 2);
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Drops refreshes that are still queued so the list redraws once with this
                        // item's final state.
                        handler.removeMessages(MSG_REFRESH_LIST);
                        handler.removeMessages(MSG_REFRESH_PROGRESS_STATE);
                        // 实际状态解析部分
                        int childPos = children[i];
                        // The child number is an index into the result string: the character '0'
                        // there means normal and any other character abnormal. An index outside
                        // the string counts as normal. With result "01" and children {0, 1, 5},
                        // items are normal, abnormal and normal.
                        if (childPos >= 0 && childPos < chkResult.length()) {
                            normal[i] = chkResult.charAt(children[i]) == '0';
                        } else {
                            normal[i] = true;
                        }
                        // isAllOk starts true from the reset and only ever drops to false during a
                        // run.
                        isAllOk &= normal[i];
                        chkGroup.setState(1);
                        curPercent = pos / allItemCount;
                        handler.sendEmptyMessage(MSG_REFRESH_LIST);
                        handler.sendEmptyMessage(MSG_REFRESH_PROGRESS_STATE);
                    }
                }
                // This check stops a cancelled run from marking the check done after its last
                // item.
                if (parseThread.isInterrupted()) {
                    return;
                }
                // Set before the finish message so showChkResult and the list redraw see the done
                // state.
                CarCheckActivity.this.curGlobalState = 2;   // 标识已检
                handler.sendEmptyMessage(MSG_CHK_FINISHED);
            }
        };
        parseThread.start();
    }

    /** 发送自检指令 */
    private synchronized void reqSendChkCommand() {
        // Any earlier timeouts are cleared so only the one armed by this send counts.
        handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
        handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
        // Order of choice: the host must be bound, BLE is preferred when online, and 4G is used
        // only if the device is online on 4G and the local network is available. Every other case
        // resets to idle with a specific toast, and only the two send paths mark the screen as
        // waiting for a result.
        if (HostRemoteControlManager.getInstance().isBind()) {
            if (ConstData.get().getLocalState().isOnLineBle()) {
                LogUtil.writeLog(TAG, "start carSelfCheck by ble...");
                this.isWaitingResult = true;
                reqSendChkCmdByBle();
            } else if (ConstData.get().getDevice().isOnline4g()) {
                if (ConstData.get().getLocalState().isNetAvailable()) {
                    LogUtil.writeLog(TAG, "start carSelfCheck by 4G...");
                    this.isWaitingResult = true;
                    reqSendChkCmdBy4G();
                } else {
                    resetGlobalState(true);
                    showLimitHwShortToast(getResStr(R.string.car_chk_while_no_network));
                    LogUtil.writeLog(TAG, "local network exception cannot start carSelfCheck by 4G.");
                }
            } else {
                resetGlobalState(true);
                showLimitHwShortToast(getResStr(R.string.car_chk_while_offline));
                LogUtil.writeLog(TAG, "device offline cannot start carSelfCheck.");
            }
        } else {
            resetGlobalState(true);
            showLimitHwShortToast(getResStr(R.string.car_chk_while_not_bind_hi_link));
            LogUtil.writeLog(TAG, "smartHome disconnected cannot start carSelfCheck.[★]");
        }
    }

    /** 发送蓝牙自检指令 */
    private synchronized void reqSendChkCmdByBle() {
        LogUtil.writeLog(TAG, "try send carSelfCheck cmd by ble...");
        // Armed before the call, and cancelled by whichever callback arrives. Any exception while
        // building or sending clears both timeouts and resets the screen.
        handler.sendEmptyMessageDelayed(MSG_SEND_CMD_TIMEOUT, SEND_CMD_TIMEOUT_MILLIS);
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("functionName", "getBleDeviceProperty");
            reqObj.put("accessId", ConstData.get().getDevice().getAccessId());
            reqObj.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqObj.put("bleMac", ConstData.get().getDevice().getMac());
            JSONObject signObj = new JSONObject();
            signObj.put("inspection", "BLE-BLE-BLE-BLE-BLE-BLE");
            JSONObject signData = new JSONObject();
            signData.put("data", signObj);
            signData.put("serviceId", "inspection");
            // The BLE request nests the service object as a JSON string in the data field, whereas
            // the 4G request puts its payload in as an object.
            reqObj.put("data", signData.toString());
            LogUtil.writeLog(TAG, "[BLE] send cmd for carSelfCheck.(req=" + reqObj.toString() + ")");
            HostRemoteControlManager.getInstance().call(reqObj.toString(), iCallbackCarChkByBle);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
            stopParsingChkResult();
            resetGlobalState(true);
            showLimitHwShortToast(getResStr(R.string.car_chk_failed));
        }
    }

    /** 发送4G自检指令 */
    private synchronized void reqSendChkCmdBy4G() {
        LogUtil.writeLog(TAG, "try send carSelfCheck cmd by 4G...");
        handler.sendEmptyMessageDelayed(MSG_SEND_CMD_TIMEOUT, SEND_CMD_TIMEOUT_MILLIS);
        try {
            JSONObject reqObj = new JSONObject();
            // Same flow as the BLE request, with the 4G callback and the sendCommand request
            // shape.
            reqObj.put("functionName", "sendCommand");
            reqObj.put("accessId", ConstData.get().getDevice().getAccessId());
            reqObj.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqObj.put("serviceId", "inspection");
            JSONObject signObj = new JSONObject();
            signObj.put("inspection", "4G-4G-4G-4G-4G-4G");
            reqObj.put("payload", signObj);
            LogUtil.writeLog(TAG, "[4G] send cmd for carSelfCheck.(req=" + reqObj.toString() + ")");
            HostRemoteControlManager.getInstance().call(reqObj.toString(), iCallbackCarChkBy4G);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
            stopParsingChkResult();
            resetGlobalState(true);
            showLimitHwShortToast(getResStr(R.string.car_chk_failed));
        }
    }

    /** 接收自检返回消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CarCheckEvent msg) {
        // Runs on the main thread. A payload is parsed only while a check is running and a result
        // is still awaited, and the flag is cleared first so only the first event is used. A null
        // payload is handled inside parseChkResult.
        String payload = msg.getInspectionData();
        if (this.curGlobalState == 1 && this.isWaitingResult) {
            this.isWaitingResult = false;
            LogUtil.writeLog(TAG, "received EventBus msg for carSelfChk.(" + payload + ")");
            parseChkResult(payload);
        } else {
            LogUtil.writeLog(TAG, "received EventBus msg for carSelfChk while not start chk so ignored.(" + payload + ")");
        }
    }

    /** 蓝牙自检请求结果回调处理 */
    private final ICallback iCallbackCarChkByBle = new ICallback() {
        @Override
        public void onSuccess(int errCode, String errStr, String resultStr) {
            String message = "errCode=" + errCode + ",errMsg=" + errStr + ",response=" + resultStr;
            LogUtil.writeLog(TAG, "[BLE] carSelfCheck send cmd onSuccess.(" + message + ")");
            // Acknowledgement of the send: the send timeout is replaced by a fresh receive
            // timeout, within which the result event must arrive.
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_RECEIVE_RESULT_TIMEOUT, RECEIVE_RESULT_TIMEOUT_MILLIS);
        }

        @Override
        public void onFailure(int errCode, String errStr, String resultStr) {
            // On failure the send timeout is cancelled and the screen is reset on the UI thread.
            // runOnUiThread runs the reset at once when already on the main thread and posts it
            // otherwise.
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            String message = "errCode=" + errCode + ",errMsg=" + errStr + ",response=" + resultStr;
            LogUtil.writeLog(TAG, "[BLE] carSelfCheck send cmd onFailure.(" + message + ")");
            stopParsingChkResult();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetGlobalState(true);
                        showLimitHwShortToast(getResStr(R.string.car_chk_failed));
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }
            });
        }
    };

    /** 4G自检请求结果回调处理 */
    private final ICallback iCallbackCarChkBy4G = new ICallback() {
        @Override
        public void onSuccess(int errCode, String errStr, String resultStr) {
            // Same handling as the BLE success callback: swap the send timeout for a receive
            // timeout.
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            handler.removeMessages(MSG_RECEIVE_RESULT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_RECEIVE_RESULT_TIMEOUT, RECEIVE_RESULT_TIMEOUT_MILLIS);
            String message = "errCode=" + errCode + ",errMsg=" + errStr + ",response=" + resultStr;
            LogUtil.writeLog(TAG, "[4G] carSelfCheck send cmd onSuccess.(" + message + ")");
        }

        @Override
        public void onFailure(int errCode, String errStr, String resultStr) {
            // Same failure handling as the BLE callback.
            handler.removeMessages(MSG_SEND_CMD_TIMEOUT);
            String message = "errCode=" + errCode + ",errMsg=" + errStr + ",response=" + resultStr;
            LogUtil.writeLog(TAG, "[4G] carSelfCheck send cmd onFailure.(" + message + ")");
            stopParsingChkResult();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetGlobalState(true);
                        showLimitHwShortToast(getResStr(R.string.car_chk_failed));
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }
            });
        }
    };

    /** 车辆自检结果列表适配器 */
    private class MyListAdapter extends BaseAdapter {
        /**
         * One row per group. Each row's content depends on both curGlobalState and the group's own
         * state.
         */
        @Override
        public int getCount() {
            return chkGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return chkGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 在指定容器中新增自定义子项显示
         *
         * @param child  自定义容器对象
         * @param values 子项编号数组
         * @param normal 子项对应正确性
         */
        private void addCustomChildItem(ViewGroup child, int[] values, boolean[] normal) {
            // Does nothing on null input or when the number and normal arrays differ in length.
            // Old child rows are removed first so a recycled row does not keep items from another
            // group.
            if (child == null || values == null || normal == null) {
                return;
            }
            if (values.length != normal.length) {
                return;
            }
            child.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(CarCheckActivity.this);
            for (int i = 0; i < values.length; i++) { // 只显示检测异常的子项
                // Only abnormal items with a non-negative number get a row, so a fully normal
                // group adds nothing.
                if (values[i] >= 0 && !normal[i]) {
                    View view = inflater.inflate(R.layout.item_car_check_child, child, false);
                    final String title = InspectionInfo.getItemName(getResources(), values[i]);
                    final String name = InspectionInfo.getItemName(getResources(), values[i]);
                    // The boolean chooses between the two texts stored as reason and solution, and
                    // both are passed on to BrokenInfoActivity when the row's arrow is tapped.
                    final String reason = InspectionInfo.getItemContent(getResources(), values[i], true);
                    final String solution = InspectionInfo.getItemContent(getResources(), values[i], false);
                    TextView tv_child_name = view.findViewById(R.id.tv_child_name);
                    tv_child_name.setText(name);
                    view.findViewById(R.id.iv_child_jump_to).setOnClickListener((view1) -> {
                        Intent intent = new Intent(CarCheckActivity.this, BrokenInfoActivity.class);
                        intent.putExtra("tag_broken_title", title);
                        intent.putExtra("tag_broken_reason", reason);
                        intent.putExtra("tag_broken_solution", solution);
                        startActivity(intent);
                    });
                    child.addView(view);
                }
            }
        }

        /**
         * A new row is inflated only when there is no view to recycle, and the holder is kept in
         * the view's tag for reuse. Idle state hides everything but the name. Checking state shows
         * group state 1 as finished with a result, 2 as running and any other value as blank. Done
         * state shows every group as finished.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CarCheckActivity.this).inflate(R.layout.item_car_check, parent, false);
                holder = new ViewHolder();
                holder.tv_group_name = convertView.findViewById(R.id.tv_group_name);
                holder.tv_chk_state = convertView.findViewById(R.id.tv_chk_state);
                holder.iv_chk_result = convertView.findViewById(R.id.iv_chk_result);
                holder.lin_child_cnt = convertView.findViewById(R.id.lin_child_cnt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CarCheckGroup group = chkGroupList.get(position);
            holder.tv_group_name.setText(group.getName());
            holder.iv_chk_result.setVisibility(View.GONE);
            if (curGlobalState == 0) {
                holder.tv_chk_state.setVisibility(View.GONE);
                holder.iv_chk_result.setVisibility(View.GONE);
                holder.lin_child_cnt.setVisibility(View.GONE);
            } else if (curGlobalState == 1) {
                int _state = group.getState();
                if (_state == 1) {
                    holder.iv_chk_result.setVisibility(View.VISIBLE);
                    // A group shows the ok icon and finish label only when isAllItemOk holds.
                    // Otherwise the exception icon appears with the list of abnormal items below
                    // it.
                    if (group.isAllItemOk()) {
                        holder.tv_chk_state.setVisibility(View.VISIBLE);
                        holder.tv_chk_state.setText(getResStr(R.string.btn_finish));
                        holder.iv_chk_result.setImageResource(R.mipmap.self_chk_ok_icon);
                        holder.lin_child_cnt.setVisibility(View.GONE);  // 隐藏子项
                    } else {
                        holder.tv_chk_state.setVisibility(View.GONE);
                        holder.iv_chk_result.setImageResource(R.mipmap.self_chk_exp_icon);
                        holder.lin_child_cnt.setVisibility(View.VISIBLE);   // 显示子项
                        addCustomChildItem(holder.lin_child_cnt, group.getChildren(), group.getNormal());
                    }
                } else if (_state == 2) {
                    holder.tv_chk_state.setText(getResStr(R.string.car_chk_item_running));
                    holder.tv_chk_state.setVisibility(View.VISIBLE);
                    holder.iv_chk_result.setVisibility(View.GONE);
                } else {
                    holder.tv_chk_state.setVisibility(View.GONE);
                    holder.iv_chk_result.setVisibility(View.GONE);
                }
            } else {
                // In the done state, each group's per-item results decide its look, whatever its
                // own state value.
                holder.iv_chk_result.setVisibility(View.VISIBLE);
                if (group.isAllItemOk()) {
                    holder.tv_chk_state.setVisibility(View.VISIBLE);
                    holder.tv_chk_state.setText(getResStr(R.string.btn_finish));
                    holder.iv_chk_result.setImageResource(R.mipmap.self_chk_ok_icon);
                    holder.lin_child_cnt.setVisibility(View.GONE);  // 隐藏子项
                } else {
                    holder.tv_chk_state.setVisibility(View.GONE);
                    holder.iv_chk_result.setImageResource(R.mipmap.self_chk_exp_icon);
                    holder.lin_child_cnt.setVisibility(View.VISIBLE);   // 显示子项
                    addCustomChildItem(holder.lin_child_cnt, group.getChildren(), group.getNormal());
                }
            }
            return convertView;
        }
    }

    /** 列表项视图持有者 **/
    private static class ViewHolder {
        /**
         * Holds the views looked up when a row is first inflated, so recycled rows are rebound
         * without searching the view tree again.
         */
        TextView tv_group_name;
        TextView tv_chk_state;
        ImageView iv_chk_result;
        LinearLayout lin_child_cnt;
    }

}
