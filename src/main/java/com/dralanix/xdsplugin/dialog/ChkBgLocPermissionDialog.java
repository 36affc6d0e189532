/*
 * Shows a prompt about the background location permission at the bottom of the screen, at full
 * width, using the MyDialogDayNight style. Callers can replace the message through setText. Cancel
 * and confirm each call the optional Listener and then dismiss.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

/**
 * @描述 检查后台定位权限提示
 */
public class ChkBgLocPermissionDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned during construction, so setText is usable as soon as the constructor returns.
     */
    private TextView tv_content;

    private Listener mListener;

    public ChkBgLocPermissionDialog(Context context) {
        super(context, R.style.MyDialogDayNight);
        setContentView(R.layout.dialog_chk_bg_loc_permission);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initView();
    }

    private void initView(){
        tv_content = findViewById(R.id.tv_content);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    /**
     * Only null is skipped, and an empty string blanks the message.
     */
    public void setText(String content){
        if(content == null){
            return;
        }
        tv_content.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss whether or not a listener exists; the callback runs first.
        if (v.getId() == R.id.tv_cancel) {
            if(mListener != null)mListener.cancel();
            dismiss();

        } else if(v.getId() == R.id.tv_confirm){
            if(mListener != null)mListener.confirm();
            dismiss();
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
