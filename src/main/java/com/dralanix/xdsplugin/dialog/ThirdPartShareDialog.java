/*
 * Bottom sheet with four share targets. Each icon calls its own Listener method, when a listener
 * is set, and then dismisses, so one tap gives at most one callback and closes the sheet.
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

/**
 * @Description 底部弹出分享框
 */
public class ThirdPartShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional; set it before the sheet shows to receive taps.
     */
    private Listener shareListener;

    public ThirdPartShareDialog(@NonNull Context context) {
        super(context, R.style.MyDialogInfoNoDim);
        this.setContentView(R.layout.dialog_third_part_share);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    /**
     * Only these four views get click handling, and they map one-to-one to the four Listener
     * methods.
     */
    private void initView() {
        findViewById(R.id.iv_share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.iv_share_wechat_friend).setOnClickListener(this);
        findViewById(R.id.iv_share_qq_friend).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
    }

    public void setShareListener(Listener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss; with a null listener, any icon only closes the sheet.
        if (v.getId() == R.id.iv_share_wechat_circle) {
            if (null != shareListener) shareListener.onWechatCircleShare();
            this.dismiss();
        } else if (v.getId() == R.id.iv_share_wechat_friend) {
            if (null != shareListener) shareListener.onWechatFriendShare();
            this.dismiss();
        } else if (v.getId() == R.id.iv_share_qq_friend) {
            if (null != shareListener) shareListener.onQQFriendShare();
            this.dismiss();
        } else if (v.getId() == R.id.iv_share_more) {
            if (null != shareListener) shareListener.onMoreShare();
            this.dismiss();
        }
    }

    /**
     * One method per share icon, each called once per tap just before the sheet closes.
     */
    public interface Listener {
        void onWechatCircleShare();

        void onWechatFriendShare();

        void onQQFriendShare();

        void onMoreShare();
    }
}
