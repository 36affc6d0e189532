/*
 * Base screen for the app: it registers with the application object on create and unregisters on
 * destroy, logging the activity list each time. It also resets resource configuration to defaults
 * and lazily builds one FlUrl per screen, whose callbacks arrive at the logging error and response
 * methods. Three toast styles are offered, each with a throttled variant. All three throttled
 * variants share one timestamp, so a throttled toast of any style blocks the others for 2.5
 * seconds.
 */
package com.dralanix.xdsplugin.act;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.FlUrl;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.ViewUtil;

public class BaseActivity extends PermissionsActivity implements View.OnClickListener, FlUrl.RspResult {

    private static final String TAG = BaseActivity.class.getSimpleName() + "_DEBUG";

    /**
     * Created on the first getUrl call with this screen passed in, then reused for the rest of the
     * screen's life.
     */
    private FlUrl url;

    /**
     * Shared by all three throttled toast methods; starting at 0 means the first throttled call
     * always passes the 2500 ms check.
     */
    private long lastLimitToastMillis = 0;

    private final int COLOR_DARK_TOAST_BG = Color.parseColor("#4D4D4D");

    private final int COLOR_DARK_TOAST_TEXT = Color.parseColor("#FFFFFF");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering after super.onCreate and removing before super.onDestroy keeps the
        // application's list in step with the screens alive between those calls.
        XdsApplication.get().addActivity(this);
        XdsApplication.get().showMyActStack(true);
    }

    @Override
    protected void onDestroy() {
        XdsApplication.get().removeActivity(this);
        XdsApplication.get().showMyActStack(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back always closes just this screen.
        this.finish();
    }

    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults before returning, so values such as a
        // font scale chosen in system settings are replaced on each resource lookup; if that
        // fails, the error is logged and the resources are returned unchanged.
        Resources res = super.getResources();
        try {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception in override getResources.(" + e.toString() + ")");
        }
        return res;
    }

    /**
     * Returns an empty string instead of throwing when the lookup fails, so callers can pass the
     * result straight to setText.
     */
    public String getResStr(int id) {
        try {
            return XdsApplication.get().getResStr(id);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when get string res.(" + e.toString() + ")");
            return "";
        }
    }

    /**
     * Builds the FlUrl on the first call and returns that same instance on every later call.
     */
    public FlUrl getUrl() {
        if (this.url == null) {
            this.url = new FlUrl(this);
        }

        return this.url;
    }

    /**
     * The default result handlers only log; subclasses override them to act on results.
     */
    @Override
    public void error(FailureBean failureBean) {
        LogUtil.writeLog(TAG, failureBean.toString());
    }

    @Override
    public void response(SuccessBean responseBean) {
        LogUtil.writeLog(TAG, responseBean.toString());
    }

    public void showShortToast(String content) {
        if (content != null) {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLimitShortToast(String content) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: after a throttled toast at t=10000, a call at t=12000 is dropped (2000 ms
        // elapsed) but one at t=12600 shows (2600 ms); the time is stored before the toast is
        // shown.
        if (content != null && (currentTimeMillis - this.lastLimitToastMillis) > 2500) {
            lastLimitToastMillis = currentTimeMillis;
            showShortToast(content);
        }
    }

    public void showDarkShortToast(String content) {
        if (content != null) {
            try {
                Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
                View toastView = toast.getView();
                // The default toast background is tinted with SRC_IN so its shape stays and only
                // the colour changes; any exception in these steps is logged and no toast appears.
                Drawable background = toastView.getBackground();
                background.setColorFilter(COLOR_DARK_TOAST_BG, PorterDuff.Mode.SRC_IN);
                TextView messageTextView = (TextView) toastView.findViewById(android.R.id.message);
                messageTextView.setTextColor(COLOR_DARK_TOAST_TEXT);
                toast.show();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when show dark toast.(" + e.toString() + ")");
            }
        }
    }

    public void showLimitDarkShortToast(String content) {
        long currentTimeMillis = System.currentTimeMillis();
        if (content != null && (currentTimeMillis - this.lastLimitToastMillis) > 2500) {
            lastLimitToastMillis = currentTimeMillis;
            showDarkShortToast(content);
        }
    }

    public void showHwShortToast(String content) {
        if (content != null) {
            try {
                Toast toast = new Toast(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.lay_hw_style_toast, null);
                TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
                contentTextView.setTextColor(COLOR_DARK_TOAST_TEXT);

                // The one-argument setTextSize reads 14 as sp.
                contentTextView.setTextSize(14);
                contentTextView.setText(content);
                // Places the toast 30dp up from the bottom edge, converted to pixels for this
                // screen's density.
                toast.setGravity(Gravity.BOTTOM, 0, (int) ViewUtil.dpToPx(30, this)); // 30dp
                toast.setView(view);
                toast.show();
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when show hw toast.(" + e.toString() + ")");
            }
        }
    }

    public void showLimitHwShortToast(String content) {
        long currentTimeMillis = System.currentTimeMillis();
        if (content != null && (currentTimeMillis - this.lastLimitToastMillis) > 2500) {
            lastLimitToastMillis = currentTimeMillis;
            showHwShortToast(content);
        }
    }

}
