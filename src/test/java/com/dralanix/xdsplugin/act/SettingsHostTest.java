/*
 * Checks settings flows that reach the host: the offline help page, whose links become
 * openHostView requests on HostStandIn; the main page's service cards and the web page they open;
 * the 4G recharge web page and its back handling; and a device delete the host asks for through
 * the plug-in's bound remote-control service. Most tests launch the main page through StartExample
 * with a running XdsCloudServer and follow started intents with SettingsTest.next. The delete test
 * checks the host's callback codes, the cloud's last request and a stored NPS tip time that marks
 * the device's local data.
 */
package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.act.SettingsTest.next;
import static com.dralanix.xdsplugin.act.SettingsTest.res;
import static com.dralanix.xdsplugin.act.SettingsTest.tapLink;
import static com.dralanix.xdsplugin.act.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.service.PluginRemoteControlService;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.smarthome.host.Bike;
import com.huawei.smarthome.host.HostStandIn;
import com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/** Offline help, service cards, 4G recharge and the device delete the host asks for. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHostTest {

    /**
     * Closed after each test by tearDown.
     */
    private ActivityController<MainActivity> main;

    private MainActivity start() throws IOException {
        StartExample.startCloud();
        main = StartExample.launch();
        StartExample.agreePrivacy();
        return main.get();
    }

    @After
    public void tearDown() {
        if (main != null) StartExample.close(main);
    }

    private static List<String> hostViews() {
        // Reads the recorded requests while holding the HostStandIn instance's monitor, so code
        // that locks the same object cannot change them mid-stream; each openHostView request
        // becomes targetView:data, for example 10006:hw-dev-0001.
        synchronized (HostStandIn.get()) {
            return HostStandIn.get().requests.stream().filter(r -> "openHostView".equals(r.optString("functionName")))
                    .map(r -> r.optString("targetView") + ":" + r.optString("data")).collect(Collectors.toList());
        }
    }

    @Test
    public void offlineHelp() throws Exception {
        StartExample.startCloud();
        StartExample.installHost();
        // With BLE and 4G both off and the host reporting the device offline, the page shows its
        // red offline tip.
        Bike.get().setBleInRange(false).setOnline4g(false);
        main = StartExample.start("deviceStatus", "offline");
        StartExample.agreePrivacy();
        MainActivity a = main.get();
        StartExample.until(() -> a.findViewById(R.id.lay_top_tip_area).getVisibility() == View.VISIBLE
                && res(R.string.tip_dev_offline).equals(text(a, R.id.tv_cnt_desc_red)));
        a.findViewById(R.id.lay_top_tip_content_red).performClick();
        OfflineHelpActivity help = next(a, OfflineHelpActivity.class);

        // reset link, the other link at once (dropped: one call a second), then a second later
        TextView tip = help.findViewById(R.id.tv_lastWayTip);
        tapLink(tip, res(R.string.link_reset_dev));
        tapLink(tip, res(R.string.link_after_sale));
        // One second of real sleep clears the one-call-a-second limit, so this tap reaches the
        // host and the list holds exactly two views.
        Thread.sleep(1000);
        tapLink(tip, res(R.string.link_after_sale));
        assertEquals(List.of("10006:hw-dev-0001", "10008:hw-dev-0001"), hostViews());

        help.findViewById(R.id.tv_commonTopSet).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceCards() throws Exception {
        MainActivity a = start();
        ViewGroup cards = a.findViewById(R.id.lay_hag_content);
        // The cards arrive after loading, and exactly one group is expected.
        StartExample.until(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() == 1);
        View group = cards.getChildAt(0);
        assertEquals("Bike services", ((TextView) group.findViewById(R.id.tv_hag_title)).getText().toString());
        // ordered by "order": the charger left, the helmet right, CNY prices
        assertEquals("Charger", ((TextView) group.findViewById(R.id.tv_left_product_name)).getText().toString());
        assertEquals("￥79.0", ((TextView) group.findViewById(R.id.tv_left_product_price)).getText().toString());
        assertEquals("Helmet", ((TextView) group.findViewById(R.id.tv_right_product_name)).getText().toString());
        assertEquals("￥149.0", ((TextView) group.findViewById(R.id.tv_right_product_price)).getText().toString());
        // images from the host's image server
        ImageView left = group.findViewById(R.id.iv_left_product_img);
        ImageView right = group.findViewById(R.id.iv_right_product_img);
        // Images load asynchronously; a BitmapDrawable on both views means both downloads
        // finished, and the width check shows the real bitmap was decoded.
        StartExample.until(() -> left.getDrawable() instanceof BitmapDrawable && right.getDrawable() instanceof BitmapDrawable);
        assertEquals(24, ((BitmapDrawable) left.getDrawable()).getBitmap().getWidth());

        group.findViewById(R.id.lay_left_content).performClick();
        HagDisplayActivity page = next(a, HagDisplayActivity.class);
        assertEquals("Bike services", text(page, R.id.tv_title));
        // The card's page loads under imageBaseUrl with the product's own path.
        assertEquals(HostStandIn.imageBaseUrl() + "/charger.html",
                shadowOf((WebView) page.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
    }

    @Test
    public void recharge4g() throws Exception {
        StartExample.startCloud().setCardState("0", "2");   // a card that may be recharged
        main = StartExample.launch();
        StartExample.agreePrivacy();
        MainActivity a = main.get();
        // Waits until the cloud data allows a 4G recharge before tapping the state field.
        StartExample.until(() -> ConstData.get().getXdsCloudData().isAllowGo4gRecharge());
        a.findViewById(R.id.tv_4g_state_base).performClick();
        RechargePageActivity page = next(a, RechargePageActivity.class);
        WebView web = page.findViewById(R.id.wv_web_content);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected URL is built with both mode flags false.
        assertEquals(XdsCloudInfo.getRechargeUrlWithMode(false, false), url);

        // the page loaded: the device SN goes to the page
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("getInfo(\"{\\\"deviceSn\\\":\\\"XDS-SN-0001\\\",\\\"iccid\\\":\\\"\\\",\\\"state\\\":0}\")",
                shadowOf(web).getLastEvaluatedJavascript());

        // back walks the page's history first, then leaves
        shadowOf(web).setCanGoBack(true);
        // With history, back calls goBack once and keeps the page; without history the same tap
        // finishes it.
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** Records the plug-in's answer to a host call. */
    private static final class Answer extends IRemoteControlCallback.Stub {
        /**
         * Null until an answer arrives; both fields are volatile because the callback may run on
         * another thread while the test polls them.
         */
        volatile Boolean success;
        volatile int code;

        @Override
        public void onSuccess(int errCode, String errMsg, String body) {
            code = errCode;
            success = true;
        }

        @Override
        public void onFailure(int errCode, String errMsg, String body) {
            code = errCode;
            success = false;
        }
    }

    @Test
    public void deleteAskedByHost() throws Exception {
        start();
        // the host binds the service the plug-in names to it (declared in the manifest)
        String service = "com.dralanix.xdsplugin.service.PluginRemoteControlService";
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), service);
        // resolveService finds the service only if the manifest declares it under this class name.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0));
        IBinder binder = Robolectric.buildService(PluginRemoteControlService.class, bind).create().get().onBind(bind);
        // onBind returns the binder a host would receive; asInterface on a binder in the same
        // process returns the service's own stub, so calls go straight into the service.
        IPluginRemoteControlInterface plugin = IPluginRemoteControlInterface.Stub.asInterface(binder);

        // a request without devices fails
        Answer bad = new Answer();
        // An empty deviceIds array is answered with onFailure and code 2001.
        plugin.call("{\"functionName\":\"deleteHomeDevice\",\"accessId\":\"access-0001\",\"deviceIds\":[]}", bad);
        StartExample.until(() -> bad.success != null);
        assertFalse(bad.success);
        assertEquals(2001, bad.code);

        // the cloud refuses the delete: the host is told so and the device's local data stays
        String delete = "{\"functionName\":\"deleteHomeDevice\",\"accessId\":\"access-0001\","
                + "\"deviceIds\":[{\"sn\":\"XDS-SN-0001\",\"deviceId\":\"hw-dev-0001\"}]}";
        // The stored tip time marks the device's local data: while it is there,
        // isNpsTipLongTimeNoShown returns false for this SN.
        XdsSharedData.get().updateNpsTipShownTimeMillis(System.currentTimeMillis(), "XDS-SN-0001");
        // Makes only the next unbind request to the cloud fail.
        XdsCloudServer.current().failNext("userUnbindDeviceAfterClearData");
        Answer refused = new Answer();
        plugin.call(delete, refused);
        StartExample.until(() -> refused.success != null);
        assertFalse(refused.success);
        assertEquals(2001, refused.code);

        // the device's local data is cleared, the cloud deletes it, the host gets success
        assertFalse(XdsSharedData.get().isNpsTipLongTimeNoShown(1, "XDS-SN-0001"));
        Answer ok = new Answer();
        plugin.call(delete, ok);
        StartExample.until(() -> ok.success != null && XdsCloudServer.current().isDeviceDeleted());
        assertTrue(ok.success);
        assertEquals(2000, ok.code);
        // True now, so the stored tip time for this SN was cleared along with the delete.
        assertTrue(XdsSharedData.get().isNpsTipLongTimeNoShown(1, "XDS-SN-0001"));
        // The cloud request carries the deviceId from the host's request as hwDeviceId.
        assertEquals("hw-dev-0001", XdsCloudServer.current().lastRequest("userUnbindDeviceAfterClearData").get("hwDeviceId").getAsString());
    }
}
