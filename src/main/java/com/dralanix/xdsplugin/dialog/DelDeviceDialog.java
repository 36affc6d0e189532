/*
 * Two-button dialog whose confirm click calls del and whose cancel click calls cancel on the
 * registered listener.
 */
package com.dralanix.xdsplugin.dialog;

import android.content.Context;

import com.dralanix.xdsplugin.R;

/**
 * Asks before the device is deleted.
 */
public class DelDeviceDialog extends TwoButtonDialog {

    private DelDeviceListener mListener;

    public DelDeviceDialog(Context context) {
        super(context, R.layout.dialog_del_device);
    }

    @Override
    void onCancelClick() {
        if (mListener != null) {
            mListener.cancel();
        }
    }

    /**
     * Without a listener, confirm does nothing here, so set one before the dialog is shown.
     */
    @Override
    void onConfirmClick() {
        if (mListener != null) {
            mListener.del();
        }
    }

    public void setListener(DelDeviceListener mListener) {
        this.mListener = mListener;
    }

    public interface DelDeviceListener {
        void cancel();

        void del();
    }
}
