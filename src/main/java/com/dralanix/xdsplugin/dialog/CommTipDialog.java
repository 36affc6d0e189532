/*
 * Shows a general tip dialog at the bottom of the screen with a title, body and confirm button,
 * using the MyDialogInfoDayNight style and the dialog_comm_tip layout. setText changes only the
 * parts given a non-null value. Confirm calls the optional Listener and dismisses.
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
 * @描述 通用提示对话框
 */
public class CommTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Views looked up once in initView; only tv_confirm is clickable.
     */
    private TextView tv_title,tv_content,tv_confirm;

    private Listener mListener;

    public CommTipDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_comm_tip);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initView();
    }

    private void initView(){
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);

        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * Null leaves a view's text as it is. For example, setText("A", null, null) changes only the
     * title, and the body and button keep their layout text.
     */
    public void setText(String title,String content,String confirm){
        if(title != null){
            tv_title.setText(title);
        }
        if(content != null){
            tv_content.setText(content);
        }
        if(confirm != null){
            tv_confirm.setText(confirm);
        }
    }

    @Override
    public void onClick(View v) {
        // onConfirm runs before dismiss. A back-key cancel does not reach it.
        if (v.getId() == R.id.tv_confirm) {
            if(mListener != null)mListener.onConfirm();
            dismiss();
        }
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {

        void onConfirm();
    }
}
