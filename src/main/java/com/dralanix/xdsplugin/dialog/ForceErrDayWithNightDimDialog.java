/*
 * Bottom-anchored, full-width error dialog with a single exit button, styled with
 * MyDialogDayWithNightDim. Tapping exit calls Listener.onStopExit if one is set, then dismisses.
 * The key listener reports back key events as handled, so back does not close the dialog through
 * the default cancel path. setListener returns the dialog for chaining.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * 白天模式的致命错误提示界面
 */
public class ForceErrDayWithNightDimDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ForceErrDayWithNightDimDialog.class.getSimpleName() + "_DEBUG";
    private TextView tv_force_exit;
    private Listener listener;

    public ForceErrDayWithNightDimDialog(Context context, String tips) {
        super(context, R.style.MyDialogDayWithNightDim);
        setContentView(R.layout.dialog_force_error_light);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Full width, anchored to the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        // Null tips become empty text, so the message view always gets set.
        initView(tips == null ? "" : tips);
        //拦截返回键
        this.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void initView(String warminfo) {
        TextView tv_fault_error_info = this.findViewById(R.id.tv_fault_error_info);
        tv_fault_error_info.setText(warminfo);
        tv_force_exit = this.findViewById(R.id.tv_force_exit);
        tv_force_exit.setOnClickListener(this);
    }

    public void setCustomStopText(String text) {
        // Null gives an empty label.
        tv_force_exit.setText(null == text ? "" : text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like the exit button: notify, dismiss, and consume the key. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "user press back as with click ok.");
            if (listener != null) {
                listener.onStopExit();
            }
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_force_exit) {
            if (listener != null) {
                listener.onStopExit();
            }
            dismiss();
        }
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ForceErrDayWithNightDimDialog setListener(Listener l) {
        this.listener = l;
        return this;
    }

    public interface Listener {
        void onStopExit();
    }
}
