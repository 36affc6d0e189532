/*
 * Shows a live indoor-ride screen that re-reads the shared ride data in ConstData every 250 ms and
 * renders power, power intensity, distance, speed, time, energy and a generation percent, in km or
 * mile units. One Handler drives four message kinds: the first ride-start request, a one-shot
 * realtime data fetch, the periodic view refresh and a rainbow progress animation that runs only
 * between onResume and onPause. Ride control (1 start or continue, 2 pause, 0 stop) and property
 * reads go out as JSON requests through the host remote-control manager over BLE. Each request
 * needs the host to be bound and BLE to be online. A long press on the stop circle fills it on a
 * background thread over about 2.5 s and then ends the ride, while a nonzero exit value in the
 * ride data forces the screen closed; the volatile readyForceExit flag stops the long-press path
 * from acting once the forced exit has begun.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.RideIndoorData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.dialog.RideCompleteDialog;
import com.dralanix.xdsplugin.event.RideIndoorEvent;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.dralanix.xdsplugin.view.CircleImgView;
import com.dralanix.xdsplugin.view.RainbowGradient;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行详情 - 室内骑行详情
 */
public class RideIndoorRunAct extends BaseActivity implements RideCompleteDialog.RideCompleteListener
{
    private static final String TAG = RideIndoorRunAct.class.getSimpleName() + "_DEBUG";

    /**
     * Set once by startRidingFirstTime when the ride data is not paused; until then a play click
     * retries the start request instead of toggling pause.
     */
    private boolean bFirstRideStartOK = false;
    /**
     * True while BLE was last seen switched on and online, so the disconnect toast in
     * updateViewForRidingData shows once per drop rather than on every 250 ms refresh.
     */
    private boolean bLastBleOk = false;
    /**
     * Background thread that animates the long-press stop circle; replaced on each press and
     * interrupted on release.
     */
    private Thread drawStopThread = null;

    /**
     * Message ids for the handler below; each id is a separate loop or one-shot task, so
     * removeMessages on one id leaves the others queued.
     */
    private final int MSG_TRY_START_FIRST_RIDE    = 1001;
    private final int MSG_TRY_LOAD_RIDING_DATA    = 1002;
    private final int MSG_REFRESH_RIDING_DATA     = 1003;
    private final int MSG_REFRESH_RAINBOW_ANIMATION = 1004;

    /**
     * Runs on the main looper, so every branch may touch views directly; returning false still
     * passes the message on to Handler.handleMessage.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_TRY_START_FIRST_RIDE:
                    // Drops any other queued start request, so a burst of retry clicks sends the
                    // start command once.
                    handler.removeMessages(MSG_TRY_START_FIRST_RIDE);
                    LogUtil.writeLog(TAG, "handle msg try first start ride...");
                    // Value 1 asks the device to start or continue riding; see
                    // reqSwitchRidingSwitch.
                    reqSwitchRidingSwitch(1);
                    break;

                case MSG_TRY_LOAD_RIDING_DATA:
                    // One-shot fetch: nothing here reschedules it, so it runs once per send from
                    // startRidingFirstTime.
                    getAllRidingRealtimeData();
                    break;

                case MSG_REFRESH_RIDING_DATA:
                    // updateViewForRidingData reschedules itself, so this single case keeps the
                    // 250 ms refresh loop alive.
                    updateViewForRidingData();
                    break;

                case MSG_REFRESH_RAINBOW_ANIMATION: {
                    // Cleared first so a send from onResume and the self-reschedule below never
                    // leave two animation loops queued.
                    handler.removeMessages(MSG_REFRESH_RAINBOW_ANIMATION);

                    float rpmAutoCurPercent =
                            ConstData.get().getRideIndoorData().getRpmAutoReducePercent();
                    rv_indoor_run_progress.setCurProg(rpmAutoCurPercent);
                    // Redraws fast (every 50 ms) while the percent is at least 0.001 and slows to
                    // 500 ms once it has fallen to about zero; for example 0.4 gives 50 ms and 0.0
                    // gives 500 ms.
                    long lRefreshIntervalMs = (rpmAutoCurPercent >= 0.001 ? 50 : 500);
                    handler.sendEmptyMessageDelayed(
                            MSG_REFRESH_RAINBOW_ANIMATION, lRefreshIntervalMs);
                    break;
                }
                default: {
                    LogUtil.writeLog(TAG, "received unknown msg.(what="
                            + msg.what + ")");
                    break;
                }
            }
            // False lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is drawn under the transparent status bar.
        StatusBarUtil.transparencyBar(RideIndoorRunAct.this);
        setContentView(R.layout.activity_ride_indoor_run);
        initView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Guarded because registering an already registered subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.writeLog(TAG, "onResume().");
        // Starts the rainbow animation loop half a second after the screen becomes visible;
        // onPause stops it.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_RAINBOW_ANIMATION, 500);
    }

    @Override
    protected void onPause()
    {
        LogUtil.writeLog(TAG, "onPause().");
        // Only the animation loop is stopped here; the data refresh loop keeps running while
        // paused.
        handler.removeMessages(MSG_REFRESH_RAINBOW_ANIMATION);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Pairs with the registration in onStart, so RideIndoorEvent is received only while the
        // screen is started.
        if (EventBus.getDefault().isRegistered(RideIndoorRunAct.this)) {
            EventBus.getDefault().unregister(RideIndoorRunAct.this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Null token removes every pending message of all four kinds, ending the refresh and
        // animation loops before the shared ride data is reset.
        handler.removeCallbacksAndMessages(null);
        // Clears the shared ride state so the next screen does not start from this ride's values.
        ConstData.get().getRideIndoorData().reset();
        LogUtil.writeLog(TAG, "reset rideIndoorData when onDestroy().");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed: the user only sees a tip and must use the long-press stop
        // circle to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "tip for user's back click.");
            boolean bIsPausedNow = ConstData.get().getRideIndoorData().isPaused();
            String szTip = getResStr(R.string.indoor_run_left_scroll_when_riding);
            // The tip text depends on whether the ride is paused at the moment of the press.
            if (bIsPausedNow) {
                szTip = getResStr(R.string.indoor_run_left_scroll_when_paused);
            }
            showLimitHwShortToast(szTip);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_play_pause) {
            // Without BLE the screen cannot control the ride, so a tap while offline closes it
            // with a data error toast.
            if (!ConstData.get().getLocalState().isOnLineBle()) {
                LogUtil.writeLog(TAG, "user click play btn while ble disconnected.[★]");
                showLimitHwShortToast(getResStr(R.string.indoor_run_data_exp));
                finish();
                return;
            }

            if (bFirstRideStartOK) {
                boolean bPaused = ConstData.get().getRideIndoorData().isPaused();
                // Toggles state: paused sends 1 (continue), riding sends 2 (pause); the new state
                // reaches the icon through the next refresh.
                reqSwitchRidingSwitch(bPaused ? 1 : 2);
            } else {
                LogUtil.writeLog(TAG, "user click for retry first start riding.");
                // The first start never succeeded, so the tap re-queues the start request after
                // one second instead of toggling.
                handler.sendEmptyMessageDelayed(MSG_TRY_START_FIRST_RIDE, 1000);
            }
        }
    }

    @Override
    public void completeRide()
    {
        LogUtil.writeLog(TAG, "user select complete ride even short distance.");
        reqSwitchRidingSwitch(0);
        finish();
    }

    @Override
    public void continueRide()
    {
        LogUtil.writeLog(TAG, "user select continue ride when short distance.");
        reqSwitchRidingSwitch(1);
    }

    /**
     * Binds every view, sets the initial generation widgets visible, wires the play button and the
     * long-press circle, then starts the ride flow.
     */
    private void initView()
    {
        rv_indoor_run_progress = findViewById(R.id.rv_indoor_run_progress);
        tv_ride_power_intensity = findViewById(R.id.tv_ride_power_intensity);
        tv_ride_power = findViewById(R.id.tv_ride_power);
        tv_ride_distance = findViewById(R.id.tv_ride_distance);
        tv_ride_distance_unit = findViewById(R.id.tv_ride_distance_unit);
        tv_device_ride_time = findViewById(R.id.tv_device_ride_time);
        tv_ride_speed = findViewById(R.id.tv_ride_speed);
        tv_ride_speed_unit = findViewById(R.id.tv_ride_speed_unit);
        tv_ride_energy = findViewById(R.id.tv_ride_energy);

        tv_ele_generate_percent = findViewById(R.id.tv_ele_generate_percent);
        tv_ele_generate_percent.setVisibility(View.VISIBLE);
        tv_ele_generate_percent_unit = findViewById(R.id.tv_ele_generate_percent_unit);
        tv_ele_generate_percent_unit.setVisibility(View.VISIBLE);
        tv_ele_generate_title = findViewById(R.id.tv_ele_generate_title);
        tv_ele_generate_title.setVisibility(View.VISIBLE);
        tv_ele_full_tip = findViewById(R.id.tv_ele_full_tip);
        tv_ele_full_tip.setVisibility(View.GONE);

        iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
        // Starts on the play icon; updateViewForRidingData switches it to pause once the ride data
        // shows riding.
        iv_play_pause.setImageResource(R.mipmap.sports_play);
        iv_play_pause.setOnClickListener(RideIndoorRunAct.this);

        civ_waiting_stop = (CircleImgView) findViewById(R.id.civ_waiting_stop);
        civ_waiting_stop.setVisibility(View.VISIBLE);
        // Touch handling drives the long-press fill: down starts drawing, up stops it; returning
        // true keeps the stream of events coming to this listener.
        civ_waiting_stop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    drawStopCircle(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    drawStopCircle(false);
                    // Keeps the view's click semantics for accessibility since this listener
                    // consumes the touch.
                    view.performClick();
                }
                return true;
            }
        });

        LogUtil.writeLog(TAG, "reset and init rideIndoorData before first refresh ui.");
        // Must run before the first refresh and before startRidingFirstTime, both of which read
        // the paused state from this data.
        ConstData.get().getRideIndoorData().resetAndInit();
        // Queued rather than called, so the start request goes out on the next main-loop pass,
        // after initView returns.
        handler.sendEmptyMessage(MSG_TRY_START_FIRST_RIDE);
        handler.sendEmptyMessage(MSG_REFRESH_RIDING_DATA);
        // Checked directly on page init; if it does not mark the start, a later RideIndoorEvent
        // calls it again through onReceiveMsg.
        startRidingFirstTime(false);
    }

    /**
     * Copies the shared ride data into the views, handles a device exit request and reports BLE
     * loss, then reschedules itself in 250 ms.
     */
    private void updateViewForRidingData()
    {
        try {
            LogUtil.writeLog(TAG, "try start update view for riding data.");
            RideIndoorData rideDataInfo = ConstData.get().getRideIndoorData();
            boolean bIsPausedNow = rideDataInfo.isPaused();
            iv_play_pause.setImageResource(bIsPausedNow ? R.mipmap.sports_play : R.mipmap.sports_pause);

            long lExitReason = rideDataInfo.getExit();
            // Any nonzero exit value means the device ended the ride; the screen stops all loops
            // and closes, choosing a tip, the result screen or an error toast on the way.
            if (lExitReason != 0) {
                // Set before the loops are cleared so a long-press thread that is running sees it
                // and does not start a second exit.
                readyForceExit = true;
                handler.removeCallbacksAndMessages(null);
                LogUtil.writeLog(TAG, "received force exit request from device.(" + lExitReason + ")[☆]");
                double dCurrentMileageKm = rideDataInfo.getCurrentMileage();
                // A raw mileage below 5 counts as too short: for example 4.9 gives 490, under 500,
                // so only the exit tip flag is set and no result screen opens.
                if ((dCurrentMileageKm * 100) < 500) { // 低于记录仪骑行记录的距离
                    LogUtil.writeLog(TAG, "received force exit request from device while distance too short.[△]");
                    ConstData.get().getRideIndoorData().setNeedDevExitTip(true);
                } else {
                    String szUUID = rideDataInfo.getUuid();
                    // The result screen is keyed by this uuid, so without one only an error toast
                    // is shown.
                    if (szUUID == null || szUUID.isEmpty()) {
                        LogUtil.writeLog(TAG, "received force exit request from device while uuid is invalid.[☆]");
                        showHwShortToast(getResStr(R.string.indoor_run_dev_end_data_exp));
                    } else {
                        LogUtil.writeLog(TAG, "device notify force exit indoorRunAct to show result.[☆]");
                        Intent intent = new Intent(RideIndoorRunAct.this,
                                RideIndoorResultAct.class);
                        intent.putExtra("tag_target_uuid", szUUID);
                        startActivity(intent);
                    }
                }
                finish();
                // Returning inside the try skips the reschedule at the end, so the refresh loop
                // ends here.
                return;
            }

            long lCurrentDuration = rideDataInfo.getDuration();
            String szDurationTip = TimeDateUtil.secondsToStandardTime(lCurrentDuration);
            tv_device_ride_time.setText(szDurationTip);

            String szPowerOutput = StringUtil.sortUiLong(rideDataInfo.getCurrentPower());
            tv_ride_power.setText(szPowerOutput);

            // The raw calorie value is divided by 10000 before being shown with one decimal.
            String szCalories = StringUtil.sortUiDouble1(rideDataInfo.getCalories() / 10000.0f, null);
            tv_ride_energy.setText(szCalories);

            // Above 90 the four generation widgets are swapped for the full tip; at 90 or below
            // the percent is shown again, so the swap follows the value both ways.
            if (ConstData.get().getCarStateData().getSOC() > 90) {
                tv_ele_generate_percent.setVisibility(View.GONE);
                tv_ele_generate_percent_unit.setVisibility(View.GONE);
                tv_ele_generate_title.setVisibility(View.GONE);
                tv_ele_full_tip.setVisibility(View.VISIBLE);
            }else {
                tv_ele_full_tip.setVisibility(View.GONE);
                tv_ele_generate_percent.setVisibility(View.VISIBLE);
                tv_ele_generate_percent_unit.setVisibility(View.VISIBLE);
                tv_ele_generate_title.setVisibility(View.VISIBLE);
                tv_ele_generate_percent.setText(
                        XdsCloudInfo.calculateEleGenPercentNoUnit(rideDataInfo.getElectrogenesis()));
            }


            String szPwrIntensity = StringUtil.sortUiLong(rideDataInfo.getPowerIntensity());
            tv_ride_power_intensity.setText(szPwrIntensity);

            // Mileage and speed arrive as raw values in tenths; both branches divide by 10 before
            // display.
            if (ConstData.get().getCarSettingData().isBritishUnit()) {
                // 显示距离
                double dCurrentMileageKM = rideDataInfo.getCurrentMileage();
                // For example a raw value of 123 becomes 12.3 km before being converted to miles.
                dCurrentMileageKM = dCurrentMileageKM / 10;
                String szCurMileageMile = StringUtil.sortUiDouble1NoRound(
                        StringUtil.chgKilometersToMiles(dCurrentMileageKM));
                tv_ride_distance.setText(szCurMileageMile);
                tv_ride_distance_unit.setText(getResStr(R.string.ride_distance_mile));

                // 显示速度
                String szCurSpeedMile = StringUtil.sortUiDouble1NoRound(
                        StringUtil.chgKilometersToMiles(rideDataInfo.getSpeed() / 10.0f));
                tv_ride_speed.setText(szCurSpeedMile);
                tv_ride_speed_unit.setText(getResStr(R.string.ride_speed_mile));
            } else {
                double dCurrentMileage = rideDataInfo.getCurrentMileage();
                // No rounding: a raw 127 shows as 12.7; the NoRound formatter is named for
                // dropping further digits rather than rounding them.
                String szCurMileageKM = StringUtil.sortUiDouble1NoRound(dCurrentMileage / 10);
                tv_ride_distance.setText(szCurMileageKM);
                tv_ride_distance_unit.setText(getResStr(R.string.ride_distance_km));

                String szCurSpeedKM = StringUtil.sortUiDouble1NoRound(rideDataInfo.getSpeed() / 10.0f);
                tv_ride_speed.setText(szCurSpeedKM);
                tv_ride_speed_unit.setText(getResStr(R.string.ride_speed_km));
            }

            // Only a transition from connected to disconnected shows the toast; bLastBleOk is set
            // true again only by startRidingFirstTime.
            if (bLastBleOk) {
                if (!ConstData.get().getLocalState().isBleSwitchOn()
                        || !ConstData.get().getLocalState().isOnLineBle()) {
                    bLastBleOk = false;
                    showLimitHwShortToast(getResStr(R.string.indoor_run_ble_disconnected));
                    LogUtil.writeLog(TAG, "checked ble disconnected so show a toast tip.");
                }
            }
        } catch (Exception er) {
            LogUtil.writeLog(TAG, "exception when update riding data.(" + er.toString() + ")");
        }
        // Removing first keeps exactly one refresh queued, even when this runs from initView's
        // send and from its own reschedule.
        handler.removeMessages(MSG_REFRESH_RIDING_DATA);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_RIDING_DATA, 250);
    }

    /**
     * Long-press stop circle; SetCurrent takes the fill step from 0 to 100.
     */
    private CircleImgView civ_waiting_stop = null;
    /**
     * Volatile because the main thread sets it and the long-press thread reads it in its loop and
     * before acting.
     */
    private volatile boolean readyForceExit = false;
    /**
     * With bStart true starts a thread that fills the circle in 100 steps of 25 ms; with false it
     * only interrupts a running thread, whose own code then resets or completes the circle.
     */
    private void drawStopCircle(final boolean bStart) {
        try {
            // Any running fill is stopped first, so a new press never has two threads drawing the
            // circle.
            if (null != drawStopThread) {
                if (drawStopThread.isAlive()) {
                    try {
                        drawStopThread.interrupt();
                    } catch (Exception er) {
                        LogUtil.writeLog(TAG, er.toString());
                    }
                }
            }

            if (!bStart) {
                return;
            }

            // Once the device has forced an exit, no new long press is started.
            if (readyForceExit) {
                return;
            }

            drawStopThread = new Thread(() -> {
                try {
                    int i = 0;
                    // Each pass sleeps 25 ms then posts the next step to the UI thread, so a full
                    // fill of 100 steps takes about 2.5 s.
                    for (i = 0; !readyForceExit && !drawStopThread.isInterrupted() && i < 100; i++) {
                        try {
                            Thread.sleep(25);
                            final int current = i + 1;
                            runOnUiThread(() -> {
                                try {
                                    civ_waiting_stop.SetCurrent(current);
                                } catch (Exception er) {
                                    LogUtil.writeLog(TAG, er.toString());
                                }
                            });
                        } catch (Exception er) {
                            i++;
                            break;
                        }
                    }

                    // A completed loop leaves i at 100, which passes; a press released after about
                    // one second leaves it near 40 and the circle is reset instead.
                    if (i > 95) {
                        // 长按返回圆圈已画满视为用户确认离开
                        final boolean canExit = ConstData.get().getLocalState().isOnLineBle()
                                && ConstData.get().getLocalState().isBleSwitchOn();
                        runOnUiThread(() -> {
                            try {
                                if (canExit) {
                                    double dMileageKM = ConstData.get().getRideIndoorData().getCurrentMileage();
                                    // Same short-ride threshold as the forced-exit path: below it
                                    // the user is asked through RideCompleteDialog whether to end
                                    // or continue.
                                    if ((dMileageKM * 100) < 500) { // 低于记录仪骑行记录的距离
                                        LogUtil.writeLog(TAG, "user long click exit even through mileage too short.");
                                        // Each UI action rechecks the flag because a forced exit
                                        // may have closed the screen after the fill finished but
                                        // before this step ran.
                                        if (!readyForceExit) {
                                            civ_waiting_stop.SetCurrent(0);
                                            new RideCompleteDialog(RideIndoorRunAct.this,
                                                    RideIndoorRunAct.this).show();
                                        }
                                    } else {
                                        // The stop command goes out before the uuid check, so the
                                        // ride is ended even if the result screen cannot open.
                                        reqSwitchRidingSwitch(0);
                                        String szUUID = ConstData.get().getRideIndoorData().getUuid();
                                        if (szUUID == null || szUUID.isEmpty()) {
                                            LogUtil.writeLog(TAG, "uuid is invalid when user long click for exit.[★]");
                                            if (!readyForceExit) {
                                                civ_waiting_stop.SetCurrent(0);
                                                showHwShortToast(getResStr(R.string.indoor_run_dev_end_data_exp));
                                                finish();
                                            }
                                        } else {
                                            if (!readyForceExit) {
                                                Intent intent = new Intent(RideIndoorRunAct.this,
                                                        RideIndoorResultAct.class);
                                                intent.putExtra("tag_target_uuid", szUUID);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                LogUtil.writeLog(TAG, "received force exit during user long click for exit.(△)");
                                            }
                                        }
                                    }
                                } else {
                                    // With BLE off or offline the ride cannot be stopped by
                                    // command, so the screen just closes with a data error toast.
                                    LogUtil.writeLog(TAG, "user long click try finish riding while ble disconnected.[★]");
                                    if (!readyForceExit) {
                                        showLimitHwShortToast(getResStr(R.string.indoor_run_data_exp));
                                        finish();
                                    }
                                }
                            } catch (Exception er) {
                                LogUtil.writeLog(
                                        TAG, "exception when long click ready to exit.(" + er.toString() + ")");
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            try {
                                // Fill did not complete, so the circle goes back to empty.
                                civ_waiting_stop.SetCurrent(0);
                            } catch (Exception er) {
                                LogUtil.writeLog(
                                        TAG, "exception when reset after user cancel long click.(" + er.toString() + ")");
                            }
                        });
                    }
                } catch (Exception er) {
                    LogUtil.writeLog(TAG, er.toString());
                }
            });

            // Checked again after building the thread, so a forced exit that arrived meanwhile
            // keeps it from starting.
            if (!readyForceExit) {
                drawStopThread.start();
            }
        } catch (Exception er) {
            LogUtil.writeLog(TAG, "exception when draw stop circle.(" + bStart + ")");
        }
    }

    /**
     * Sends the ride switch command; values other than 0 and 1 are sent as 2, so any unknown value
     * acts as pause.
     */
    private void reqSwitchRidingSwitch(int ridingSwitch) {
        boolean bBind = HostRemoteControlManager.getInstance().isBind();
        // Without a bound host there is no channel to the device, so the request is dropped after
        // logging.
        if (!bBind) {
            LogUtil.writeLog(TAG, "switch ridingSwitch failed for SmartHome disconnected.");
            return;
        }
        if (0 == ridingSwitch) {
            LogUtil.writeLog(TAG, "try req for stop riding.");
        } else if (1 == ridingSwitch) {
            LogUtil.writeLog(TAG, "try req for start or continue riding.");
        } else {
            LogUtil.writeLog(TAG, "try req for pause riding.");
            ridingSwitch = 2;
        }

        // Checked after the logging above, so the intended action still appears in the log when
        // BLE is offline.
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "ble not available cannot switch ridingSwitch.");
            return;
        }
        LogUtil.writeLog(TAG, "send ridingSwitch cmd by ble.");
        // Writes the value under key action in service ridingSwitch; the callback only logs the
        // reply, and the screen learns the new state from the ride data.
        reqSendCommonPutCmdByBle("action", ridingSwitch, "ridingSwitch", iCallbackCommonPutBle);
    }

    /**
     * Sends six separate property reads, one per realtime field; each reply is only logged by
     * iCallbackCommonGetBle, and the views read the values from the shared ride data.
     */
    private void getAllRidingRealtimeData() {
        boolean bBind = HostRemoteControlManager.getInstance().isBind();
        if (!bBind) {
            LogUtil.writeLog(TAG, "try req riding data while SmartHome disconnected.");
            return;
        }

        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "ble not available cannot send cmd for getAllRidingRealtimeData.");
            return;
        }

        LogUtil.writeLog(TAG, "device ble online start getAllRidingRealtimeData.");
        reqSendCommonGetCmdByBle("powerIntensity", iCallbackCommonGetBle); // 功率强度(骑行实时)
        reqSendCommonGetCmdByBle("power", iCallbackCommonGetBle); // 瞬时功率（W）(骑行实时)
        reqSendCommonGetCmdByBle("CurrentMileage", iCallbackCommonGetBle); // 本次骑行总里程（0.1km）：(骑行实时)
        reqSendCommonGetCmdByBle("speed", iCallbackCommonGetBle); // 速度（0.1km/h）(骑行实时)
        reqSendCommonGetCmdByBle("cyclingGear", iCallbackCommonGetBle); // 档位(骑行实时)
        reqSendCommonGetCmdByBle("electrogenesis", iCallbackCommonGetBle); // 发电功率
    }

    /**
     * Builds a getBleDeviceProperty request carrying the device ids and MAC, with data as a nested
     * object holding sid; does nothing when BLE is offline.
     */
    private void reqSendCommonGetCmdByBle(String serviceId, ICallback callback) {
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "call getBleDeviceProperty while ble offline.(serviceId=" + serviceId + ")");
            return;
        }
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("functionName", "getBleDeviceProperty");
            jsonReq.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReq.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReq.put("bleMac", ConstData.get().getDevice().getMac());
            JSONObject jsonData = new JSONObject();
            jsonData.put("sid", serviceId);
            jsonReq.put("data", jsonData);
            LogUtil.writeLog(TAG, "try call getBleDeviceProperty.(req=" + jsonReq.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReq.toString(), callback);
        } catch (JSONException er) {
            LogUtil.writeLog(TAG, er.toString());
        }
    }

    /**
     * Builds a modifyBleDeviceProperty request; for example key action, value 2 and service
     * ridingSwitch put the string form of {"data":{"action":2},"serviceId":"ridingSwitch"} under
     * data.
     */
    private void reqSendCommonPutCmdByBle(String key, int value, String serviceId, ICallback callback) {
        if (!ConstData.get().getLocalState().isOnLineBle()) {
            LogUtil.writeLog(TAG, "send common put cmd by ble failed for ble offline.(serviceId=" + serviceId + ")");
            return;
        }
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("functionName", "modifyBleDeviceProperty");
            jsonReq.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonReq.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonReq.put("bleMac", ConstData.get().getDevice().getMac());
            JSONObject jsonValue = new JSONObject();
            jsonValue.put(key, value);
            JSONObject jsonData = new JSONObject();
            jsonData.put("data", jsonValue);
            jsonData.put("serviceId", serviceId);
            // data 以字符串形式下发
            jsonReq.put("data", jsonData.toString());
            LogUtil.writeLog(TAG, "[BLE] send common put cmd.(req=" + jsonReq.toString() + ")");
            HostRemoteControlManager.getInstance().call(jsonReq.toString(), callback);
        } catch (Exception er) {
            LogUtil.writeLog(TAG, er.toString());
        }
    }

    /**
     * Shared by all six property reads; both outcomes are only written to the log.
     */
    private final ICallback iCallbackCommonGetBle = new ICallback() {
        @Override
        public void onSuccess(int code, String s, String s1) {
            String szStatusTip = "errCode=" + code + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common get ICallback received rsp onSuccess.(" + szStatusTip + ")");
        }

        @Override
        public void onFailure(int code, String s, String s1) {
            String szStatusTip = "errCode=" + code + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common get ICallback received rsp onFailure.(" + szStatusTip + ")");
        }
    };

    /**
     * Shared by every ride switch command; success and failure are both only logged, so a failed
     * command leaves no trace on screen.
     */
    private final ICallback iCallbackCommonPutBle = new ICallback() {
        @Override
        public void onSuccess(int code, String s, String s1) {
            String szStatusTip = "errCode=" + code + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common put ICallback received rsp onSuccess.(" + szStatusTip + ")");
        }

        @Override
        public void onFailure(int code, String s, String s1) {
            String szStatusTip = "errCode=" + code + ",errMsg=" + s + ",response=" + s1;
            LogUtil.writeLog(TAG, "[BLE] common put ICallback received rsp onFailure.(" + szStatusTip + ")");
        }
    };

    /**
     * 第一次开始骑行一定要确保调用正确！后续继续或者暂停骑行都基与第一次的调用结果判断。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(RideIndoorEvent obj) {
        // Each RideIndoorEvent retries the first start check and refreshes the BLE flag, on the
        // main thread as set by the subscription.
        startRidingFirstTime(true);
    }

    /**
     * Marks the first start once the ride data is not paused, then starts the one-shot data load;
     * bEventTrigger only changes the log text.
     */
    private void startRidingFirstTime(boolean bEventTrigger) {
        synchronized (RideIndoorRunAct.this) {
            // The flag only turns true, so repeated events after a successful start change nothing
            // but the BLE flag below.
            if (!bFirstRideStartOK && !ConstData.get().getRideIndoorData().isPaused()) {
                synchronized (RideIndoorRunAct.this) {
                    bFirstRideStartOK = true;
                    handler.sendEmptyMessage(MSG_TRY_LOAD_RIDING_DATA);
                    LogUtil.writeLog(TAG, "first time indoorRiding start ok.("
                            + (bEventTrigger ? "EventBus" : "PageInit") + ")");
                }
            }
            // Recomputed on every call, so a later event after a BLE drop re-arms the disconnect
            // toast once the switch is on and BLE is online.
            bLastBleOk = (!ConstData.get().getLocalState().isBleSwitchOn()
                    || !ConstData.get().getLocalState().isOnLineBle()) ? false : true;
        }
    }

    /**
     * Rainbow progress bar driven by the animation loop with the automatic rpm reduce percent.
     */
    private RainbowGradient rv_indoor_run_progress = null;

    /**
     * Realtime value labels, filled on every refresh from the shared ride data.
     */
    private TextView tv_ride_power_intensity = null;
    private TextView tv_ride_power = null;
    private TextView tv_ride_distance = null;
    private TextView tv_ride_distance_unit = null;
    private TextView tv_device_ride_time = null;
    private TextView tv_ride_speed = null;
    private TextView tv_ride_speed_unit = null;
    private TextView tv_ride_energy = null;

    /**
     * Generation widgets: the percent, unit and title are shown together, or the full tip is shown
     * in their place.
     */
    private TextView tv_ele_generate_percent = null;
    private TextView tv_ele_generate_percent_unit = null;
    private TextView tv_ele_generate_title = null;
    private TextView tv_ele_full_tip = null;

    /**
     * Play and pause button; its icon follows the paused state of the ride data.
     */
    private ImageView iv_play_pause = null;
}
