/*
 * Shows a device-info page with a fixed vendor string and the model, MAC address and serial number
 * of the current device from ConstData. The back arrow closes the page and the version row opens
 * VersionInfoActivity.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.util.LogUtil;

public class DeviceInfoActivity extends BaseActivity {

    private static final String TAG = DeviceInfoActivity.class.getSimpleName()+"_DEBUG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        initView();
    }

    /**
     * Values are read once when the view is built, so changes in ConstData show only after the
     * activity is recreated.
     */
    private void initView() {
        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);
        findViewById(R.id.device_version_lay).setOnClickListener(this);

        TextView tvTitle =  findViewById(R.id.tlt_2_tv_title);
        tvTitle.setText(getResStr(R.string.dev_info));

        // 设备厂商.
        TextView factoryName =  findViewById(R.id.device_factory_name_txt);
        // The vendor comes from a string resource, not from the device record.
        factoryName.setText(getResStr(R.string.vendor_xds));

        // 设备型号.
        String model = ConstData.get().getDevice().getDeviceModel();
        TextView pattern =  findViewById(R.id.device_pattern_code_txt);
        pattern.setText(model);

        // 设备MAC地址.
        String strMacAddr = ConstData.get().getDevice().getMac();
        // 设备序列号.
        String strSn = ConstData.get().getDevice().getSn();

        // 设备MAC地址.
        TextView mac =  findViewById(R.id.device_mac_code_txt);
        mac.setText(strMacAddr);

        // 设备序列号.
        TextView super_code =  findViewById(R.id.device_sn_code_txt);
        super_code.setText(strSn);
    }

    /**
     * Both views registered in initView route here; any other id is ignored.
     */
    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {
            LogUtil.writeLog(TAG, "user click back for exit.");
            finish();
        } else if (v.getId() == R.id.device_version_lay) {
            // Opens the version page without finishing this one, so back returns here.
            Intent intent_newPart = new Intent(this, VersionInfoActivity.class);
            startActivity(intent_newPart);
        }
    }
}
