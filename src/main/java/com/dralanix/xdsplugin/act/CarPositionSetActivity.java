/*
 * Lets the user turn on car position sharing from a screen with a back arrow and one switch, and
 * both views send their clicks to onClick. Turning the switch on writes two flags into the shared
 * XdsCloudData from ConstData and hands over to CarPositionActivity.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.view.HwStyleSwitch;

/**
 * Shown while car position sharing is off. Turning the switch on enables sharing locally, marks it
 * for a report to the cloud (MainActivity sends it on resume) and opens CarPositionActivity.
 */
public class CarPositionSetActivity extends BaseActivity {

    /**
     * Log tag for LogUtil: the simple class name plus "_DEBUG".
     */
    private static final String TAG = CarPositionSetActivity.class.getSimpleName() + "_DEBUG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_position_set);

        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);
        // HwStyleSwitch shows itself on before this activity's onClick runs.
        findViewById(R.id.sc_car_pos_share).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tlt_2_tv_title);
        tvTitle.setText(getResStr(R.string.car_pos_set_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            LogUtil.writeLog(TAG, "user click back for exit.");
            finish();
        } else if (v.getId() == R.id.sc_car_pos_share) {
            LogUtil.writeLog(TAG, "user select enable car position function.");
            // Both flags are set before CarPositionActivity starts, so that screen already sees
            // sharing on with a report still pending.
            ConstData.get().getXdsCloudData().setCarPosShareEnabled(true);
            ConstData.get().getXdsCloudData().setCarPosShareWaitReport(true);
            startActivity(new Intent(this, CarPositionActivity.class));
            // Finishing takes this screen off the back stack, so Back from CarPositionActivity
            // does not return to a switch that is already on.
            finish();
        }
    }
}
