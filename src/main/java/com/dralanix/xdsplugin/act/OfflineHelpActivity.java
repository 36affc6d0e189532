/*
 * Help screen for an offline device. It builds a tip text with two tappable phrases: one asks the
 * host app to open its device configuration guide and the other its after-sales page. The settings
 * button opens SettingActivity. Both phrases go through reqJumpToHostView, which needs a bound
 * host connection. That method allows at most one request per second via
 * lastJumpHostViewTimeMillis and sends an openHostView JSON call whose reply iCallbackCommon only
 * logs.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.json.JSONObject;

public class OfflineHelpActivity extends BaseActivity {
    private final static String TAG = OfflineHelpActivity.class.getSimpleName() + "_DEBUG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_help);

        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();

        } else if (v.getId() == R.id.tv_commonTopSet) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_commonTopSet).setOnClickListener(this);

        // The plain tip is shown first, so the text stays readable even when no links can be
        // attached below.
        TextView tv_lastWayTip = findViewById(R.id.tv_lastWayTip);
        String lastWayTip = getResStr(R.string.tip_offline_last_way_tip);
        tv_lastWayTip.setText(lastWayTip);

        try {
            // Each span routes a tap to its own jump helper. Underlines are dropped and the color
            // comes from the separate foreground spans.
            ClickableSpan linkSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    reqJumpToHostViewForDeviceConfigGuide();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 设置去掉下划线
                }
            };

            ClickableSpan linkSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    reqJumpToHostViewForAfterSales();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 设置去掉下划线
                }
            };

            String linkText1 = getResStr(R.string.link_reset_dev);
            String linkText2 = getResStr(R.string.link_after_sale);
            int colorBlue = getColor(R.color.dn_text_blue);
            ForegroundColorSpan textColorSpan1 = new ForegroundColorSpan(colorBlue);
            ForegroundColorSpan textColorSpan2 = new ForegroundColorSpan(colorBlue);

            // Example: tip "Try Reset or call Service" with phrases "Reset" and "Service" gives
            // ranges 4 to 9 and 18 to 25, end exclusive.
            int startIdx = lastWayTip.indexOf(linkText1);
            int endIdx = startIdx + linkText1.length();
            int startIdx2 = lastWayTip.indexOf(linkText2);
            int endIdx2 = startIdx2 + linkText2.length();
            // Both phrases must be found; if either is missing the method returns and neither
            // becomes a link.
            if (startIdx < 0 || startIdx2 < 0) {
                return;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(lastWayTip);
            builder.setSpan(linkSpan1, startIdx, endIdx, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(linkSpan2, startIdx2, endIdx2, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(textColorSpan1, startIdx, endIdx, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(textColorSpan2, startIdx2, endIdx2, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            tv_lastWayTip.setText(builder);
            // Needed so taps inside the text reach the ClickableSpans.
            tv_lastWayTip.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            LogUtil.writeLog(TAG, "cannot find linkText in target string.[★]");
        }
    }

    /**
     * Asks the host for view "10006", sending the device id as data.
     */
    private void reqJumpToHostViewForDeviceConfigGuide() {
        String data = ConstData.get().getDevice().getDeviceId();
        reqJumpToHostView("10006", iCallbackCommon, data);
    }

    /**
     * Same as the configuration-guide request, but with view "10008".
     */
    private void reqJumpToHostViewForAfterSales() {
        String data = ConstData.get().getDevice().getDeviceId();
        reqJumpToHostView("10008", iCallbackCommon, data);
    }

    /**
     * Sends an openHostView request for reqTargetView when the host connection is bound; otherwise
     * it only logs and shows a disconnection toast.
     */
    private void reqJumpToHostView(String reqTargetView, ICallback callback, String data) {
        LogUtil.writeLog(TAG, "try jump to SmartHome page.(targetView=" + reqTargetView + ")");
        boolean isHostInBind = HostRemoteControlManager.getInstance().isBind();

        if (isHostInBind) {
            try {
                // A request within 1000 ms of the last accepted one is dropped. The timestamp
                // moves only on accepted requests, so taps at 0, 600 and 1100 ms send the first
                // and third.
                if ((System.currentTimeMillis() - lastJumpHostViewTimeMillis) < 1000) {
                    LogUtil.writeLog(TAG, "operate too frequently so ignored.");
                    return;
                }
                lastJumpHostViewTimeMillis = System.currentTimeMillis();

                // Body fields are functionName, accessId, targetView and, only when data is
                // non-null, data.
                JSONObject commonCall = new JSONObject();
                commonCall.put("functionName", "openHostView");
                commonCall.put("accessId", ConstData.get().getDevice().getAccessId());
                commonCall.put("targetView", reqTargetView);
                if (data != null) {
                    commonCall.put("data", data);
                }
                String callBody = commonCall.toString();
                LogUtil.writeLog(TAG, "call openHostView().(req=" + callBody + ")");

                // The result arrives later through the callback rather than as a return value.
                HostRemoteControlManager.getInstance().call(callBody, callback);

            } catch (Exception e) {
                // JSON or call errors are only logged. The timestamp is already updated, so a
                // retry within one second is still dropped.
                LogUtil.writeLog(TAG, e.toString());
            }

        } else {
            LogUtil.writeLog(TAG, "call openHostView() failed for SmartHome disconnected.");
            showLimitHwShortToast(getResStr(R.string.hi_link_srv_disconnect));
        }
    }

    /**
     * Shared by both jump paths. Starting at 0 lets the first request pass, since the current time
     * is far past 1000 ms.
     */
    private long lastJumpHostViewTimeMillis = 0;
    /**
     * The host's reply in either outcome is only written to the log; the screen does not react to
     * it.
     */
    private final ICallback iCallbackCommon = new ICallback() {
        @Override
        public void onSuccess(final int errCode, final String errMsg, final String response) {
            StringBuilder sb = new StringBuilder();
            sb.append("errCode=").append(errCode);
            sb.append(",errMsg=").append(errMsg);
            sb.append(",response=").append(response);
            LogUtil.writeLog(TAG, "common ICallback received rsp onSuccess.(" + sb.toString() + ")");
        }

        @Override
        public void onFailure(final int errCode, final String errMsg, final String response) {
            StringBuilder sb = new StringBuilder();
            sb.append("errCode=").append(errCode);
            sb.append(",errMsg=").append(errMsg);
            sb.append(",response=").append(response);
            LogUtil.writeLog(TAG, "common ICallback received rsp onFailure.(" + sb.toString() + ")");
        }
    };
}
