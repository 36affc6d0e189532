/*
 * Base for bottom-anchored two-button dialogs: the constructor inflates the subclass's layout and
 * registers itself as click listener on tv_cancel and tv_confirm, and onClick routes each tap to
 * the matching abstract hook before dismissing.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralanix.xdsplugin.R;

/**
 * A bottom dialog with the buttons tv_cancel and tv_confirm: a tap tells the subclass, then dismisses.
 */
abstract class TwoButtonDialog extends Dialog implements View.OnClickListener {

    TwoButtonDialog(Context context, int layoutId) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(layoutId);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Every layout passed in must contain both ids, or findViewById returns null and the
        // constructor fails with a NullPointerException.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    abstract void onCancelClick();

    abstract void onConfirmClick();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            onCancelClick();
            // dismiss runs after the hook, so the subclass still sees the dialog showing while it
            // reacts.
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            onConfirmClick();
            dismiss();
        }
    }
}
