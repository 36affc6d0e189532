/*
 * Two-button dialog with its own layout that forwards cancel and confirm clicks to a listener set
 * through setListener.
 */
package com.dralanix.xdsplugin.dialog;

import android.content.Context;

import com.dralanix.xdsplugin.R;

/**
 * Caller-ID display needs the car paired over classic Bluetooth; confirm leads to the system Bluetooth page.
 */
public class BleCallerSwitchDialog extends TwoButtonDialog {

    private Listener mListener;

    public BleCallerSwitchDialog(Context context) {
        super(context, R.layout.dialog_ble_caller_switch);
    }

    /**
     * With no listener set, a click reaches nothing here, and the listener can be replaced or
     * cleared with null at any time.
     */
    @Override
    void onCancelClick() {
        if (mListener != null) {
            mListener.cancel();
        }
    }

    @Override
    void onConfirmClick() {
        if (mListener != null) {
            mListener.confirm();
        }
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        void cancel();

        void confirm();
    }
}
