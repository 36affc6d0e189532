/*
 * Binds the stop-service layout to TwoButtonDialog and turns its cancel and confirm taps into
 * StopServiceListener.cancel and stop; the base class dismisses the dialog after either call.
 */
package com.dralanix.xdsplugin.dialog;

import android.content.Context;

import com.dralanix.xdsplugin.R;

/**
 * Asks before the service is stopped and the agreement withdrawn.
 */
public class StopServiceDialog extends TwoButtonDialog {

    private StopServiceListener mListener;

    public StopServiceDialog(Context context) {
        super(context, R.layout.dialog_stop_service);
    }

    @Override
    void onCancelClick() {
        // With no listener set, a tap only dismisses the dialog.
        if (mListener != null) {
            mListener.cancel();
        }
    }

    @Override
    void onConfirmClick() {
        if (mListener != null) {
            mListener.stop();
        }
    }

    public void setListener(StopServiceListener mListener) {
        this.mListener = mListener;
    }

    public interface StopServiceListener {
        void cancel();

        void stop();
    }
}
