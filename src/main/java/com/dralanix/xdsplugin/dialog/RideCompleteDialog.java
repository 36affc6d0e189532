/*
 * Bottom-anchored confirmation that offers to complete or continue the ride. The listener is fixed
 * at construction, and each option calls its method when the listener is non-null, then dismisses
 * the dialog.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dralanix.xdsplugin.R;

/**
 * @Description 骑行结束确认
 */
public class RideCompleteDialog extends Dialog {
    /**
     * May be null; then both options only close the dialog.
     */
    private final RideCompleteListener completeListener;

    public RideCompleteDialog(@NonNull Context context, RideCompleteListener listener) {
        super(context, R.style.MyDialogInfoDayWithNightDim);
        this.completeListener = listener;
        this.setContentView(R.layout.dialog_ride_complete);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        // Completing and continuing follow the same order: notify, then dismiss.
        findViewById(R.id.dialog_comp_complete_ride_txt).setOnClickListener(v -> {
            if (null != completeListener) completeListener.completeRide();
            this.dismiss();
        });
        findViewById(R.id.dialog_comp_continue_ride_txt).setOnClickListener(v -> {
            if (null != completeListener) completeListener.continueRide();
            this.dismiss();
        });
    }

    /**
     * Receives exactly one of the two calls per tap, before the dialog closes.
     */
    public interface RideCompleteListener {
        void completeRide();

        void continueRide();
    }
}
