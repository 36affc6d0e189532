/*
 * Bottom-anchored dialog with two content panels, a firmware version panel and a tip panel, of
 * which switchViewCnt shows one at a time. Both panels start hidden, so switchViewCnt must be
 * called before showing, or only the title and buttons appear. The version panel reads the current
 * and new firmware versions from the shared ConstData device each time it is switched in. Confirm
 * leaves closing to the Listener, whose boolean result decides whether the dialog dismisses.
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
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.LogUtil;

public class FirmwareUpdateTipDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = FirmwareUpdateTipDialog.class.getSimpleName() + "_DEBUG";
    private TextView tv_fw_update_title;
    /**
     * Records which panel was last chosen; false by default.
     */
    private boolean showFwTipCnt = false;
    private ViewGroup lay_fw_update_info_cnt;
    private ViewGroup lay_fw_update_tip_cnt;

    public FirmwareUpdateTipDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_firmware_update_tip);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        try {
            tv_fw_update_title = findViewById(R.id.tv_fw_update_title);

            lay_fw_update_info_cnt = findViewById(R.id.lay_fw_update_info_cnt);
            lay_fw_update_info_cnt.setVisibility(View.GONE);

            lay_fw_update_tip_cnt = findViewById(R.id.lay_fw_update_tip_cnt);
            lay_fw_update_tip_cnt.setVisibility(View.GONE);

            findViewById(R.id.tv_cancel).setOnClickListener(this);
            findViewById(R.id.tv_confirm).setOnClickListener(this);
        } catch (Exception e) {
            // Failures are logged rather than rethrown, so construction still completes.
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    public boolean getShowFwTipCnt() {
        return showFwTipCnt;
    }

    /**
     * This only stores the flag; the visible panel changes only through switchViewCnt.
     */
    public void setShowFwTipCnt(boolean showFwTipCnt) {
        this.showFwTipCnt = showFwTipCnt;
    }

    public void switchViewCnt(boolean showFwTipCnt) {
        try {
            this.showFwTipCnt = showFwTipCnt;
            // true shows the tip panel under the warm-prompt title; false shows the versions under
            // the firmware update title.
            if (this.showFwTipCnt) {
                tv_fw_update_title.setText(XdsApplication.get().getResStr(R.string.title_warm_prompt));
                lay_fw_update_info_cnt.setVisibility(View.GONE);
                lay_fw_update_tip_cnt.setVisibility(View.VISIBLE);
            } else {
                tv_fw_update_title.setText(XdsApplication.get().getResStr(R.string.title_firmware_update));
                lay_fw_update_tip_cnt.setVisibility(View.GONE);
                lay_fw_update_info_cnt.setVisibility(View.VISIBLE);

                String tmpCurVer = ConstData.get().getDevice().getFirmwareVersion();
                TextView tv_fw_version_cur = findViewById(R.id.tv_fw_version_cur);
                // A null version is shown as "--", and the same applies to the new version below.
                tv_fw_version_cur.setText(tmpCurVer == null ? "--" : tmpCurVer);

                String tmpNewVer = ConstData.get().getDevice().getFirmwareNewVersion();
                TextView tv_fw_version_new = findViewById(R.id.tv_fw_version_new);
                tv_fw_version_new.setText(tmpNewVer == null ? "--" : tmpNewVer);
            }
        } catch (Exception e) {
            // Exceptions are only logged, leaving the title and panels as far as they got.
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            // The dialog dismisses only when a listener exists and onConfirm returns true. With no
            // listener the tap does nothing, and onConfirm returning false keeps the dialog open.
            if (mListener != null && mListener.onConfirm()) {
                dismiss();
            }
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    private Listener mListener;

    public interface Listener {
        void onCancel();

        boolean onConfirm();
    }

}
