/*
 * Two-button dialog that maps confirm to onGoDownload and cancel to onCancel on its listener.
 */
package com.dralanix.xdsplugin.dialog;

import android.content.Context;

import com.dralanix.xdsplugin.R;

/**
 * Huawei Health is missing: offers to download it.
 */
public class DownloadHealthKitDialog extends TwoButtonDialog {

    private Listener mListener;

    public DownloadHealthKitDialog(Context context) {
        super(context, R.layout.dialog_download_health_kit);
    }

    @Override
    void onCancelClick() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    void onConfirmClick() {
        if (mListener != null) {
            mListener.onGoDownload();
        }
    }

    /**
     * Only one listener is kept: a second call replaces the first, and null turns the forwarding
     * off.
     */
    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        void onCancel();

        void onGoDownload();
    }
}
