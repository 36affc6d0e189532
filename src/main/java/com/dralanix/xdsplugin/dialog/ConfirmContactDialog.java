/*
 * Asks the user to confirm adding or changing a contact's phone number. setContact picks the add
 * or modify format string, puts the number into the message and remembers the number. Confirm
 * returns that remembered number through Listener.confirm, cancel calls Listener.cancel, and both
 * then dismiss. setContact is expected before show; otherwise confirm reports an empty string.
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

/**
 * @描述 确认添加/修改联系人问询对话框
 */
public class ConfirmContactDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ConfirmContactDialog.class.getSimpleName() + "_DEBUG";

    private Listener mListener;
    /**
     * Number recorded by setContact and returned on confirm. It is empty until setContact runs and
     * becomes null if setContact is given null.
     */
    private String phoneStr = "";
    private TextView tv_content;

    public ConfirmContactDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_confirm_contact);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initView();
    }

    private void initView(){
        tv_content = findViewById(R.id.tv_content);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    public void setContact(boolean isAdd, String phone){
        try{
            // Stored before the null substitution below, so the listener gets the caller's value
            // unchanged, while the message shows an empty string in its place.
            phoneStr = phone;
            String format;
            if(isAdd){
                format = XdsApplication.get().getString(R.string.fmt_ask_sure_add_contact);
            }else{
                format = XdsApplication.get().getString(R.string.fmt_ask_sure_mdf_contact);
            }
            if(phone == null)phone = "";
            String text = String.format(format,phone);
            tv_content.setText(text);
        }catch (Exception e){
            // A failure here, such as a format mismatch, is only logged. phoneStr has already been
            // updated by then.
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if(mListener != null){
                mListener.cancel();
            }
            dismiss();

        } else if(v.getId() == R.id.tv_confirm){
            // Returns the number saved by setContact rather than reading the view text.
            if(mListener != null){
                mListener.confirm(phoneStr);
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

        void confirm(String phone);
    }
}
