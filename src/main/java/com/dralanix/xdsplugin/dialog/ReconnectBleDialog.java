/*
 * Bottom-anchored, full-width dialog with one text line; setText returns the dialog itself, so a
 * caller can write new ReconnectBleDialog(ctx).setText(...).show() in one chain.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

/**
 * "Connecting..." progress shown while BLE reconnects; the caller closes it on the result.
 */
public class ReconnectBleDialog extends Dialog {
    private final TextView tv_text;

    public ReconnectBleDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_reconnect_ble);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity BOTTOM and a MATCH_PARENT width pin the window to the screen's bottom edge
        // across its full width, while the height stays as the layout and style give it.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        tv_text = findViewById(R.id.tv_text);
    }

    public ReconnectBleDialog setText(String text) {
        tv_text.setText(text);
        return this;
    }
}
