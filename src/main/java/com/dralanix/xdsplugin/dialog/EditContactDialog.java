/*
 * Lets the user edit an emergency contact's mobile number. The confirm button stays dimmed and not
 * clickable until the field's text passes StringUtil.isChinaCellphoneLegal. A text watcher re-runs
 * that check on every change, switching the hint colour and the confirm button's state. setContact
 * prefills the number, and because setting the text fires the watcher, a valid prefilled number
 * enables confirm at once. The listener's confirm returns a boolean that decides whether the
 * dialog closes, while cancel always closes it.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.StringUtil;

/**
 * @描述 编辑紧急联系人手机号
 */
public class EditContactDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = EditContactDialog.class.getSimpleName() + "_DEBUG";

    /**
     * Optional callback target. Its confirm result controls whether tapping confirm dismisses the
     * dialog.
     */
    private EditEmgContactListener mListener;
    private TextView tv_hint,tv_confirm;
    private EditText et_emg_phone;

    public EditContactDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_edit_contact);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initView();
    }

    private void initView(){
        et_emg_phone = findViewById(R.id.et_emg_phone);
        tv_hint = findViewById(R.id.tv_hint);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // setClickable(false) must come after setOnClickListener, because setOnClickListener makes
        // the view clickable again. The 0.6 alpha marks the button as disabled.
        tv_confirm.setClickable(false);
        tv_confirm.setAlpha(0.6f);

        // 实时检测合法性
        et_emg_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    // The check runs on the untrimmed text, while onClick trims before passing the
                    // number on. When invalid, the hint turns warning red and confirm is set to
                    // 0.6 alpha and not clickable. When valid, the hint returns to its normal
                    // colour and confirm to full alpha.
                    boolean chk = StringUtil.isChinaCellphoneLegal(editable.toString());
                    if(!chk){
                        tv_hint.setTextColor(getContext().getColor(R.color.dn_text_warn_red));
                        tv_confirm.setClickable(false);
                        tv_confirm.setAlpha(0.6f);
                    }else{
                        tv_hint.setTextColor(getContext().getColor(R.color.dn_hint));
                        tv_confirm.setClickable(true);
                        tv_confirm.setAlpha(1f);
                    }

                }catch (Exception e){
                    // An exception is logged and leaves the hint and button as they were.
                    Log.e(TAG,e.toString());
                }
            }
        });
    }

    /**
     * Null is ignored. setSelectAllOnFocus selects the prefilled number when the field gains
     * focus, so typing replaces it.
     */
    public void setContact(String phone){
        if(phone == null){
            return;
        }
        et_emg_phone.setText(phone);
        et_emg_phone.setSelectAllOnFocus(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.cancel();
            }
            dismiss();

        } else if(v.getId() == R.id.tv_confirm){
            //结果值
            boolean result = true;
            // With no listener the result stays true and the dialog closes. A listener can keep
            // the dialog open by returning false.
            if (mListener != null) {
                result = mListener.confirm(et_emg_phone.getText().toString().trim());
            }
            if(result)dismiss();
        }
    }

    public void setListener(EditEmgContactListener mListener) {
        this.mListener = mListener;
    }

    public interface EditEmgContactListener {

        void cancel();
        //返回true时关闭对话框
        boolean confirm(String phone);
    }
}
