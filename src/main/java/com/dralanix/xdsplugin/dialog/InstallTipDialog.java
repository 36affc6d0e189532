/*
 * Bottom-anchored, full-width notice with tip text and a single confirm button. Confirm calls
 * Listener.onConfirm when a listener is set and always dismisses.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

public class InstallTipDialog extends Dialog implements View.OnClickListener {

    private Listener listener;
    private TextView tv_installTip;

    public InstallTipDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_install_tip);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Full width, anchored to the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        // The tip view is bound in the constructor, so setTips works before show.
        tv_installTip = findViewById(R.id.tv_installTip);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    public void setTips(String tips) {
        // Null clears the text instead of keeping the layout's default.
        tv_installTip.setText(null == tips ? "" : tips);
    }

    public void setListener(Listener inListener) {
        this.listener = inListener;
    }

    public interface Listener {
        void onConfirm();
    }
}
