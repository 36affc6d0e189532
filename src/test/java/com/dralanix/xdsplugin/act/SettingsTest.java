/*
 * Drives the plug-in's settings flows under Robolectric. Each test launches the main page through
 * StartExample with HostStandIn and XdsCloudServer behind it, then taps the settings button. The
 * screens that get started are built by hand from the recorded intents, because Robolectric only
 * records a start and never runs it. Static helpers find views, showing dialogs, toasts and
 * spanned links. Each outcome is checked on both sides: in the views of the screens and in the
 * requests that HostStandIn and XdsCloudServer record. The field main holds the current main-page
 * controller, so tearDown can close it even when a test fails midway.
 */
package com.dralanix.xdsplugin.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.dialog.DelDeviceDialog;
import com.dralanix.xdsplugin.dialog.EditDeviceNameDialog;
import com.dralanix.xdsplugin.dialog.StopServiceDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Settings, device and version info, firmware, documents, delete device / stop service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller of the main page in the running test. start replaces it and tearDown closes
     * whichever one is current, so a test that launches by other means, as documents does, sets it
     * itself.
     */
    private ActivityController<MainActivity> main;

    /** Starts the plug-in as the host does and agrees the privacy notice. */
    private MainActivity start(Object... extras) throws IOException {
        // Cloud first, then the launch, whose extras are key/value pairs such as "role", "family",
        // then the agreement. The live activity is returned, while main keeps the controller for a
        // later pause, resume or close.
        StartExample.startCloud();
        main = StartExample.launch(extras);
        StartExample.agreePrivacy();
        return main.get();
    }

    @After
    public void tearDown() {
        // Null when a test failed before launching, in which case there is nothing to close.
        if (main != null) StartExample.close(main);
    }

    /** The settings button of the main page; returns the settings screen it starts (request 1000). */
    static ShadowActivity.IntentForResult tapSettings(MainActivity a) {
        a.findViewById(R.id.main_title_img_right).performClick();
        // The record carries both the intent and the request code; deleteDeviceAndStopService
        // hands that same intent back with the settings result.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SettingActivity.REQUEST_CODE_SETTING, started.requestCode);
        return started;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The screen is built from the given intent, not taken from a started-activity record, so
        // one intent can be opened several times, as firmwareInSettings and documents do.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        StartExample.until(() -> true);
        return screen;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric hands out each started intent once, oldest first, so a test that triggers
        // two starts calls next twice, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the link with this text inside a TextView's spanned text. */
    static void tapLink(TextView tv, String linkText) {
        // The link is found by its visible text: indexOf gives its first occurrence, and exactly
        // one ClickableSpan must cover that range, otherwise the assertion message names the link.
        // Clicking the span with the TextView as its view acts like a real tap on that link.
        Spanned s = (Spanned) tv.getText();
        int at = s.toString().indexOf(linkText);
        ClickableSpan[] spans = s.getSpans(at, at + linkText.length(), ClickableSpan.class);
        assertEquals(linkText, 1, spans.length);
        spans[0].onClick(tv);
        StartExample.until(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> cls) {
        // Returns the first dialog of the type that is still showing, so an earlier instance of
        // the same class that was dismissed is skipped; null if none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) return (T) d;
        }
        return null;
    }

    /** Text of the latest toast (the plug-in's own toast layout or a plain one). */
    static String lastToast() {
        // Null means no toast has been shown yet in this test.
        if (ShadowToast.getLatestToast() == null) return null;
        View v = ShadowToast.getLatestToast().getView();
        // A toast built from the plug-in's layout keeps its text in tv_content; a toast with no
        // view, or without that child, falls back to Robolectric's plain toast text.
        return v != null && v.findViewById(R.id.tv_content) != null
                ? ((TextView) v.findViewById(R.id.tv_content)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String res(int id) {
        // Texts are read through the application, so comparisons follow the active locale and
        // qualifiers rather than fixed words.
        return RuntimeEnvironment.getApplication().getString(id);
    }


    @Test
    public void renameDevice() throws Exception {
        MainActivity a = start();
        assertEquals("My e-bike", text(a, R.id.main_title_tv_title));
        ShadowActivity.IntentForResult started = tapSettings(a);
        // The main page is paused while settings is in front and resumed at the end; the final
        // title check runs only after that resume.
        main.pause();
        SettingActivity s = open(SettingActivity.class, started.intent);
        assertEquals("My e-bike", text(s, R.id.setting_device_name_txt));

        // a refused name: the dialog stays with its hint, nothing goes to the host
        s.findViewById(R.id.setting_device_name_lay).performClick();
        EditDeviceNameDialog dialog = shown(EditDeviceNameDialog.class);
        assertEquals("My e-bike", text(dialog, R.id.et_device_name));
        ((TextView) dialog.findViewById(R.id.et_device_name)).setText("Bike#1");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(res(R.string.hint_devi_name_contain_special_char), text(dialog, R.id.tv_hint));
        assertNull(HostStandIn.get().lastRequest("setDeviceName"));

        // the host fails: its toast with the code, the name stays
        HostStandIn.get().failing.add("setDeviceName");
        ((TextView) dialog.findViewById(R.id.et_device_name)).setText("City Bike");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The failure toast is the resource text followed by the host's error code in parentheses,
        // here "(-1)". until waits for that toast.
        StartExample.until(() -> (res(R.string.mdf_dev_name_fail) + "(-1)").equals(lastToast()));
        assertEquals("My e-bike", text(s, R.id.setting_device_name_txt));

        // the host takes it: settings and, back on the main page, its title
        HostStandIn.get().failing.clear();
        // The dialog is opened again from the row and looked up anew, instead of reusing the
        // earlier reference.
        s.findViewById(R.id.setting_device_name_lay).performClick();
        dialog = shown(EditDeviceNameDialog.class);
        ((TextView) dialog.findViewById(R.id.et_device_name)).setText("City Bike");
        dialog.findViewById(R.id.tv_confirm).performClick();
        StartExample.until(() -> "City Bike".equals(text(s, R.id.setting_device_name_txt)));
        // The request identifies the device by the host's device id, while HostStandIn keeps the
        // name it accepted.
        JSONObject req = HostStandIn.get().lastRequest("setDeviceName");
        assertEquals("hw-dev-0001", req.getString("deviceId"));
        assertEquals("City Bike", HostStandIn.get().deviceName);
        // The left title image finishes settings; the main page shows the new name as its title
        // only once it has resumed.
        s.findViewById(R.id.tlt_2_ima_left).performClick();
        assertTrue(s.isFinishing());
        main.resume();
        assertEquals("City Bike", text(a, R.id.main_title_tv_title));
    }

    @Test
    public void deviceInfoAndVersion() throws Exception {
        MainActivity a = start();
        SettingActivity s = open(SettingActivity.class, tapSettings(a).intent);
        s.findViewById(R.id.setting_device_info_lay).performClick();
        // Vendor comes from resources; model, MAC and serial are the values the StartExample setup
        // provides.
        DeviceInfoActivity info = next(s, DeviceInfoActivity.class);
        assertEquals(res(R.string.vendor_xds), text(info, R.id.device_factory_name_txt));
        assertEquals("XDS-E1", text(info, R.id.device_pattern_code_txt));
        assertEquals("A1:B2:C3:D4:E5:F6", text(info, R.id.device_mac_code_txt));
        assertEquals("XDS-SN-0001", text(info, R.id.device_sn_code_txt));

        info.findViewById(R.id.device_version_lay).performClick();
        VersionInfoActivity version = next(info, VersionInfoActivity.class);
        assertEquals("1.3.29", text(version, R.id.tv_plugin_version));
        assertEquals("1.0", text(version, R.id.tv_sdk_version));
        assertEquals("HW-1.0", text(version, R.id.tv_hardware_version));
    }

    @Test
    public void firmwareInSettings() throws Exception {
        MainActivity a = start();
        Intent settings = tapSettings(a).intent;
        SettingActivity s = open(SettingActivity.class, settings);
        // The update button appears only once the firmware check has answered. While an update is
        // offered, the whole update block shows and the plain current-version line stays hidden,
        // with 1.0.7 current and 1.0.8 new.
        StartExample.until(() -> s.findViewById(R.id.tv_firmware_update).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_fw_all_update_info_cnt).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tv_fw_cur_version).getVisibility());
        assertEquals("1.0.7", text(s, R.id.tv_fw_cur_version_detail));
        assertEquals("1.0.8", text(s, R.id.tv_fw_new_version));
        assertEquals(HostStandIn.get().firmwareIntroduction, text(s, R.id.tv_fw_update_desc_detail));

        // update button: the host's upgrade view; settings shows the current version again
        s.findViewById(R.id.tv_firmware_update).performClick();
        // The click sets the device's firmware-update-clicked flag in ConstData and asks the host
        // for its firmware upgrade page, passing the host device id as data. Settings then
        // collapses the block back to the plain current version.
        StartExample.until(() -> ConstData.get().getDevice().isFirmwareUpdateClicked());
        JSONObject view = HostStandIn.get().lastRequest("openHostView");
        assertEquals(HiLinkUtil.HOST_VIEW.PAGE_FIRMWARE_UPGRADE, view.getString("targetView"));
        assertEquals("hw-dev-0001", view.getString("data"));
        assertEquals(View.GONE, s.findViewById(R.id.lay_fw_all_update_info_cnt).getVisibility());
        assertEquals("1.0.7", text(s, R.id.tv_fw_cur_version));

        // next visit: no new check, no update offer
        int asked = count("getDeviceFirmwareUpdateInfo");
        SettingActivity again = open(SettingActivity.class, settings);
        assertEquals(asked, count("getDeviceFirmwareUpdateInfo"));
        assertEquals(View.GONE, again.findViewById(R.id.tv_firmware_update).getVisibility());
        assertEquals("1.0.7", text(again, R.id.tv_fw_cur_version));
    }

    private static int count(String functionName) {
        // Counts the recorded host requests with this functionName, inside a synchronized block on
        // the HostStandIn instance; requests with no functionName are not counted.
        synchronized (HostStandIn.get()) {
            return (int) HostStandIn.get().requests.stream().filter(r -> functionName.equals(r.optString("functionName"))).count();
        }
    }

    @Test
    public void documents() throws Exception {
        // Launched by hand rather than through start(), because the privacy dialog must still be
        // open for its user-agreement link to be tapped before agreeing.
        StartExample.startCloud();
        main = StartExample.launch();
        MainActivity a = main.get();
        // the privacy dialog of the start: user agreement
        tapLink(StartExample.privacyDialog().findViewById(R.id.tv_privacy_tip), res(R.string.link_xds_protocol_user));
        H5DocumentActivity doc = next(a, H5DocumentActivity.class);
        // The link in the start dialog loads the user-protocol address built by
        // getUserProtocolDocUrlWithMode(false).
        assertEquals(XdsCloudInfo.getUserProtocolDocUrlWithMode(false), shadowOf((WebView) doc.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
        StartExample.agreePrivacy();

        // settings: privacy statement (light), then user agreement in dark mode
        Intent settings = tapSettings(a).intent;
        SettingActivity s = open(SettingActivity.class, settings);
        tapLink(s.findViewById(R.id.tv_xds_all_privacy), res(R.string.link_xds_all_protocol_privacy));
        doc = next(s, H5DocumentActivity.class);
        assertEquals("", text(doc, R.id.tv_title));
        // Links in settings end in a systemShowType parameter: 1 under the default qualifiers, 2
        // after "+night".
        assertEquals("https://api.vendor.example/static/privacy.html?systemShowType=1",
                shadowOf((WebView) doc.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
        // The qualifier change applies to activities built afterwards, so the dark settings screen
        // is opened fresh from the same intent.
        RuntimeEnvironment.setQualifiers("+night");
        SettingActivity dark = open(SettingActivity.class, settings);
        tapLink(dark.findViewById(R.id.tv_xds_all_privacy), res(R.string.link_xds_all_protocol_user));
        doc = next(dark, H5DocumentActivity.class);
        assertEquals("https://api.vendor.example/static/user.html?systemShowType=2",
                shadowOf((WebView) doc.findViewById(R.id.wv_web_content)).getLastLoadedUrl());

        // a caller's title shows; an empty address gives the toast and loads nothing
        doc = open(H5DocumentActivity.class, new Intent(a, H5DocumentActivity.class)
                .putExtra(H5DocumentActivity.TAG_PAGE_TITLE, "Terms").putExtra(H5DocumentActivity.TAG_H5_PAGE_URL, ""));
        assertEquals("Terms", text(doc, R.id.tv_title));
        assertEquals(res(R.string.load_fail_url_invalid), lastToast());
        // A null last loaded URL means loadUrl was never called on this WebView.
        assertNull(shadowOf((WebView) doc.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
    }

    @Test
    public void deleteDeviceAndStopService() throws Exception {
        MainActivity a = start();
        // stop service: host delete, cloud delete, result 10002, the main page exits
        ShadowActivity.IntentForResult started = tapSettings(a);
        SettingActivity s = open(SettingActivity.class, started.intent);
        s.findViewById(R.id.tv_setting_stop_service).performClick();
        shown(StopServiceDialog.class).findViewById(R.id.tv_confirm).performClick();
        StartExample.until(s::isFinishing);
        // The cloud unbind names the device by its serial, XDS-SN-0001, not by the host's device
        // id.
        assertTrue(HostStandIn.get().deviceDeleted);
        assertTrue(XdsCloudServer.current().isDeviceDeleted());
        assertEquals("XDS-SN-0001", XdsCloudServer.current().lastRequest("userUnbindDeviceAfterClearData").get("deviceId").getAsString());
        assertEquals(SettingActivity.RESULT_CODE_STOP_SERVICE_OK, shadowOf(s).getResultCode());
        // Robolectric does not deliver results by itself, so the result code is passed to the main
        // page by hand. exitTried must report true, and the page is then finishing.
        assertTrue(StartExample.exitTried(() -> shadowOf(a).receiveResult(started.intent, shadowOf(s).getResultCode(), null)));
        assertTrue(a.isFinishing());

        // delete device: same flow, result 10001
        Thread.sleep(1000);   // the settings button takes one tap a second
        ShadowActivity.IntentForResult again = tapSettings(a);
        SettingActivity s2 = open(SettingActivity.class, again.intent);
        s2.findViewById(R.id.setting_del_device_lay).performClick();
        shown(DelDeviceDialog.class).findViewById(R.id.tv_confirm).performClick();
        StartExample.until(s2::isFinishing);
        assertEquals(SettingActivity.RESULT_CODE_DEL_DEVICE_OK, shadowOf(s2).getResultCode());
        // The main page is closed before start reassigns main below; otherwise this controller
        // would be left open.
        StartExample.close(main);

        // a shared user sees neither
        SettingActivity shared = open(SettingActivity.class, tapSettings(start("role", "family")).intent);
        assertEquals(View.GONE, shared.findViewById(R.id.setting_del_device_lay).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.lay_protocol_stop_area).getVisibility());
    }
}
