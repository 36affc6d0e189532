/*
 * Shows a full-width dialog at the bottom of the screen with two unit choices and a cancel button,
 * and reports the chosen unit to an optional listener. The constructor sets the content view
 * before initView looks up the rows and radios, and initData then checks the radio that matches
 * the stored unit setup. A tap on a row or on its radio reports 0 or 1 and closes the dialog,
 * while cancel only closes it.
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
 * 骑行单位设置对话框类
 */
public class UnitSetDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives 0 when the first row or radio is picked and 1 when the second is picked, the same
     * values initData reads from the stored setup.
     */
    public interface UnitSetListener {
        void changeUnit(int unit);
    }

    private HwStyleRadio oneRb;
    private HwStyleRadio twoRb;

    private UnitSetListener mListener;

    public UnitSetDialog( Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_unit_set);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity together with a MATCH_PARENT width makes the dialog a full-width panel
        // attached to the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.dialog_unit_set_1_lay).setOnClickListener(this);
        findViewById(R.id.dialog_unit_set_2_lay).setOnClickListener(this);
        findViewById(R.id.dialog_unit_set_cancel).setOnClickListener(this);

        oneRb = (HwStyleRadio) findViewById(R.id.dialog_unit_set_1_rb);
        oneRb.setOnClickListener(this);
        twoRb = (HwStyleRadio) findViewById(R.id.dialog_unit_set_2_rb);
        twoRb.setOnClickListener(this);
    }

    private void initData( ) {
        // A stored value other than 0 or 1 matches no case, so both radios stay unchecked.
        int unit = ConstData.get().getCarSettingData().getUnitSetup();
        switch (unit) {
            case 0: {//单位 公制
                oneRb.setChecked(true);
                break;
            }
            case 1: {//单位 英制
                twoRb.setChecked(true);
                break;
            }
        }
    }

    /**
     * The listener is read only when a click arrives, so it may be set after construction. With no
     * listener, a choice still closes the dialog but reports nothing.
     */
    public void setUnitSetListener( UnitSetListener listener ) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The row layout and its radio share one branch, so tapping either one gives the same
        // result.
        if (v.getId() == R.id.dialog_unit_set_1_lay || v.getId() == R.id.dialog_unit_set_1_rb) {
            if (mListener != null) {
                mListener.changeUnit(0);
            }
            dismiss();
        } else if (v.getId() == R.id.dialog_unit_set_2_lay || v.getId() == R.id.dialog_unit_set_2_rb) {
            if (mListener != null) {
                mListener.changeUnit(1);
            }
            dismiss();
        } else if (v.getId() == R.id.dialog_unit_set_cancel) {
            dismiss();
        }
    }

}
