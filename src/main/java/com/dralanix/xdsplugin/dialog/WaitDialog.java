/*
 * Shows a centered waiting dialog whose single text view can be given a new message at the moment
 * it is shown. Calling show(String) with null, or calling show(), keeps whatever text the view
 * already holds, so a message set by an earlier call stays.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

public class  WaitDialog extends Dialog {
    private TextView tv_text;
    public WaitDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_wait);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are copied back from the window's own current attributes, so the only
        // layout change here is the centered gravity.
        lp.width = window.getAttributes().width;
        lp.height = window.getAttributes().height;
        window.setAttributes(lp);
        initView();
    }

    /**
     * Must run after setContentView, because the text view is looked up in the layout that call
     * loads.
     */
    public void initView() {
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * The text is set before super.show(), so the dialog never appears showing the previous
     * message first.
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
