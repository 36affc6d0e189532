/*
 * Shows a bottom-anchored privacy notice that the user must accept before going on, with the
 * original or the changed wording chosen by a constructor flag. Construction resets a shared
 * agreement flag in ConstData to false, and the confirm button sets it to true. When the dialog is
 * dismissed, checkOnDismiss reads the flag and finishes the owning activity if it is still false.
 * The tip text gets two coloured clickable ranges, found by searching for the link strings, that
 * open H5DocumentActivity with a document URL matched to system dark mode, and the back key is
 * swallowed.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.act.H5DocumentActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * @Description xds-plugin隐私弹框
 */
public class PluginPrivacyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = PluginPrivacyDialog.class.getSimpleName() + "_DEBUG";
    private final Context context;
    /**
     * Chooses which title and tip strings initView loads: true for the original notice, false for
     * the changed one.
     */
    private final boolean bOriginal; //显示更改前/后版本 隐私声明
    /**
     * Optional; the cancel and confirm clicks call it only when it is non-null.
     */
    private PluginPrivacyListener mListener;

    public PluginPrivacyDialog(@NonNull Context context, boolean bOriginal) {
        super(context, R.style.MyDialogDayNight);
        this.setContentView(R.layout.dialog_plugin_privacy);
        this.context = context;
        // Clears the global agreement before the dialog shows, so closing it without pressing
        // confirm finishes the owner activity even if the user agreed earlier.
        ConstData.get().getXdsCloudData().setAgreePluginPrivacy(false);
        this.bOriginal = bOriginal;

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        TextView tv_privacy_title = findViewById(R.id.tv_privacy_title);
        TextView tv_privacy_tip = findViewById(R.id.tv_privacy_tip);
        // The same bOriginal flag picks both title and tip, so the two always belong to one
        // version of the notice.
        String strPrivacyTitle = XdsApplication.get().getResStr(bOriginal ? R.string.title_xds_protocol_origin : R.string.title_xds_protocol_change);
        String strPrivacyTip = XdsApplication.get().getResStr(bOriginal ? R.string.tip_xds_protocol_origin : R.string.tip_xds_protocol_change);
        tv_privacy_title.setText(strPrivacyTitle);
        tv_privacy_tip.setText(strPrivacyTip);
        // Span setup is wrapped so that a failure here leaves the plain tip text shown and is only
        // logged.
        try {
            //click span
            ClickableSpan userClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    try {
                        // Dark mode is read at click time rather than at construction, so a theme
                        // change while the dialog is open still picks the matching document.
                        boolean current_is_dark_mode = AppInfoUtils.isSystemDarkMode(context);
                        String xdsProtocolUrl = XdsCloudInfo.getUserProtocolDocUrlWithMode(current_is_dark_mode);
                        Intent intent = new Intent(context, H5DocumentActivity.class);
                        intent.putExtra("tag_h5_page_url", xdsProtocolUrl);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false); //no underline
                }
            };
            ClickableSpan privacyClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    try {
                        boolean current_is_dark_mode = AppInfoUtils.isSystemDarkMode(context);
                        // The current time in milliseconds becomes randomNo, so the URL differs
                        // between clicks made in different milliseconds; for example a value of
                        // 12345 adds "&randomNo=12345".
                        String randomNo = String.valueOf(System.currentTimeMillis());
                        // The query value is one of two fixed settings chosen by dark mode, the
                        // same choice the user-protocol link passes to
                        // getUserProtocolDocUrlWithMode.
                        String url = "https://api.vendor.example/static/privacy.html" + (current_is_dark_mode ? "?systemShowType=2" : "?systemShowType=1");
                        url += "&randomNo=" + randomNo;
                        Intent intent = new Intent(context, H5DocumentActivity.class);
                        intent.putExtra("tag_h5_page_url", url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false); //no underline
                }
            };
            //find target string position
            String strUserLink = XdsApplication.get().getResStr(R.string.link_xds_protocol_user);
            String strPrivacyLink = XdsApplication.get().getResStr(R.string.link_xds_protocol_privacy);
            int nColor = context.getColor(R.color.dn_text_blue);
            ForegroundColorSpan colorSpanUser = new ForegroundColorSpan(nColor);
            ForegroundColorSpan colorSpanPrivate = new ForegroundColorSpan(nColor);
            // indexOf finds only the first occurrence and returns -1 when the text is missing. For
            // example, with tip "Read A and B" and link "A", begin is 5 and the exclusive end is
            // 6.
            int nUserProtocolBeginIndex = strPrivacyTip.indexOf(strUserLink);
            int nUserProtocolEndIndex = nUserProtocolBeginIndex + strUserLink.length();
            int nPrivateProtocolBeginIndex = strPrivacyTip.indexOf(strPrivacyLink);
            int nPrivateProtocolEndIndex = nPrivateProtocolBeginIndex + strPrivacyLink.length();
            //set span
            if (nUserProtocolBeginIndex >= 0 && nPrivateProtocolBeginIndex >= 0) {
                SpannableStringBuilder spanBuild = new SpannableStringBuilder(strPrivacyTip);
                // The colour spans and click spans cover identical ranges, so the blue text is
                // exactly the tappable text.
                spanBuild.setSpan(colorSpanUser, nUserProtocolBeginIndex, nUserProtocolEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanBuild.setSpan(colorSpanPrivate, nPrivateProtocolBeginIndex, nPrivateProtocolEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanBuild.setSpan(userClickSpan, nUserProtocolBeginIndex, nUserProtocolEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanBuild.setSpan(privacyClickSpan, nPrivateProtocolBeginIndex, nPrivateProtocolEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_privacy_tip.setText(spanBuild);
                // Without LinkMovementMethod the TextView would not pass touches on to the
                // ClickableSpans.
                tv_privacy_tip.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                LogUtil.writeLog(TAG, "cannot find linkText in target string.[★]");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        //添加关闭监听
        setOnDismissListener(di -> checkOnDismiss());
        LogUtil.writeLog(TAG, "show xdsPluginPrivacy content.("
                + (bOriginal ? "original" : "change") + " notice)");
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Wraps whatever listener the caller passes so the agreement check runs first; passing
        // null still keeps the check.
        super.setOnDismissListener(di -> {
            checkOnDismiss();
            if (listener != null)
                listener.onDismiss(di);
        });
    }

    /**
     * 隐私弹框关闭检测：未点击同意 则强制关闭页面
     */
    private void checkOnDismiss() {
        // Reads the shared flag that the constructor clears and the confirm button sets.
        if (!ConstData.get().getXdsCloudData().isAgreePluginPrivacy()) {
            LogUtil.writeLog(TAG, "xdsPluginPrivacy dialog closed while checked user never click agree so force exit.");
            try {
                // getOwnerActivity is null when the dialog was built from a non-activity context
                // and no owner was set; then nothing is finished.
                Activity oActivity = this.getOwnerActivity();
                if (oActivity != null) {
                    oActivity.finish();
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel notifies the listener first, then dismisses; because the flag is still false,
        // that dismissal finishes the owner activity.
        if (v.getId() == R.id.tv_cancel) {
            if (mListener != null) mListener.cancel();
            this.dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            // Confirm sets the flag and notifies the listener but does not dismiss the dialog
            // itself.
            ConstData.get().getXdsCloudData().setAgreePluginPrivacy(true); //设置全局：用户已同意隐私声明
            LogUtil.writeLog(TAG, "user click confirm in privacy dialog.");
            if (mListener != null) mListener.confirm();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the dialog cannot be closed without a choice; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "forbid press back in plugin privacy dialog.");
            return true; //消费按键事件 不触发 退出 对话框
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setListener(PluginPrivacyListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks for the two buttons: cancel fires just before the dismissal, and confirm fires
     * after the global flag is set.
     */
    public interface PluginPrivacyListener {
        void cancel();

        void confirm();
    }
}
