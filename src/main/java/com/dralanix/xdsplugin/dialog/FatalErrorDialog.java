/*
 * Bottom-anchored dialog that shows fatal error text and offers two choices, ignore or stop. Both
 * buttons finish by dismissing. Ignore only notifies the Listener; stop notifies it, or, when no
 * listener is set, finishes the BaseActivity given to the constructor. The activity is held
 * through a WeakReference, so the dialog does not keep it from being collected.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.util.LogUtil;

import java.lang.ref.WeakReference;

public class FatalErrorDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = FatalErrorDialog.class.getSimpleName() + "_DEBUG";
    private TextView tv_ignore_tips;
    private TextView tv_stop_exit;
    private Listener listener;
    private final WeakReference<BaseActivity> activity;

    public FatalErrorDialog(BaseActivity activity, String info) {
        super(activity, R.style.MyDialogDayNight);
        setContentView(R.layout.dialog_fatal_error);
        this.activity = new WeakReference<>(activity);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView(info);
    }

    private void initView(String info) {
        // A null info keeps whatever text the layout defines.
        if (info != null) {
            TextView tv_fault_error_info = findViewById(R.id.tv_fault_error_info);
            tv_fault_error_info.setText(info);
        }
        tv_ignore_tips = findViewById(R.id.tv_ignore_tips);
        tv_ignore_tips.setOnClickListener(this);
        tv_stop_exit = findViewById(R.id.tv_stop_exit);
        tv_stop_exit.setOnClickListener(this);
    }

    public void setCustomIgnoreText(String customIgnoreText) {
        // Null clears the label to empty text; this works at any time because the constructor
        // always binds the view.
        tv_ignore_tips.setText(null == customIgnoreText ? "" : customIgnoreText);
    }

    public void setCustomStopText(String customStopText) {
        tv_stop_exit.setText(null == customStopText ? "" : customStopText);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_ignore_tips) {
            if (listener != null) {
                listener.onIgnore();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_stop_exit) {
            if (listener != null) {
                listener.onStopExit();
            } else {
                // Without a listener, stop falls back to finishing the activity, if it has not
                // been collected yet.
                LogUtil.writeLog(TAG, "confirm listener not set so default finish activity.");
                if (activity.get() != null) {
                    activity.get().finish();
                }
            }
            // Dismiss runs on both branches, after the callback or the finish.
            dismiss();
        }
    }

    public void setListener(Listener inListener) {
        this.listener = inListener;
    }

    public interface Listener {
        void onIgnore();

        void onStopExit();
    }
}
