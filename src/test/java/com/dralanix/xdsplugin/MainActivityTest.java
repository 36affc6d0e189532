/*
 * Robolectric tests that launch MainActivity through StartExample, then change the bike model
 * behind Bike.get() and wait with until for the page to follow. They cover the start-up request
 * chain and privacy gate, battery, mileage, gear and riding state from BLE and then from 4G
 * reports, the BLE reconnect dialogs, and the power switch, which travels over BLE while connected
 * and over the 4G command path otherwise.
 */
package com.dralanix.xdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.RideRecordActivity;
import com.dralanix.xdsplugin.dialog.ReconnectBleDialog;
import com.dralanix.xdsplugin.dialog.ReconnectBleResultDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.smarthome.host.Bike;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The main screen's start, car state and BLE link, run from the start as the host gives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenBase {

    @Test
    public void startChainAndPrivacyGate() throws Exception {
        controller = StartExample.launch("sn", "XDS-SN-NEW-USER");
        a = controller.get();
        // bind -> HMS code from the host -> token -> device register -> privacy query
        assertEquals("getHmsCode", HostStandIn.get().requests.get(0).getString("functionName"));
        // The cloud's first three calls must come in exactly this order, and deviceRegister
        // carries the host's HMS code together with the serial given at launch.
        assertEquals(Arrays.asList("authToken", "deviceRegister", "hw/privacy"), cloud.received().subList(0, 3));
        assertEquals("HMS-CODE-0001", cloud.lastRequest("deviceRegister").get("hmsCode").getAsString());
        assertEquals("XDS-SN-NEW-USER", cloud.lastRequest("deviceRegister").get("hwDeviceSn").getAsString());
        assertNotNull(StartExample.privacyDialog());
        // until agreed, a tap is refused with its toast
        tap(R.id.tv_ride_record_more);
        assertEquals(str(R.string.tip_forbid_operating_before_chk_xds_protocol), toast());
        assertNull(started());
        StartExample.agreePrivacy();
        // Agreeing reports privacyType 1 at version 1.0, after which the same tap opens the ride
        // record list.
        assertEquals(1, cloud.lastRequest("hw/privacy").get("privacyType").getAsInt());
        assertEquals("1.0", cloud.lastRequest("hw/privacy").get("privacyVersion").getAsString());
        tap(R.id.tv_ride_record_more);
        assertEquals(RideRecordActivity.class.getName(), started());

        // cancel leaves the screen and reports nothing
        cloud = StartExample.startCloud();
        StartExample.close(controller);
        controller = StartExample.launch("sn", "XDS-SN-NEW-USER-2");
        a = controller.get();
        StartExample.privacyDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        assertFalse(cloud.isPrivacyAgreed());
    }

    @Test
    public void carStateFromBleThenFrom4g() throws Exception {
        open();
        until(() -> "80%".equals(text(R.id.tv_battery)));
        // Battery icons as asserted in this test: 80 shows power_less_80, 55 power_less_60, 15
        // power_less_20, and 15 while charging power_charging.
        assertEquals(R.drawable.power_less_80, image(R.id.iv_battery_state));
        assertEquals("1234", text(R.id.tv_count_mileage));
        assertEquals("64", text(R.id.tv_continuable_mileage));
        assertEquals(str(R.string.kilometer), text(R.id.tv_count_mileage_unit));
        assertEquals(str(R.string.cycling_gear_no), text(R.id.tv_ride_gear_mode));
        assertEquals(str(R.string.power_off), text(R.id.tv_current_state));

        Bike bike = Bike.get().setOnline4g(false);   // BLE only
        // set takes service id, property and value, the same pair getInt("powerSwitch", "on")
        // reads back later.
        bike.set("chargingStatus", "chargingStatus", 1).set("SOC", "batteryLevel", 15);
        until(() -> "15%".equals(text(R.id.tv_battery)));
        assertEquals(R.drawable.power_charging, image(R.id.iv_battery_state));
        // Gear 0 shows cycling_gear_fit_3, and cyclingMode 1 means indoor riding, during which the
        // power button is disabled.
        bike.set("chargingStatus", "chargingStatus", 0).set("cyclingGear", "gear", 0).set("cyclingMode", "cyclingMode", 1);
        until(() -> text(R.id.tv_current_state).equals(str(R.string.bike_riding)));
        assertEquals(R.drawable.power_less_20, image(R.id.iv_battery_state));
        assertEquals(str(R.string.cycling_gear_fit_3), text(R.id.tv_ride_gear_mode));
        assertEquals(str(R.string.gear_indoor), text(R.id.tv_ridingModeShow));
        assertFalse(a.findViewById(R.id.iv_power).isEnabled());
        // Ending the ride and switching power on gives the power_on state; powerSwitch on=1 pairs
        // with lock_icn, on=0 with unlock_icon.
        bike.set("cyclingMode", "cyclingMode", 0).set("powerSwitch", "on", 1);
        until(() -> text(R.id.tv_current_state).equals(str(R.string.power_on)));
        assertEquals(R.mipmap.lock_icn, image(R.id.iv_power));

        // out of BLE range: the bike's 4G reports fill the page
        bike.setOnline4g(true).setBleInRange(false);
        // With BLE out of range, battery 55, odometer 2000 and power off all reach the page over
        // 4G.
        bike.set("SOC", "batteryLevel", 55).set("mileage", "odometer", 2000).set("powerSwitch", "on", 0);
        until(() -> "55%".equals(text(R.id.tv_battery)) && "2000".equals(text(R.id.tv_count_mileage)));
        assertEquals(R.drawable.power_less_60, image(R.id.iv_battery_state));
        assertEquals(R.mipmap.unlock_icon, image(R.id.iv_power));
        // miles once the bike's unit setting says so (the page redraws on resume)
        bike.set("unitsSetup", "gear", 1);
        // Lets the unit report arrive before the pause and resume redraw the page.
        StartExample.runFor(100);
        controller.pause().resume();
        // 2000 km × 0.621 ≈ 1242.7, shown rounded as 1243 mi; the 64 km range becomes 39.8 ≈ 40
        // mi.
        until(() -> "1243".equals(text(R.id.tv_count_mileage)));
        assertEquals("40", text(R.id.tv_continuable_mileage));
        assertEquals(str(R.string.mile), text(R.id.tv_continuable_mileage_unit));
    }

    @Test
    public void bleStateAndReconnectWithRetry() throws Exception {
        open();
        waitBleConnected();
        // The reconnect icon is hidden while connected and appears once BLE drops.
        assertEquals(View.GONE, a.findViewById(R.id.iv_reconnect_ble).getVisibility());
        Bike.get().setBleInRange(false);
        until(() -> text(R.id.tv_main_ble_stat).equals(str(R.string.ble_disconnected)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_reconnect_ble).getVisibility());

        // the reconnect fails: "connecting" gives way to the result dialog
        tap(R.id.iv_reconnect_ble);
        until(() -> shownDialog() instanceof ReconnectBleResultDialog);
        // ShadowDialog keeps every dialog ever shown, so the connecting dialog can still be found
        // after closing: no longer showing, its text is is_connecting.
        Dialog connecting = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ReconnectBleDialog).findFirst().orElse(null);
        assertNotNull(connecting);
        assertFalse(connecting.isShowing());
        assertEquals(str(R.string.is_connecting), ((TextView) connecting.findViewById(R.id.tv_text)).getText().toString());

        // back in range, "reconnect now" connects
        Bike.get().setBleInRange(true);
        // Only with the bike back in range does reconnect-now succeed; it closes the result dialog
        // and hides the reconnect icon again.
        shownDialog().findViewById(R.id.tv_reconnect_immediately).performClick();
        waitBleConnected();
        assertTrue(Bike.get().isBleConnected());
        assertNull(shownDialog());
        assertEquals(View.GONE, a.findViewById(R.id.iv_reconnect_ble).getVisibility());
    }

    @Test
    public void powerSwitchOverBleThenOver4g() throws Exception {
        open();
        waitBleConnected();
        // Starts unlocked at on=0; a tap while BLE is connected writes powerSwitch through
        // modifyBleDeviceProperty, whose data field is itself a JSON string.
        until(() -> image(R.id.iv_power) == R.mipmap.unlock_icon);
        tap(R.id.iv_power);
        until(() -> image(R.id.iv_power) == R.mipmap.lock_icn);
        JSONObject put = new JSONObject(HostStandIn.get().lastRequest("modifyBleDeviceProperty").getString("data"));
        assertEquals("powerSwitch", put.getString("serviceId"));
        assertEquals(1, Bike.get().getInt("powerSwitch", "on"));

        Bike.get().setBleInRange(false);
        until(() -> text(R.id.tv_main_ble_stat).equals(str(R.string.ble_disconnected)));
        // With BLE down, the same tap goes out as sendCommand with payload on=0, and the bike ends
        // unlocked.
        tap(R.id.iv_power);
        until(() -> image(R.id.iv_power) == R.mipmap.unlock_icon);
        JSONObject cmd = HostStandIn.get().lastRequest("sendCommand");
        assertEquals("powerSwitch", cmd.getString("serviceId"));
        assertEquals(0, cmd.getJSONObject("payload").getInt("on"));
        assertEquals(0, Bike.get().getInt("powerSwitch", "on"));
    }
}
