/*
 * Shows a full-width confirmation dialog at the bottom of the screen with cancel and OK buttons.
 * Both buttons share one click handler: it calls the matching StopSelfChkListener method if a
 * listener was set, then dismisses, so either button closes the dialog even with no listener.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralanix.xdsplugin.R;

/**
 * @描述 关车自检
 */
public class CancelCarCheckDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays null until setListener is called. With no listener, the buttons only close the dialog.
     */
    private StopSelfChkListener mListener;

    public CancelCarCheckDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_cancel_car_check);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initUI();
    }

    private void initUI() {
        findViewById(R.id.dialog_stop_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_stop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In both branches the listener is called before dismiss.
        if (v.getId() == R.id.dialog_stop_cancel) {
            if (mListener != null) {
                mListener.stopCancel();
            }
            dismiss();

        } else if (v.getId() == R.id.dialog_stop_ok) {
            if (mListener != null) {
                mListener.stopOk();
            }
            dismiss();
        }
    }

    public void setListener(StopSelfChkListener mListener) {
        this.mListener = mListener;
    }

    public interface StopSelfChkListener {

        void stopCancel();

        void stopOk();
    }
}
