/*
 * Shows the screen shown before the nps flow starts. It reads the batch count once while the view
 * is built and renders a notice whose link phrase is colored and opens a document page. It handles
 * three buttons: back and cancel only close the screen. Start checks the batch count, then the nps
 * data stored in XdsSharedData. It either hands that data to NpsStartActivity or clears the stored
 * record, shows a toast and closes.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.util.LogUtil;

public class NpsPrepareActivity extends BaseActivity {
    private final static String TAG = NpsPrepareActivity.class.getSimpleName() + "_DEBUG";

    /**
     * ARGB color applied to the link phrase of the notice through a ForegroundColorSpan.
     */
    private final int TEXT_LINK_COLOR = Color.parseColor("#FF0A59F7");
    private TextView tv_nps_privacy_notice;

    /**
     * -1 stands until initView loads the real count; onClick treats any negative value as an error
     * and blocks the start.
     */
    private int npsBatchTimes = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_prepare);

        initView();
    }

    private void initView() {
        // Read once when the view is built, so later changes to the device value are not seen by
        // this screen.
        npsBatchTimes = ConstData.get().getDevice().getNpsBatchTimes();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel_nps).setOnClickListener(this);
        findViewById(R.id.tv_start_nps).setOnClickListener(this);

        tv_nps_privacy_notice = findViewById(R.id.tv_nps_privacy_notice);
        initNpsNoticeText();
    }

    private void initNpsNoticeText() {
        try {
            // The link phrase must appear verbatim inside the statement text, because its position
            // is found by plain substring search.
            String str = getResStr(R.string.nps_protocol_statement);
            String linkText = XdsApplication.get().getResStr(R.string.nps_protocol_link);

            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(TEXT_LINK_COLOR);
            // Example: statement "Read the Terms now" and link "Terms" give findIdx 9 and endIdx
            // 14, so both spans cover characters 9 to 13.
            int findIdx = str.indexOf(linkText);
            int findLen = linkText.length();
            int startIdx = findIdx;
            int endIdx = findIdx + findLen;
            // The plain text is set first so the notice still shows if span setup fails. For
            // example, a missing link phrase makes findIdx -1, setSpan throws, and the catch below
            // only logs it.
            tv_nps_privacy_notice.setText(str);
            SpannableString spannableString = new SpannableString(str);

            spannableString.setSpan(textColorSpan, startIdx, endIdx, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            // A tap opens H5DocumentActivity, passing the link text as the page title and a fixed
            // page address as extras.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(NpsPrepareActivity.this, H5DocumentActivity.class);
                    intent.putExtra("tag_page_title", getResStr(R.string.nps_protocol_link));
                    intent.putExtra("tag_h5_page_url", "https://consumer.huawei.com/minisite/cloudservice/ai-life-china/terms.htm?country=CN&language=zh-cn&branchId=201&version=20210511");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The default ClickableSpan drawing is replaced without calling super, so only
                    // the underline is turned off and the color comes from the foreground span.
                    ds.setUnderlineText(false);
                }
            }, startIdx, endIdx, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
            tv_nps_privacy_notice.setMovementMethod(LinkMovementMethod.getInstance());
            tv_nps_privacy_notice.setText(spannableString);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when set SpannableString.(" + e.toString() + ")[★]");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();

        } else if (v.getId() == R.id.tv_cancel_nps) {
            LogUtil.writeLog(TAG, "user select not join nps.");
            finish();

        } else if (v.getId() == R.id.tv_start_nps) {
            try {
                LogUtil.writeLog(TAG, "user select start join nps.");
                // Checked before touching stored data; the untouched default of -1 also lands
                // here, so the screen stays open with an error toast.
                if (npsBatchTimes < 0) {
                    LogUtil.writeLog(TAG, "nps batch times error.(npsBatchTimes=" + npsBatchTimes + ")");
                    showLimitHwShortToast(getResStr(R.string.nps_bat_num_error));
                    return;
                }

                String npsData = XdsSharedData.get().getNpsData();
                // Null or empty stored data counts as invalid. The record is cleared and the
                // screen closes, so the user must come back through the normal flow.
                if (npsData == null || npsData.isEmpty()) {
                    String sn = ConstData.get().getDevice().getSn();
                    LogUtil.writeLog(TAG, "try start nps while data invalid so reset.(sn=" + sn + ")[★]");
                    XdsSharedData.get().resetNpsCertainRecord();
                    showLimitHwShortToast(getResStr(R.string.nps_cnt_invalid));
                    finish();
                    return;
                }

                // The stored data travels to the next screen as the "tag_nps_data" extra, and this
                // screen finishes so back does not return to it.
                Intent intent = new Intent(this, NpsStartActivity.class);
                intent.putExtra("tag_nps_data", npsData);
                startActivity(intent);
                finish();

            } catch (Exception e) {
                // Any exception on the start path gets the same handling as invalid data: toast,
                // record reset, log, close.
                showLimitHwShortToast(getResStr(R.string.nps_cnt_invalid));
                XdsSharedData.get().resetNpsCertainRecord();
                LogUtil.writeLog(TAG, "exception when try start nps so reset." + e.toString() + ")[★]");
                finish();
            }
        }
    }
}
