/*
 * Countdown page before indoor riding: a Timer ticks once a second on the UI thread, showing 2 and
 * then 1. On the third tick it opens RideIndoorRunAct only if the cycling mode was updated within
 * 5 seconds and is not 1; otherwise it shows a toast and closes. stopTimer is called from
 * startTimer, startRideIndoor and onDestroy, so the timer is cancelled before a restart, before
 * moving on, and when the page is destroyed.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 室内骑行（准备）页面
 */
public class RideIndoorPreAct extends BaseActivity {
    private static final String TAG = RideIndoorPreAct.class.getSimpleName() + "_DEBUG";
    private Timer timer;
    private TextView tv_indoor_pre_num;
    /**
     * Changed only inside runOnUiThread, so reads and writes stay on the main thread.
     */
    private int timeNum = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(RideIndoorPreAct.this);
        setContentView(R.layout.activity_ride_indoor_pre);
        LogUtil.writeLog(TAG, "onCreate()...");
        tv_indoor_pre_num = (TextView) findViewById(R.id.tv_indoor_pre_num);
        startTimer();
    }

    /**
     * 启动倒计时定时器
     */
    private void startTimer() {
        // Cancelling first keeps at most one timer alive if startTimer is called again.
        stopTimer();
        timeNum = 3;
        timer = new Timer();
        // The first tick comes 1000 ms after scheduling and then every 1000 ms: at 1 s the count
        // goes to 2, at 2 s to 1, and at 3 s to 0, which triggers the check.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so view updates and activity calls are
                // posted to the UI thread.
                RideIndoorPreAct.this.runOnUiThread(() -> {
                    RideIndoorPreAct.this.timeNum--;
                    if (RideIndoorPreAct.this.timeNum > 0) {
                        RideIndoorPreAct.this.tv_indoor_pre_num.setText(String.valueOf(RideIndoorPreAct.this.timeNum));
                    } else {
                        long modeUpdateTime = ConstData.get().getCarStateData().getCyclingModeUpdateTime();
                        long modeAgeMillis = System.currentTimeMillis() - modeUpdateTime;
                        //骑行模式需在5秒内有更新且不为受限模式
                        boolean isCanIndoor = (modeAgeMillis < 5000L) & (ConstData.get().getCarStateData().getCyclingMode() != 1);
                        if (!isCanIndoor) {
                            RideIndoorPreAct.this.showLimitHwShortToast(RideIndoorPreAct.this.getResStr(R.string.ride_indoor_speed_not_0_start));
                            LogUtil.writeLog(TAG, "try go indoorRunPage while checked cyclingMode limited so forbid.[★]");
                            // A failed check closes the countdown page, and onDestroy then cancels
                            // the timer.
                            RideIndoorPreAct.this.finish();
                            return;
                        }
                        //正常启动run页面
                        LogUtil.writeLog(TAG, "cyclingMode checked ok try go indoorRunPage.");
                        //启动骑行（执行）页面
                        startRideIndoor();
                    }
                });
            }
        }, 1000L, 1000L);
    }

    /**
     * 启动室内骑行
     */
    private void startRideIndoor() {
        // The timer is stopped before leaving so no further ticks run against this page.
        stopTimer();
        //启动骑行（执行）页面
        startActivity(new Intent(RideIndoorPreAct.this, RideIndoorRunAct.class));
        finish();
    }

    /**
     * 关闭定时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.writeLog(TAG, "onDestroy()...");
        // The timer is cancelled before the superclass teardown, so no pending tick posts work to
        // a destroyed activity.
        stopTimer();
        super.onDestroy();
    }
}
