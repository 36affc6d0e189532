/*
 * Bottom-anchored status dialog whose spinner and message are set through setShowProgress, which
 * can be called again while it shows. A tap on the dialog's layout dismisses it only while the
 * spinner is hidden.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralanix.xdsplugin.R;

/**
 * @Description 寻车弹框
 */
public class SeekCarDialog extends Dialog implements View.OnClickListener {
    private ProgressBar pb_seek_car_state;
    private TextView tv_seek_car_state;
    /**
     * Mirrors the spinner's visibility, and onClick reads it. It starts false, so a tap closes the
     * dialog until setShowProgress(true, ...) is called.
     */
    private boolean showProgress = false;

    public SeekCarDialog(@NonNull Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        this.setContentView(R.layout.dialog_seek_car);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        initView();
    }

    private void initView() {
        ViewGroup lay_seek_car = findViewById(R.id.lay_seek_car);
        lay_seek_car.setOnClickListener(this);
        // Both views are looked up inside lay_seek_car, the same layout that takes the taps.
        tv_seek_car_state = lay_seek_car.findViewById(R.id.tv_seek_car_state);
        pb_seek_car_state = lay_seek_car.findViewById(R.id.pb_seek_car_state);
    }

    /**
     * Returns the dialog for chaining. Passing true makes the spinner VISIBLE and blocks
     * tap-to-close; false sets it GONE so it takes no space.
     */
    public SeekCarDialog setShowProgress(boolean showProgress, String seekCarState) {
        this.showProgress = showProgress;
        pb_seek_car_state.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        tv_seek_car_state.setText(seekCarState);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Taps while showProgress is true are ignored and the dialog stays open.
        if (v.getId() == R.id.lay_seek_car) {
            //seeking的时候，禁止取消
            if (!showProgress) {
                this.dismiss();
            }
        }
    }
}
