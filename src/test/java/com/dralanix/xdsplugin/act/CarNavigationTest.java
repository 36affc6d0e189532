package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.start.StartExample.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.huawei.smarthome.host.Bike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarNavigationTest {
    static String t(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        XdsCloudServer cloud = startCloud();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<MainActivity> c = launch();
        agreePrivacy();
        MainActivity m = c.get();
        runFor(3000);
        System.out.println("XXX mapPrivacyUrl=" + ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl());
        m.findViewById(R.id.lay_car_location).performClick();
        runFor(500);
        System.out.println("XXX dialog=" + ShadowDialog.getLatestDialog() + " toast=" + ShadowToast.getTextOfLatestToast());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            runFor(500);
            System.out.println("XXX dialog2=" + ShadowDialog.getLatestDialog());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            runFor(500);
        }
        System.out.println("XXX ble=" + Bike.get().isBleConnected() + " siteShare=" + cloud.getLocationSwitch());
        Intent i = shadowOf(m).getNextStartedActivity();
        System.out.println("XXX intent=" + i);
        ActivityController<CarPositionActivity> pc = Robolectric.buildActivity(CarPositionActivity.class, i).setup();
        CarPositionActivity p = pc.get();
        runFor(3000);
        System.out.println("XXX pos=" + t(p, R.id.tv_car_pos_desc) + " dist=" + t(p, R.id.tv_pos_distance) + " state=" + t(p, R.id.tv_car_state_desc) + " refresh=" + t(p, R.id.car_pos_refresh_record));
        p.findViewById(R.id.lay_go_pos_navigate).performClick();
        runFor(1000);
        System.out.println("XXX strategy vis=" + p.findViewById(R.id.lay_strategy_main_area).getVisibility() + " " + t(p, R.id.tv_strategy_duration1) + " " + t(p, R.id.tv_strategy_distance1)+ " " + t(p, R.id.tv_strategy_duration2)+ " " + t(p, R.id.tv_strategy_duration3) + " toast=" + ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.lay_strategy_item2).performClick();
        p.findViewById(R.id.lay_ride_start_navigate).performClick();
        Intent n = shadowOf(p).getNextStartedActivity();
        System.out.println("XXX navi intent=" + n);
        ActivityController<CustomNavigateActivity> nc = Robolectric.buildActivity(CustomNavigateActivity.class, n).setup();
        runFor(5000);
        System.out.println("XXX reqs=" + com.huawei.smarthome.host.HostStandIn.get().requests.stream().filter(r -> r.optString("functionName").equals("modifyBleDeviceProperty")).map(Object::toString).collect(java.util.stream.Collectors.joining("\n")));
        nc.pause();
        System.out.println("XXX fg=" + com.huawei.smarthome.host.HostStandIn.get().foregroundService);
        nc.stop().destroy();
        pc.pause().stop().destroy();
        close(c);
    }
}
