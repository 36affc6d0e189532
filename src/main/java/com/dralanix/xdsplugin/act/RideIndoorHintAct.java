/*
 * Hint page shown before indoor riding. It posts the same MainPageEvent when it opens and again on
 * each start tap. A start tap is refused when BLE is offline, or when a cycling mode reported
 * within the last 5 seconds equals 1. Otherwise it opens RideIndoorPreAct and closes itself.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.event.MainPageEvent;
import com.dralanix.xdsplugin.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 室内骑行提示页面
 */
public class RideIndoorHintAct extends BaseActivity {
    private static final String TAG = RideIndoorHintAct.class.getSimpleName() + "_DEBUG";
    /**
     * A single event instance built with 1000 is reused for every post from this page.
     */
    private final MainPageEvent mainPageEvent = new MainPageEvent(1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_indoor_hint);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tlt_2_tv_title)).setText(getResStr(R.string.ride_indoor_title));
        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);
        findViewById(R.id.tv_indoor_hint_start_sport).setOnClickListener(this);
        //通知主页
        EventBus.getDefault().post(mainPageEvent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            finish();
        } else if (v.getId() == R.id.tv_indoor_hint_start_sport) {
            //通知主页
            EventBus.getDefault().post(mainPageEvent);

            //蓝牙未连接时不允许开始
            if (!(ConstData.get().getLocalState().isOnLineBle())) {
                // A start tap with BLE offline only shows a toast and leaves the user on this
                // page.
                LogUtil.writeLog(TAG, "try go indoorRunPage while ble disconnected so forbid.[★]");
                showLimitHwShortToast(getResStr(R.string.ride_indoor_no_ble_start));
                return;
            }
            // The mode's age is measured against the last update time; for example, an update 3000
            // ms ago gives 3000, which is under 5000 and counts as real time.
            long modeUpdateTime = ConstData.get().getCarStateData().getCyclingModeUpdateTime();
            long modeAgeMillis = System.currentTimeMillis() - modeUpdateTime;
            //骑行模式在5秒内有更新才认为是实时的
            if (modeAgeMillis < 5000L) {
                if (ConstData.get().getCarStateData().getCyclingMode() == 1) {
                    showLimitHwShortToast(getResStr(R.string.ride_indoor_speed_not_0_start));
                    LogUtil.writeLog(TAG, "try go indoorRunPage while cyclingMode limited so forbid.[★]");
                    return;
                }
            } else {
                //再通知一次,以便重新获取骑行模式
                EventBus.getDefault().post(mainPageEvent);
                // A stale mode does not block starting; RideIndoorPreAct checks freshness and mode
                // again when its countdown ends.
                LogUtil.writeLog(TAG, "no realtime cyclingMode so try request for recheck.");
            }
            LogUtil.writeLog(TAG, "init reset exitMark for prevent error report from device.(△)");
            //启动骑行（准备）页面
            startActivity(new Intent(RideIndoorHintAct.this, RideIndoorPreAct.class));
            // Finishing means back from the countdown page does not return to this hint.
            finish();
        }
    }
}
