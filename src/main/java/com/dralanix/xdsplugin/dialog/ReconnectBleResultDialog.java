/*
 * Bottom-anchored, full-width dialog that shows a reconnection message set through setText and
 * offers two choices. Either button calls the matching Listener method, when one is set, and then
 * dismisses the dialog.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralanix.xdsplugin.R;

/**
 * @Description 显示重新连接蓝牙的结果
 */
public class ReconnectBleResultDialog extends Dialog implements View.OnClickListener {
    private TextView tv_tips;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ReconnectBleResultDialog(@NonNull Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        this.setContentView(R.layout.dialog_reconnect_ble_result);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        initView();
    }

    private void initView() {
        tv_tips = findViewById(R.id.tv_tips);
        findViewById(R.id.tv_retry_later).setOnClickListener(this);
        findViewById(R.id.tv_reconnect_immediately).setOnClickListener(this);
    }

    /**
     * Returns the dialog so a caller can chain show() after setting the message.
     */
    public ReconnectBleResultDialog setText(String text) {
        tv_tips.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, while the dialog is still showing; with no listener a
        // click only closes the dialog.
        if (v.getId() == R.id.tv_retry_later) {
            if (null != listener) listener.onRetryLater();
            this.dismiss();
        } else if (v.getId() == R.id.tv_reconnect_immediately) {
            if (null != listener) listener.onReconnectImmediately();
            this.dismiss();
        }
    }

    /**
     * One method per button, each called once per tap just before the dialog closes.
     */
    public interface Listener {
        void onRetryLater();
        void onReconnectImmediately();
    }
}
