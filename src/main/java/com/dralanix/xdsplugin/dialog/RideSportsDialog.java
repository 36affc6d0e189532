/*
 * Bottom sheet for choosing outdoor or indoor riding. A tap on a row or on its radio checks that
 * radio and posts a delayed message to a Handler. When the message arrives, the handler calls the
 * matching listener method and dismisses the dialog. Every tap first clears pending messages, so
 * only the latest choice fires, and cancel clears them before dismissing, so no callback follows
 * it.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.view.HwStyleRadio;

/**
 * @Description 界面底部弹出 选择室内骑行室外骑行
 */
public class RideSportsDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = RideSportsDialog.class.getSimpleName() + "_DEBUG";
    private RideSportsListener rideSportsListener;
    private HwStyleRadio rb_go_ride_outdoor, rb_go_ride_indoor;
    /**
     * Message codes that tell the handler which delayed choice to deliver.
     */
    private final int MSG_DELAY_GO_OUTDOOR = 1000, MSG_DELAY_GO_INDOOR = 1001;
    /**
     * Uses the looper of the thread that constructs the dialog; returning true marks the message
     * as handled.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_DELAY_GO_OUTDOOR) {
            try {
                if (null != rideSportsListener) rideSportsListener.goToRideOutdoor();
                this.dismiss();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        } else if (msg.what == MSG_DELAY_GO_INDOOR) {
            try {
                if (null != rideSportsListener) rideSportsListener.goToRideIndoor();
                this.dismiss();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }
        return true;
    });


    public RideSportsDialog(@NonNull Context context, RideSportsListener listener) {
        super(context, R.style.MyDialogInfoDayNight);
        this.rideSportsListener = listener;
        this.setContentView(R.layout.dialog_ride_sports);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        rb_go_ride_outdoor = findViewById(R.id.rb_go_ride_outdoor);
        rb_go_ride_indoor = findViewById(R.id.rb_go_ride_indoor);
        // Both radios start unchecked, so nothing looks chosen until a tap.
        rb_go_ride_outdoor.setChecked(false);
        rb_go_ride_indoor.setChecked(false);
        rb_go_ride_outdoor.setOnClickListener(this);
        rb_go_ride_indoor.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.lay_go_ride_indoor).setOnClickListener(this);
        findViewById(R.id.lay_go_ride_outdoor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            try {
                // Dropping pending messages stops a choice tapped within the last 350 ms from
                // firing after cancel.
                handler.removeCallbacksAndMessages(null);
                this.dismiss();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        } else if (v.getId() == R.id.lay_go_ride_outdoor || v.getId() == R.id.rb_go_ride_outdoor) {
            try {
                // Clearing first means that tapping outdoor and then indoor within 350 ms delivers
                // only the indoor callback.
                handler.removeCallbacksAndMessages(null);
                rb_go_ride_outdoor.setChecked(true);
                rb_go_ride_indoor.setChecked(false);
                // The checked state stays visible for 350 ms before the callback and the
                // dismissal.
                handler.sendEmptyMessageDelayed(MSG_DELAY_GO_OUTDOOR, 350);
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        } else if (v.getId() == R.id.lay_go_ride_indoor || v.getId() == R.id.rb_go_ride_indoor) {
            try {
                handler.removeCallbacksAndMessages(null);
                rb_go_ride_outdoor.setChecked(false);
                rb_go_ride_indoor.setChecked(true);
                handler.sendEmptyMessageDelayed(MSG_DELAY_GO_INDOOR, 350);
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }
    }

    /**
     * Called from the handler, at most once per shown dialog, just before it dismisses.
     */
    public interface RideSportsListener {
        void goToRideOutdoor();

        void goToRideIndoor();
    }
}
