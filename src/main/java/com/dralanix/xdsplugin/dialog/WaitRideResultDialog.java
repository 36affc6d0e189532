/*
 * Shows a centered dialog while a ride result is awaited, using its own layout and the
 * MyDialogDayNight style. show(String) puts a non-null message into the text view before showing.
 * show() and a null message both keep the current text, which may be one set by an earlier call.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

public class  WaitRideResultDialog extends Dialog {
    private TextView tv_text;
    public WaitRideResultDialog(Context context) {
        super(context, R.style.MyDialogDayNight);
        setContentView(R.layout.dialog_wait_ride_result);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are written back from the window's current attributes, so the size
        // stays as the style gives it and only the gravity changes.
        lp.width = window.getAttributes().width;
        lp.height = window.getAttributes().height;
        window.setAttributes(lp);
        initView();
    }

    /**
     * Depends on setContentView having loaded the layout first; otherwise the lookup finds no text
     * view.
     */
    public void initView() {
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * The text is updated before the dialog is shown, so the new message is visible from the first
     * frame.
     */
    public void show(String text) {
        if (text != null) {
            tv_text.setText(text);
        }
        super.show();
    }

    public void show() {
        super.show();
    }
}
