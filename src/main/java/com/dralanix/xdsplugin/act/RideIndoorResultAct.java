/*
 * Activity that shows the result of one indoor ride. It takes a ride id from the launching intent,
 * shows a waiting dialog, and polls the cloud for the last ride record until a record whose id
 * matches arrives. Control runs through one Handler. Showing the wait dialog schedules a request
 * after 2 s, and each request spends one retry and arms a 3 s timeout. A response, an error or a
 * timeout then either schedules another request or closes the dialog and shows a force-exit
 * dialog. A matched record goes into the shared ConstData cloud holder, and the refresh message
 * reads it back from there to fill the summary texts and the three charts.
 */
package com.dralanix.xdsplugin.act;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsCadenceDetail;
import com.dralanix.xdsplugin.data.xds.XdsCdsRateDetail;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsSpeedDetail;
import com.dralanix.xdsplugin.dialog.ForceErrorDialog;
import com.dralanix.xdsplugin.dialog.WaitRideResultDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.dralanix.xdsplugin.view.SportCadenceChart;
import com.dralanix.xdsplugin.view.SportSpeedChart;
import com.dralanix.xdsplugin.view.StepPowerChart;

import java.util.List;

/**
 * 骑行本次数据统计结果显示Activity
 */
@SuppressWarnings("AlibabaAvoidManuallyCreateThread")
public class RideIndoorResultAct extends BaseActivity {
    private static final String TAG = RideIndoorResultAct.class.getSimpleName() + "_DEBUG";

    /**
     * Intent extra key that callers must fill with the id of the ride to show; if the value is
     * missing or empty, initView finishes the activity before any request is scheduled.
     */
    public static final String TAG_TARGET_UUID = "tag_target_uuid";
    /**
     * Compared with getBizRideStatiId of each record response, and only an equal value is accepted
     * as this ride's result.
     */
    private String targetUuid;

    /**
     * Overlay whose alpha follows the scroll position: 0 at the top, reaching 1 once the page has
     * scrolled by the height of the title area.
     */
    private View v_bgChgAlpha;
    private ViewGroup lay_ride_detail_title_area;
    private ScrollView sv_ride_result_main;
    private TextView tv_ele_generate_percent_indoor;
    private TextView tv_ride_mileage_indoor;
    private TextView tv_ride_mileage_indoor_unit;
    private TextView tv_ride_time_count_indoor;
    private TextView tv_take_energy_indoor;
    private TextView tv_ave_ride_power_indoor;
    private TextView tv_ave_ride_frequency_indoor;
    private TextView tv_ave_speed_indoor;
    private TextView tv_ave_speed_indoor_unit;

    private TextView tv_speed_title_unit;
    private TextView tv_chart_ave_speed;
    private TextView tv_chart_max_speed;
    private SportSpeedChart ssc_speed_detail;

    private TextView tv_chart_ave_step_power;
    private TextView tv_chart_max_step_power;
    private StepPowerChart spc_power_detail;

    private TextView tv_chart_ave_cadence;
    private TextView tv_chart_max_cadence;
    private SportCadenceChart scc_cadence_detail;

    /**
     * Only one wait dialog exists at a time, because showWaitRideResultDialog dismisses the
     * current one before creating another.
     */
    private WaitRideResultDialog waitRideResultDialog;
    /**
     * Attempt budget shared by the response, error and timeout paths but decremented only in
     * sendReqForLastSportRecord. Trace from 5: attempts one to five leave 4, 3, 2, 1, 0, and the
     * next failure finds 0 and ends the wait.
     */
    private int retryTimes = 5;
    /**
     * Set once a record with the matching id arrives; after that, running out of retries only
     * closes the wait dialog instead of forcing an exit.
     */
    private boolean matchResultOk = false;

    /**
     * Message codes handled by the Handler callback: send a request, refresh the UI from the
     * stored record, or check whether a request timed out.
     */
    private final int MSG_REQ_FOR_RIDE_LAST_RECORD = 1000;
    private final int MSG_REFRESH_RIDE_LAST_RECORD_UI = 1001;
    private final int MSG_CHK_REQUEST_TIMEOUT = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_ride_indoor_result);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending request, timeout and refresh message so that none of them runs after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void error(FailureBean failureBean) {
        LogUtil.writeLog(TAG, "received error rsp.(" + failureBean.toString() + ")");
        // Only failures on the last-ride-record path take part in the retry logic; all other
        // failures are just logged.
        if (failureBean.getPathsEnum() == PathEnum.xdsRideSportLast) {
            // Clears the timeout check armed by the failed request, so this failure is not also
            // counted as a timeout.
            handler.removeCallbacksAndMessages(null);
            LogUtil.writeLog(TAG, "received xdsRideSportLast error rsp.(" + retryTimes + ")");
            if (retryTimes > 0) {
                // Schedules the next attempt 1.5 s later; the retry count is spent when that
                // request is sent, not here.
                handler.sendEmptyMessageDelayed(MSG_REQ_FOR_RIDE_LAST_RECORD, 1500);
                LogUtil.writeLog(TAG, "received xdsRideSportLast error rsp try again.");
            } else {
                // Retries are spent: without an earlier match the user gets a dialog whose
                // confirmation finishes the activity.
                if (!matchResultOk)
                {
                    showWaitRideResultDialog(false);
                    showForceExitDialog(getResStr(R.string.ride_result_load_fail_chk_net));
                } else {
                    showWaitRideResultDialog(false);
                    LogUtil.writeLog(TAG, "received xdsRideSportLast error rsp but matchResultOk.[△]");
                }
            }
        } else {
            LogUtil.writeLog(TAG, "received unknown error rsp.");
        }
    }

    @Override
    public void response(SuccessBean successBean) {
        LogUtil.writeLog(TAG, "received success rsp.("+successBean.toString()+")");
        if (successBean.getPathsEnum() == PathEnum.xdsRideSportLast) {
            // Cancels the pending timeout check for this request.
            handler.removeCallbacksAndMessages(null);
            // The data bean for this path is treated as a RideRecordRspBean; any other type would
            // throw a ClassCastException here.
            RideRecordRspBean rideRecordRspBean = (RideRecordRspBean) successBean.getDataBean();
            String currentUuid = rideRecordRspBean.getBizRideStatiId();
            // A null, empty or different id means the server has not yet produced this ride's
            // record. Example: targetUuid "A" and currentUuid "B" leads to another attempt 2.5 s
            // later while retries remain.
            if ((currentUuid == null) || (currentUuid.isEmpty()) || (!currentUuid.equals(targetUuid))) {
                String uuid = "targetUuid=" + targetUuid + ",currentUuid=" + currentUuid;
                LogUtil.writeLog(TAG, "received xdsRideSportLast rsp while uuid not match.("+uuid+")");
                if (retryTimes > 0) {
                    handler.sendEmptyMessageDelayed(MSG_REQ_FOR_RIDE_LAST_RECORD, 2500);
                    LogUtil.writeLog(TAG, "received xdsRideSportLast rsp while uuid not match try again.");
                } else {
                    if (!matchResultOk)
                    {
                        showWaitRideResultDialog(false);
                        showForceExitDialog(getResStr(R.string.ride_result_load_fail_chk_net));
                        LogUtil.writeLog(TAG, "received xdsRideSportLast rsp and retry failed so force exit.");
                    } else {
                        showWaitRideResultDialog(false);
                        LogUtil.writeLog(TAG, "received xdsRideSportLast error rsp but matchResultOk.[△]");
                    }
                }
            } else {
                // The record is stored in ConstData before the refresh is posted, because
                // updateView reads it from there and not from this bean.
                matchResultOk = true;
                showWaitRideResultDialog(false);
                ConstData.get().getXdsCloudData().setLastRideRecord(rideRecordRspBean);
                // Sent after the clearing above, so this refresh message is the only one left
                // pending.
                handler.sendEmptyMessage(MSG_REFRESH_RIDE_LAST_RECORD_UI);
                LogUtil.writeLog(TAG, "received xdsRideSportLast rsp with matched uuid success.");
            }
        } else {
            LogUtil.writeLog(TAG, "received unknown rsp.");
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon and the complete button both just finish the activity.
        if (v.getId() == R.id.tlt_2_ima_left) {
            LogUtil.writeLog(TAG, "user click back to exit.");
            finish();
        } else if (v.getId() == R.id.tv_ride_data_complete) {
            LogUtil.writeLog(TAG, "user click complete to exit.");
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);
        findViewById(R.id.tv_ride_data_complete).setOnClickListener(this);
        v_bgChgAlpha = findViewById(R.id.v_bgChgAlpha);
        // The overlay starts fully transparent in the control colour and only becomes visible as
        // the user scrolls.
        v_bgChgAlpha.setBackgroundColor(getColor(R.color.dn_ctrl));
        v_bgChgAlpha.setAlpha(0.0f);
        lay_ride_detail_title_area = (ViewGroup) findViewById(R.id.lay_ride_detail_title_area);
        sv_ride_result_main = (ScrollView) findViewById(R.id.sv_ride_result_main);
        sv_ride_result_main.setOnScrollChangeListener(
         (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Scrolled fraction of the title area height, clamped to the range 0 to 1. Example:
            // with a height of 200, scrollY 50 gives alpha 0.25 and scrollY 300 is clamped to 1.
            float movePercent = 1.0f * scrollY / lay_ride_detail_title_area.getHeight();
            if (movePercent < 0)
                movePercent = 0;
            if (movePercent > 1)
                movePercent = 1;
            v_bgChgAlpha.setAlpha(movePercent);
        });

        targetUuid = getIntent().getStringExtra(TAG_TARGET_UUID);
        // Without a target id no response could ever match, so the activity shows a toast and
        // returns before looking up views or starting the wait.
        if ((targetUuid == null) || (targetUuid.isEmpty()))
        {
            LogUtil.writeLog(TAG, "uuid from rideIndoorRun page is invalid.[★]");
            showHwShortToast(getResStr(R.string.ride_result_data_exp_cannot_load));
            finish();
            return;
        }
        tv_ele_generate_percent_indoor = (TextView) findViewById(R.id.tv_ele_generate_percent_indoor);
        tv_ride_mileage_indoor = (TextView) findViewById(R.id.tv_ride_mileage_indoor);
        tv_ride_mileage_indoor_unit = (TextView) findViewById(R.id.tv_ride_mileage_indoor_unit);
        tv_ride_time_count_indoor = (TextView) findViewById(R.id.tv_ride_time_count_indoor);
        tv_take_energy_indoor = (TextView) findViewById(R.id.tv_take_energy_indoor);
        tv_ave_ride_power_indoor = (TextView) findViewById(R.id.tv_ave_ride_power_indoor);
        tv_ave_speed_indoor = (TextView) findViewById(R.id.tv_ave_speed_indoor);
        tv_ave_speed_indoor_unit = (TextView) findViewById(R.id.tv_ave_speed_indoor_unit);
        tv_ave_ride_frequency_indoor = (TextView) findViewById(R.id.tv_ave_ride_frequency_indoor);

        tv_speed_title_unit = (TextView) findViewById(R.id.tv_speed_title_unit);
        tv_chart_ave_speed = (TextView) findViewById(R.id.tv_chart_ave_speed);
        tv_chart_max_speed = (TextView) findViewById(R.id.tv_chart_max_speed);
        ssc_speed_detail = (SportSpeedChart) findViewById(R.id.ssc_speed_detail);

        tv_chart_ave_step_power = (TextView) findViewById(R.id.tv_chart_ave_step_power);
        tv_chart_max_step_power = (TextView) findViewById(R.id.tv_chart_max_step_power);
        spc_power_detail = (StepPowerChart) findViewById(R.id.spc_power_detail);

        tv_chart_ave_cadence = (TextView) findViewById(R.id.tv_chart_ave_cadence);
        tv_chart_max_cadence = (TextView) findViewById(R.id.tv_chart_max_cadence);
        scc_cadence_detail = (SportCadenceChart) findViewById(R.id.scc_cadence_detail);

        // Showing the wait dialog also starts polling: the first request is sent 2 s later.
        showWaitRideResultDialog(true);
    }

    /**
     * Replaced on each call; its listener finishes the activity when the user confirms.
     */
    private ForceErrorDialog forceExitDialog = null;
    private void showForceExitDialog(String msg) {
        if (forceExitDialog != null)
        {
            forceExitDialog.dismiss();
            forceExitDialog = null;
        }
        forceExitDialog = new ForceErrorDialog(this, msg);
        forceExitDialog.setListener(() -> {
            finish();
            LogUtil.writeLog(TAG, "user force exit indoorRunAct for ble disconnected.[★]");
        });
        forceExitDialog.show();
    }

    /**
     * Created as a field during activity construction on the main thread, so its callback,
     * including requests and UI refreshes, runs on that thread.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_REQ_FOR_RIDE_LAST_RECORD) {
            sendReqForLastSportRecord();
        } else if (msg.what == MSG_REFRESH_RIDE_LAST_RECORD_UI) {
            updateView();
        } else if (msg.what == MSG_CHK_REQUEST_TIMEOUT) {
            // Reached when neither a response nor an error cleared this check within 3 s of the
            // request. It follows the same rule of retrying or ending, but its exit message uses a
            // different string.
            LogUtil.writeLog(TAG, "received xdsRideSportLast rsp timeout.("+retryTimes+")");
            if (retryTimes > 0) {
                this.handler.sendEmptyMessageDelayed(MSG_REQ_FOR_RIDE_LAST_RECORD, 1500);
                LogUtil.writeLog(TAG, "received xdsRideSportLast rsp timeout try again.");
            } else {
                if (!matchResultOk) {
                    showWaitRideResultDialog(false);
                    showForceExitDialog(getResStr(R.string.indoor_run_dev_end_show_ret));
                    LogUtil.writeLog(TAG, "received xdsRideSportLast rsp timeout retry failed so force exit.");
                } else {
                    showWaitRideResultDialog(false);
                    LogUtil.writeLog(TAG, "received xdsRideSportLast rsp timeout but matchResultOk.[△]");
                }
            }
        }
        // Returning false lets Handler.handleMessage run as well; that method is not overridden
        // here, so it does nothing.
        return false;
    });

    /**
     * With true, this replaces the dialog, clears every pending message and restarts polling after
     * 2 s. With false, it only closes the dialog and leaves the queued messages as they are.
     */
    private void showWaitRideResultDialog(boolean isShow) {
        if (waitRideResultDialog != null)
        {
            waitRideResultDialog.dismiss();
            waitRideResultDialog = null;
        }
        if (isShow) {
            waitRideResultDialog = new WaitRideResultDialog(this);
            waitRideResultDialog.show();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_REQ_FOR_RIDE_LAST_RECORD, 2000);
        }
    }

    /**
     * 请求骑行成绩数据
     */
    private void sendReqForLastSportRecord() {
        // Clears queued messages so that exactly one attempt and one timeout check are pending
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        // Without a network the page shows a toast and finishes, and no retry is spent and nothing
        // is scheduled.
        if (!ConstData.get().getLocalState().isNetAvailable())
        {
            LogUtil.writeLog(TAG, "try req for xdsRideSportLast while network not available.");
            showLimitHwShortToast(getResStr(R.string.net_exp_refresh_fail));
            finish();
        } else {
            // The retry budget is spent per attempt, with or without a token, so with the starting
            // value of 5 at most five attempts are made. The network-down path returns before this
            // and consumes none.
            retryTimes--;
            if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {
                LogUtil.writeLog(TAG, "try req for xdsRideSportLast...");
                // The request carries the cloud token, the device serial number and the device id;
                // its reply arrives through response() or error().
                XdsMainReqBean xdsMainReqBean = new XdsMainReqBean(PathEnum.xdsRideSportLast);
                xdsMainReqBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
                xdsMainReqBean.setDeviceId(ConstData.get().getDevice().getSn());
                xdsMainReqBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
                getUrl().postAsyncOrJson(xdsMainReqBean);
            } else {
                LogUtil.writeLog(TAG, "try req for xdsRideSportLast while token not available.");
            }
            // Arms the 3 s timeout check for both; a response or error clears it when a reply
            // arrives first, and without a token the wait is retried or ended by that check.
            handler.sendEmptyMessageDelayed(MSG_CHK_REQUEST_TIMEOUT, 3000);
        }
    }

    /**
     * 刷新页面
     */
    private void updateView() {
        // Any exception, for example from missing record fields, is only logged, and views not yet
        // set keep their previous text.
        try {
            RideRecordRspBean record = ConstData.get().getXdsCloudData().getLastRideRecord();
            if (record != null) {

                LogUtil.writeLog(TAG, "start update view for lastRideRecord.(" + record.toString() + ")");
                tv_ele_generate_percent_indoor.setText(XdsCloudInfo.calculateEleGenPercent(record.getPower()));
                // For British units, only the mileage and the average speed are converted from
                // kilometres and their unit labels switched; otherwise the values are shown as
                // received with kilometre labels.
                if (ConstData.get().getCarSettingData().isBritishUnit()) {
                    String mile = StringUtil.sortUiDouble1(StringUtil.chgKilometersToMiles(record.getMileage()));
                    String mileSpeed = StringUtil.sortUiDouble1(StringUtil.chgKilometersToMiles(record.getAverSpeed()));
                    tv_ride_mileage_indoor.setText(mile);
                    tv_ride_mileage_indoor_unit.setText(getResStr(R.string.mile));
                    tv_ave_speed_indoor.setText(mileSpeed);
                    tv_ave_speed_indoor_unit.setText(getResStr(R.string.unit_speed_mile_per_hour));
                } else {
                    tv_ride_mileage_indoor.setText(StringUtil.sortUiDouble1(record.getMileage()));
                    tv_ride_mileage_indoor_unit.setText(getResStr(R.string.kilometer));
                    tv_ave_speed_indoor.setText(StringUtil.sortUiDouble1(record.getAverSpeed()));
                    tv_ave_speed_indoor_unit.setText(getResStr(R.string.unit_speed_km_per_hour));
                }

                // Duration is multiplied by 60 and truncated to whole seconds, so it is treated as
                // minutes; for example, 12.5 becomes 750 s.
                long timeCount = (long)(record.getDuration() * 60.0);
                tv_ride_time_count_indoor.setText(TimeDateUtil.secondsToStandardTime(timeCount));
                // Calories are divided by 10000 before one-decimal formatting; for example,
                // 1234567 becomes 123.4567 before sortUiDouble1.
                tv_take_energy_indoor.setText(StringUtil.sortUiDouble1(record.getCalories()/10000.0));
                // The average-power text is filled from getAverCadenceRate, the same value shown
                // as the step-power chart average below.
                tv_ave_ride_power_indoor.setText(StringUtil.sortUiDouble1(record.getAverCadenceRate()));
                tv_ave_ride_frequency_indoor.setText(StringUtil.sortUiLong(record.getAverCadence()));

                List<XdsSpeedDetail> speedDetailList = record.getSpeedDetailList();
                // The speed chart gets the same unit flag, so its labels and maximum value match
                // the summary converted above.
                if (ConstData.get().getCarSettingData().isBritishUnit())
                {
                    tv_speed_title_unit.setText(getResStr(R.string.unit_speed_mile_per_hour));
                    tv_chart_ave_speed.setText(StringUtil.sortUiDouble1(StringUtil.chgKilometersToMiles(record.getAverSpeed())));
                    tv_chart_max_speed.setText(StringUtil.sortUiDouble1(StringUtil.chgKilometersToMiles(record.getMaxSpeed())));
                    ssc_speed_detail.setData(speedDetailList, true);
                } else {
                    tv_speed_title_unit.setText(getResStr(R.string.unit_speed_km_per_hour));
                    tv_chart_ave_speed.setText(StringUtil.sortUiDouble1(record.getAverSpeed()));
                    tv_chart_max_speed.setText(StringUtil.sortUiDouble1(record.getMaxSpeed()));
                    ssc_speed_detail.setData(speedDetailList, false);
                }

                // The step-power texts and chart use the cadence-rate fields of the record, while
                // the cadence chart below uses the cadence fields as whole numbers.
                tv_chart_ave_step_power.setText(StringUtil.sortUiDouble1(record.getAverCadenceRate()));
                tv_chart_max_step_power.setText(StringUtil.sortUiDouble1(record.getMaxCadenceRate()));
                List<XdsCdsRateDetail> cadenceRateDetailList = record.getCadenceRateDetailList();
                spc_power_detail.setData(cadenceRateDetailList);

                tv_chart_ave_cadence.setText(StringUtil.sortUiLong(record.getAverCadence()));
                tv_chart_max_cadence.setText(StringUtil.sortUiLong(record.getMaxCadence()));
                List<XdsCadenceDetail> cadenceDetailList = record.getCadenceDetailList();
                scc_cadence_detail.setData(cadenceDetailList);

            } else {
                LogUtil.writeLog(TAG, "try update ui while RideRecordRspBean is null.");
            }
        } catch (Exception e)
        {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
