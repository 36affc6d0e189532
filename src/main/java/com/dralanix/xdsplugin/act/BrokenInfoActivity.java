/*
 * Shows a failure page whose head, reason and solution texts come from optional intent extras
 * keyed by the three public constants. When an extra is missing or empty, the layout's own text
 * stays. Tapping the title bar's back icon closes the page. Tapping the copy control puts the
 * shown phone number on the clipboard and shows a throttled confirmation toast.
 */
package com.dralanix.xdsplugin.act;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

public class BrokenInfoActivity extends BaseActivity {

    private static final String TAG = BrokenInfoActivity.class.getSimpleName() + "_DEBUG";

    /**
     * Callers put string extras under these keys before starting this screen.
     */
    public static final String TAG_BROKEN_TITLE = "tag_broken_title";

    public static final String TAG_BROKEN_REASON = "tag_broken_reason";

    public static final String TAG_BROKEN_SOLUTION = "tag_broken_solution";

    private TextView tv_telephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_info);
        // Must run after setContentView, since it looks up views in the inflated layout.
        this.initView();
    }

    private void initView() {
        // All setup sits in one try block, so a failed lookup logs the error and leaves every
        // later step of the page undone.
        try {
            TextView titleView = (TextView) this.findViewById(R.id.tlt_2_tv_title);
            titleView.setText(this.getResStr(R.string.broken_info_title));

            View backView = this.findViewById(R.id.tlt_2_ima_left);
            backView.setOnClickListener(this);

            tv_telephone = (TextView) this.findViewById(R.id.tv_telephone);
            tv_telephone.setText("000-000-0000");

            View copyView = this.findViewById(R.id.tv_copy_telephone);
            copyView.setOnClickListener(this);

            String brokenTitle = this.getIntent().getStringExtra(TAG_BROKEN_TITLE);
            String brokenReason = this.getIntent().getStringExtra(TAG_BROKEN_REASON);
            String brokenSolution = this.getIntent().getStringExtra(TAG_BROKEN_SOLUTION);

            // Null and empty extras both leave the layout's default text in place.
            if (brokenTitle != null && !brokenTitle.isEmpty()) {
                TextView tv_broken_info_head = (TextView) this.findViewById(R.id.tv_broken_info_head);
                tv_broken_info_head.setText(brokenTitle);
            }

            if (brokenReason != null && !brokenReason.isEmpty()) {
                TextView tv_broken_reason = (TextView) this.findViewById(R.id.tv_broken_reason);
                tv_broken_reason.setText(brokenReason);
            }

            if (brokenSolution != null && !brokenSolution.isEmpty()) {
                TextView tv_broken_solution = (TextView) this.findViewById(R.id.tv_broken_solution);
                tv_broken_solution.setText(brokenSolution);
            }

            LogUtil.writeLog(TAG, "broken info page init end.");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            this.finish();
        } else if (v.getId() == R.id.tv_copy_telephone) {
            // Copies whatever tv_telephone currently shows, which initView set.
            String text = tv_telephone.getText().toString();
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            // The clip is wrapped in a new ClipData before being set. The confirmation uses the
            // throttled toast, so repeated taps within 2.5 seconds show only one toast.
            cmb.setPrimaryClip(new ClipData(clipData));
            this.showLimitHwShortToast(this.getResStr(R.string.copy_ok));
        }
    }

}
