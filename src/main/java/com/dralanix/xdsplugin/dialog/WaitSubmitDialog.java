/*
 * Shows a centered dialog while a submission is pending, with its own layout and the
 * MyDialogDayNight style. A non-null string passed to show(String) replaces the message before the
 * dialog appears. show() and a null string both leave the current text, so a message from an
 * earlier show stays visible.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

public class  WaitSubmitDialog extends Dialog {
    private TextView tv_text;
    public WaitSubmitDialog(Context context) {
        super(context, R.style.MyDialogDayNight);
        setContentView(R.layout.dialog_wait_submit);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are reassigned from the same window attributes, so the dialog keeps the
        // size given by its style and layout.
        lp.width = window.getAttributes().width;
        lp.height = window.getAttributes().height;
        window.setAttributes(lp);
        initView();
    }

    /**
     * Runs after setContentView so that the text view exists in the loaded layout when it is
     * looked up.
     */
    public void initView() {
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * Writing the text before super.show() keeps a previous message from flashing on screen.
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
