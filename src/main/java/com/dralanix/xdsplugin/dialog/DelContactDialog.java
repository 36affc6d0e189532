/*
 * Asks the user to confirm deleting a contact, showing the phone number after
 * StringUtil.getTelephoneMask has processed it inside a format string resource. The raw number is
 * not kept, so Listener.del takes no argument and the caller must track which contact was meant.
 * Each button calls the optional listener and then dismisses.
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
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;

/**
 * @描述 删除联系人确认对话框
 */
public class DelContactDialog extends Dialog implements View.OnClickListener {

    /**
     * Log tag for failures in setContactDesc.
     */
    private static final String TAG = DelContactDialog.class.getSimpleName() + "_DEBUG";

    private Listener mListener;
    private TextView tv_content;

    public DelContactDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_del_contact);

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
     * Masking happens before formatting, and only the masked text reaches the view.
     */
    public void setContactDesc(String phone){
        try{
            String phoneMask = StringUtil.getTelephoneMask(phone);
            String format = XdsApplication.get().getResStr(R.string.fmt_ask_sure_del_contact);
            String text = String.format(format,phoneMask);
            tv_content.setText(text);

        }catch (Exception e){
            // Any exception from masking, resource lookup or formatting is logged and the message
            // keeps its earlier text.
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and delete both dismiss, each after its optional callback.
        if (v.getId() == R.id.tv_cancel) {
            if(mListener != null){
                mListener.cancel();
            }
            dismiss();

        } else if(v.getId() == R.id.tv_confirm){
            if(mListener != null){
                mListener.del();
            }
            dismiss();
        }
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * @描述 回调接口
     */
    public interface Listener {

        void cancel();

        void del();
    }
}
