/*
 * Bottom sheet for picking one of five screen backlight gears, numbered 0 to 4. On construction it
 * checks the radio that matches the gear stored in ConstData's car settings. A tap on a row or on
 * its radio reports that gear to the listener, when one is set, and dismisses. The dialog does not
 * store the chosen gear; it only passes it on.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.view.HwStyleRadio;

/**
 * @Description 调整屏幕亮度（5档）
 */
public class ScreenBrightDialog extends Dialog implements View.OnClickListener {
    private ScreenBrightListener mListener;
    /**
     * Radios for gears 0 to 4 in order; each shares its click handling with the row around it.
     */
    private HwStyleRadio oneRb, twoRb, threeRb, fourRb, fiveRb;

    public ScreenBrightDialog(@NonNull Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        this.setContentView(R.layout.dialog_screen_bright);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
        // initData must come after initView because it uses the radio fields that initView
        // assigns.
        initData();
    }

    private void initView() {
        findViewById(R.id.lay_bright_1).setOnClickListener(this);
        findViewById(R.id.lay_bright_2).setOnClickListener(this);
        findViewById(R.id.lay_bright_3).setOnClickListener(this);
        findViewById(R.id.lay_bright_4).setOnClickListener(this);
        findViewById(R.id.lay_bright_5).setOnClickListener(this);
        oneRb = (HwStyleRadio) findViewById(R.id.lay_bright_1_rb);
        oneRb.setOnClickListener(this);
        twoRb = (HwStyleRadio) findViewById(R.id.lay_bright_2_rb);
        twoRb.setOnClickListener(this);
        threeRb = (HwStyleRadio) findViewById(R.id.lay_bright_3_rb);
        threeRb.setOnClickListener(this);
        fourRb = (HwStyleRadio) findViewById(R.id.lay_bright_4_rb);
        fourRb.setOnClickListener(this);
        fiveRb = (HwStyleRadio) findViewById(R.id.lay_bright_5_rb);
        fiveRb.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void initData() {
        // Gears map to radios by position: 0 checks the first and 4 the fifth. Any other value
        // matches no case and leaves all five unchecked.
        int brightNum = ConstData.get().getCarSettingData().getScreenBacklightGear();
        switch (brightNum) {
            case 0:
                oneRb.setChecked(true);
                break;
            case 1:
                twoRb.setChecked(true);
                break;
            case 2:
                threeRb.setChecked(true);
                break;
            case 3:
                fourRb.setChecked(true);
                break;
            case 4:
                fiveRb.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Row and radio ids lead to the same branch. The value reported is one less than the row
        // number; for example, row 3 reports 2.
        if (v.getId() == R.id.lay_bright_1 || v.getId() == R.id.lay_bright_1_rb) {
            if (mListener != null) mListener.changeBright(0);
            this.dismiss();
        } else if (v.getId() == R.id.lay_bright_2 || v.getId() == R.id.lay_bright_2_rb) {
            if (mListener != null) mListener.changeBright(1);
            this.dismiss();
        } else if (v.getId() == R.id.lay_bright_3 || v.getId() == R.id.lay_bright_3_rb) {
            if (mListener != null) mListener.changeBright(2);
            this.dismiss();
        } else if (v.getId() == R.id.lay_bright_4 || v.getId() == R.id.lay_bright_4_rb) {
            if (mListener != null) mListener.changeBright(3);
            this.dismiss();
        } else if (v.getId() == R.id.lay_bright_5 || v.getId() == R.id.lay_bright_5_rb) {
            if (mListener != null) mListener.changeBright(4);
            this.dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            this.dismiss();
        }
    }

    /**
     * Must be set before a tap to receive the gear; with no listener, a tap only closes the
     * dialog.
     */
    public void setScreenBrightListener(ScreenBrightListener mListener) {
        this.mListener = mListener;
    }

    public interface ScreenBrightListener {
        /**
         * Receives the chosen gear, from 0 to 4.
         */
        void changeBright(int brightNum);
    }
}
