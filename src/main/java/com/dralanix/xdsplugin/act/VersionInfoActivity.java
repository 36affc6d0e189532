/*
 * Shows the plugin version, the SDK version and the hardware version, taking the last two from the
 * shared ConstData device object. The back arrow closes the screen.
 */
package com.dralanix.xdsplugin.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * 版本详情
 */
public class VersionInfoActivity extends BaseActivity {
    private static final String TAG = VersionInfoActivity.class.getSimpleName()+"_DEBUG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tlt_2_tv_title);
        tv_title.setText(getResStr(R.string.version_info));
        View iv_left_back = findViewById(R.id.tlt_2_ima_left);
        iv_left_back.setOnClickListener(this);
        //插件版本号
        TextView tv_plugin_version = findViewById(R.id.tv_plugin_version);
        String versionName = AppInfoUtils.getVersionNameAsPluginRunning();
        tv_plugin_version.setText(versionName);
        // Returning true consumes the long press on the plugin version, so no other long-click
        // behaviour runs for that view.
        tv_plugin_version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //MP-SDK版本号
        TextView tv_sdk_version = findViewById(R.id.tv_sdk_version);
        tv_sdk_version.setText(ConstData.get().getDevice().getSdkVersion());
        //硬件版本号
        TextView tv_hardware_version = findViewById(R.id.tv_hardware_version);
        tv_hardware_version.setText(ConstData.get().getDevice().getHardwareVersion());
        LogUtil.writeLog(TAG,"version info init end.");
    }

    /**
     * Only the back arrow is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            finish();
        }
    }
}
