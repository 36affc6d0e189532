/*
 * Bottom-anchored agreement dialog for map navigation, tied to a shared agreement flag in
 * ConstData's cloud data. Construction resets the flag to false, and only the confirm button sets
 * it to true. A dismiss listener finishes the owner activity whenever the dialog closes with the
 * flag still false. The tip text gets a colored, clickable link that opens H5DocumentActivity with
 * a document URL chosen by the system dark mode, and the back key does not close the dialog.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.act.H5DocumentActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * 高德地图导航的使用协议提示窗，未同意时关闭所属Activity
 */

public class NavigatePrivacyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = NavigatePrivacyDialog.class.getSimpleName() + "_DEBUG";
    /**
     * Kept for launching H5DocumentActivity and reading the link color.
     */
    private final Context context;

    public NavigatePrivacyDialog(Context context) {
        super(context, R.style.MyDialogDayNight);
        setContentView(R.layout.dialog_navigate_privacy);
        // The flag reset below runs at construction, not at show, so creating this dialog clears
        // any earlier agreement even if it is never shown.
        this.context = context;
        //弹出协议说明时先重置为未同意，直到用户点击确定
        ConstData.get().getXdsCloudData().setAgreeGaoDePrivacy(false);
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

        String title = XdsApplication.get().getResStr(R.string.title_navi_protocol);
        String tipContent = XdsApplication.get().getResStr(R.string.tip_navi_protocol);
        tv_privacy_title.setText(title);
        // The plain text is set first, so the tip still shows if the link styling below fails or
        // the link text is not found.
        tv_privacy_tip.setText(tipContent);

        //增加超链接 突出显示
        try {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // The URL variant follows AppInfoUtils.isSystemDarkMode for the stored
                        // context, and the URL is passed under the extra key "tag_h5_page_url".
                        String personMapNaviDocUrl = XdsCloudInfo.getPersonMapNaviDocUrlWithMode(AppInfoUtils.isSystemDarkMode(context));
                        Intent intent2 = new Intent(context, H5DocumentActivity.class);
                        intent2.putExtra("tag_h5_page_url", personMapNaviDocUrl);
                        context.startActivity(intent2);
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Without calling super, the default link color and underline are skipped, so
                    // the color comes only from the ForegroundColorSpan.
                    ds.setUnderlineText(false);
                }
            };
            //超链接文字
            String linkText = XdsApplication.get().getResStr(R.string.link_navi_protocol);
            int defUrlTextColor = context.getColor(R.color.dn_text_blue);
            ForegroundColorSpan textColor = new ForegroundColorSpan(defUrlTextColor);
            // Only the first occurrence of the link text is styled. Example: a 6-character link
            // starting at index 10 gives spans covering 10 to 16.
            int start = tipContent.indexOf(linkText);
            int end = start + linkText.length();
            // end is computed even when start is -1, but it is only used when the link text was
            // found.
            if (start >= 0) {
                SpannableStringBuilder style = new SpannableStringBuilder(tipContent);
                style.setSpan(textColor, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_privacy_tip.setText(style);
                //设置后超链接点击才会生效
                tv_privacy_tip.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                LogUtil.writeLog(TAG, "cannot find linkText in target string.[★]");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }

        // Every dismissal, whether from cancel, confirm or a caller, runs this check. Confirm sets
        // the flag before dismissing, while cancel leaves it false, so cancel ends in finishing
        // the owner activity.
        this.setOnDismissListener(dialog -> {
            //若没同意协议，则关闭对应的Activity
            if (!ConstData.get().getXdsCloudData().isAgreeGaoDePrivacy()) {
                LogUtil.writeLog(TAG, "NavigatePrivacy dialog closed while checked user never click agree so force exit.");
                try {
                    // When getOwnerActivity returns null, nothing is finished.
                    Activity owner = getOwnerActivity();
                    if (owner != null) {
                        owner.finish();
                    }
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                }
            }
        });

        LogUtil.writeLog(TAG, "show NavigatePrivacy content.");
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_cancel) {
            //点击取消
            if (mListener != null) {
                // The flag stays false here, so the dismiss below triggers the owner-activity
                // finish after the callback.
                mListener.cancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            //记录用户已同意协议
            ConstData.get().getXdsCloudData().setAgreeGaoDePrivacy(true);
            // The flag is set just above, before dismiss, so the dismiss listener sees the
            // agreement and keeps the activity.
            LogUtil.writeLog(TAG, "user click confirm in privacy dialog.");
            if (mListener != null) {
                mListener.confirm();
            }
            dismiss();
        }
    }

    //必须处理按键事件 防止回退键将窗口关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是主动按下的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "forbid press back in NavigatePrivacy dialog.");
            // Returning true without starting key tracking means the matching key up never reaches
            // the default back handling, which would cancel and dismiss the dialog.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setListener(NavigatePrivacyListener listener) {
        this.mListener = listener;
    }

    private NavigatePrivacyListener mListener;

    /**
     * Both callbacks run before dismiss, so cancel is notified before the owner activity is
     * finished.
     */
    public interface NavigatePrivacyListener {
        void cancel();

        void confirm();
    }
}
