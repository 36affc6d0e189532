/*
 * Shows a full-width dialog at the bottom of the screen with three auto-lock choices, indexed 0 to
 * 2, and a cancel button. On construction it inflates the layout, gives both the row layouts and
 * their radio views the same click handler, and checks the radio that matches the gear value read
 * from ConstData's car setting data. Tapping a row or its radio sends that index to the listener
 * given to setListener and then closes the dialog. Cancel only closes it, and the dialog writes
 * nothing back to the setting data.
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
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.view.HwStyleRadio;

/**
 * @描述 自动落锁设置
 */
public class AutoLockDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional receiver of the chosen index. While it is null, choices still close the dialog but
     * nothing is reported.
     */
    private AutoLockListener mListener;
    /**
     * Radio views for indexes 0, 1 and 2. Clicking one closes the dialog instead of only moving
     * the check mark.
     */
    private HwStyleRadio idx0Rb, idx1Rb, idx2Rb;

    public AutoLockDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_auto_lock);

        // Pins the window to the bottom edge and stretches it to the full width through the
        // window's layout params.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // initView must run before initData, because initData uses the radio fields that initView
        // assigns.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.dialog_auto_lock_0_lay).setOnClickListener(this);
        findViewById(R.id.dialog_auto_lock_1_lay).setOnClickListener(this);
        findViewById(R.id.dialog_auto_lock_2_lay).setOnClickListener(this);
        findViewById(R.id.dialog_auto_lock_cancel).setOnClickListener(this);

        idx0Rb = findViewById(R.id.dialog_auto_lock_0_rb);
        idx0Rb.setOnClickListener(this);

        idx1Rb = findViewById(R.id.dialog_auto_lock_1_rb);
        idx1Rb.setOnClickListener(this);

        idx2Rb = findViewById(R.id.dialog_auto_lock_2_rb);
        idx2Rb.setOnClickListener(this);
    }

    private void initData(){
        int gear_value = ConstData.get().getCarSettingData().getAutoLockGear();
        // A stored value outside 0 to 2 matches no case, so no radio is checked.
        switch (gear_value){
            case 1:
                idx1Rb.setChecked(true);
                break;
            case 2:
                idx2Rb.setChecked(true);
                break;
            case 0:
                idx0Rb.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each choice matches either its row layout id or its radio id, so a tap on the row and a
        // tap on the radio give the same index.
        if (v.getId() == R.id.dialog_auto_lock_0_lay || v.getId() == R.id.dialog_auto_lock_0_rb) {
            if (mListener != null) {
                mListener.autoLockTime(0);
            }
            dismiss();

        } else if (v.getId() == R.id.dialog_auto_lock_1_lay || v.getId() == R.id.dialog_auto_lock_1_rb) {
            if (mListener != null) {
                mListener.autoLockTime(1);
            }
            dismiss();

        } else if (v.getId() == R.id.dialog_auto_lock_2_lay || v.getId() == R.id.dialog_auto_lock_2_rb) {
            if (mListener != null) {
                mListener.autoLockTime(2);
            }
            dismiss();

        } else if (v.getId() == R.id.dialog_auto_lock_cancel) {
            // Cancel closes the dialog without calling the listener.
            dismiss();
        }
    }

    public void setListener(AutoLockListener mListener) {
        this.mListener = mListener;
    }

    public interface AutoLockListener {
        void autoLockTime(int type);
    }
}
