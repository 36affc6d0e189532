/*
 * Drives the bike-management screens reached from the main page under Robolectric: car check,
 * fault details, car settings, caller-ID display and emergency contacts. Each is checked against
 * what the bike, HostStandIn's request log and the cloud end up holding. start brings up a fresh
 * cloud and host, launches the main page and waits until the bike is reachable. open taps a view
 * and checks which screen it starts, and each screen is then built from that intent with
 * Robolectric. networkOff and bleOff each take away one link and wait until the plug-in's local
 * state has seen it, so later taps meet the changed state.
 */
package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.start.StartExample.runFor;
import static com.dralanix.xdsplugin.start.StartExample.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.InspectionInfo;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.dialog.AutoLockDialog;
import com.dralanix.xdsplugin.dialog.BleCallerSwitchDialog;
import com.dralanix.xdsplugin.dialog.CancelCarCheckDialog;
import com.dralanix.xdsplugin.dialog.ConfirmContactDialog;
import com.dralanix.xdsplugin.dialog.DelContactDialog;
import com.dralanix.xdsplugin.dialog.EditContactDialog;
import com.dralanix.xdsplugin.dialog.ScreenBrightDialog;
import com.dralanix.xdsplugin.dialog.UnitSetDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.dralanix.xdsplugin.view.HwStyleSwitch;
import com.huawei.smarthome.host.Bike;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Car check, fault detail, car settings, caller-ID display and emergency contacts, from MainActivity's tiles. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

    /**
     * The settings service ids. The settings screen must ask for each one when it opens: over BLE
     * as a getBleDeviceProperty carrying this sid, and without BLE as a sendReadProfileCommand
     * carrying this serviceId.
     */
    private static final List<String> SETTINGS = Arrays.asList("autolockGear", "securityLock", "pushCarSwitch",
            "lockSwitch", "callerIDswitch", "cruiseSwitch", "unitsSetup", "screenBacklightGear");

    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) StartExample.close(main);
    }

    // ---------------- helpers ----------------

    /** Fresh cloud, the host starts the plug-in, the user agrees and the bike is online (the owner's over BLE). */
    private MainActivity start(Object... overrides) throws Exception {
        StartExample.startCloud();
        StartExample.installHost();
        // An offline override sets the bike's 4G state before the plug-in starts, so it starts
        // with the bike offline.
        if (Arrays.asList(overrides).contains("offline")) Bike.get().setOnline4g(false);   // the host says the bike is offline
        main = StartExample.start(overrides);
        // The privacy dialog is agreed only if it appears. When it does not, the start goes on
        // without it.
        if (StartExample.privacyDialog() != null) StartExample.agreePrivacy();
        MainActivity a = main.get();
        // Ready when the phone holds a BLE link or the user has a shared role, and the car-check
        // tile is drawn fully opaque. A shared user passes on the role alone.
        until(() -> (ConstData.get().getLocalState().isOnLineBle() || ConstData.get().getDevice().isShareRole())
                && a.findViewById(R.id.lay_car_check).getAlpha() == 1f);
        return a;
    }

    /** Taps the view and returns the screen it started. */
    private static Intent open(Activity from, int viewId, Class<?> expected) {
        // Fails unless the tap started exactly the expected screen. The intent is taken off the
        // queue, so the next read sees only later starts.
        from.findViewById(viewId).performClick();
        until(() -> true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        until(() -> true);
    }

    /** A finger tap (down and up), which honours setClickable(false) unlike performClick. */
    private static void touch(View v) {
        // Both events share the down time, and the up comes 50 ms later at point (1, 1) inside the
        // view.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        until(() -> true);
    }

    @SuppressWarnings("unchecked")
    private static <T> T dialog(Class<T> cls) {
        // Fails unless the latest dialog is showing and is of exactly this class. A subclass would
        // not match.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cls, ShadowDialog.getLatestDialog().getClass());
        return (T) ShadowDialog.getLatestDialog();
    }

    /** The phone loses every network; the system tells the plug-in's receiver. */
    private static void networkOff() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both the network list and the active network are cleared before the broadcast, so
        // whatever the receiver queries on it finds no connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        // Returns only once the plug-in's local state shows no network.
        until(() -> !ConstData.get().getLocalState().isNetAvailable());
    }

    private static void bleOff() {
        // The bike leaves BLE range, and the wait ends when the plug-in's state has dropped the
        // BLE link.
        Bike.get().setBleInRange(false);
        until(() -> !ConstData.get().getLocalState().isOnLineBle());
    }

    // ---------------- tests ----------------

    @Test
    public void carCheckOverBleShowsFaultsThenA4gCheckIsCancelled() throws Exception {
        MainActivity a = start();
        Intent intent = open(a, R.id.lay_car_check, CarCheckActivity.class);
        CarCheckActivity chk = Robolectric.buildActivity(CarCheckActivity.class, intent).setup().get();
        // The bike's inspection answer is set before the check runs, so the first result the
        // plug-in reads already carries it.
        Bike.get().set("inspection", "inspection", "000010000000");   // item 4 (motor) faulty
        runFor(200);
        assertEquals(str(R.string.car_chk_start), text(chk, R.id.tv_try_check));

        // Over BLE the check asks the bike with getBleDeviceProperty for the inspection service.
        // The running title shows at once, and the fault title appears once the result is in, with
        // progress at 100 and the button turned to restart.
        click(chk, R.id.tv_try_check);
        runFor(600);
        JSONObject data = new JSONObject(HostStandIn.get().lastRequest("getBleDeviceProperty").getString("data"));
        assertEquals("inspection", data.getString("serviceId"));
        assertEquals(str(R.string.car_chk_title_running), text(chk, R.id.tv_chk_state_desc));
        until(() -> str(R.string.dev_need_fix_detail).equals(text(chk, R.id.tv_chk_state_desc)));
        assertEquals("100", text(chk, R.id.tv_check_progress));
        assertEquals(str(R.string.car_chk_restart), text(chk, R.id.tv_try_check));

        // Every group is OK except the motor, whose faulty item is listed with its arrow.
        ListView lv = chk.findViewById(R.id.lv_self_chk_list);
        BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
        View motor = null;
        // Each row is built fresh with getView and no recycled view, so its state comes from the
        // adapter's data alone.
        for (int p = 0; p < adapter.getCount(); p++) {
            View row = adapter.getView(p, null, lv);
            String group = ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString();
            ViewGroup children = row.findViewById(R.id.lin_child_cnt);
            if (group.equals(str(R.string.chk_group_motor))) {
                motor = row;
                assertEquals(View.VISIBLE, children.getVisibility());
                assertEquals(1, children.getChildCount());
            } else {
                // Every other group reads btn_finish with its child list hidden, and the group
                // name serves as the failure message.
                assertEquals(group, str(R.string.btn_finish), ((TextView) row.findViewById(R.id.tv_chk_state)).getText().toString());
                assertEquals(View.GONE, children.getVisibility());
            }
        }
        assertNotNull(motor);
        View child = ((ViewGroup) motor.findViewById(R.id.lin_child_cnt)).getChildAt(0);
        // Expected texts for item 4 are taken from InspectionInfo with the screen's resources.
        String item = InspectionInfo.getItemName(chk.getResources(), 4);
        assertEquals(item, ((TextView) child.findViewById(R.id.tv_child_name)).getText().toString());
        // The child's arrow opens the fault detail, headed by the item and giving its reason.
        child.findViewById(R.id.iv_child_jump_to).performClick();
        Intent detail = shadowOf(chk).getNextStartedActivity();
        assertEquals(BrokenInfoActivity.class.getName(), detail.getComponent().getClassName());
        BrokenInfoActivity info = Robolectric.buildActivity(BrokenInfoActivity.class, detail).setup().get();
        assertEquals(item, text(info, R.id.tv_broken_info_head));
        assertEquals(InspectionInfo.getItemContent(chk.getResources(), 4, true), text(info, R.id.tv_broken_reason));

        // Without BLE the check goes over 4G; cancelling it asks first and then stops.
        bleOff();
        // With BLE gone, the same button sends a sendCommand over 4G with an inspection payload.
        click(chk, R.id.tv_try_check);
        runFor(600);
        JSONObject cmd = HostStandIn.get().lastRequest("sendCommand");
        assertEquals("inspection", cmd.getString("serviceId"));
        assertTrue(cmd.getJSONObject("payload").has("inspection"));
        runFor(300);
        assertEquals(str(R.string.car_chk_title_running), text(chk, R.id.tv_chk_state_desc));
        // During a running check the title's left icon asks first instead of leaving. Only
        // confirming the CancelCarCheckDialog finishes the screen and resets the state text.
        click(chk, R.id.tlt_2_ima_left);
        assertFalse(chk.isFinishing());
        dialog(CancelCarCheckDialog.class).findViewById(R.id.dialog_stop_ok).performClick();
        until(() -> true);
        assertTrue(chk.isFinishing());
        assertEquals(str(R.string.one_key_chk_car), text(chk, R.id.tv_chk_state_desc));
        runFor(2500);   // the stopped check does not finish later
        assertEquals(str(R.string.one_key_chk_car), text(chk, R.id.tv_chk_state_desc));
    }

    @Test
    public void carCheckRefusesWhenOfflineWithoutNetworkOrHost() throws Exception {
        // The bike starts offline and BLE is then dropped, so neither link can reach it.
        MainActivity a = start("deviceStatus", "offline");
        Intent intent = open(a, R.id.lay_car_check, CarCheckActivity.class);
        bleOff();
        CarCheckActivity chk = Robolectric.buildActivity(CarCheckActivity.class, intent).setup().get();
        click(chk, R.id.tv_try_check);
        runFor(600);
        // The offline case is refused with a toast and the check never starts, so the button still
        // offers a restart.
        assertEquals(str(R.string.car_chk_while_offline), lastToast());
        assertEquals(str(R.string.car_chk_restart), text(chk, R.id.tv_try_check));   // not running

        // The bike reports over 4G again, but the phone has no network.
        Bike.get().setOnline4g(true).push("SOC");
        until(() -> ConstData.get().getDevice().isOnline4g());
        networkOff();
        // Each case builds a new screen from the same intent, so state from the previous refusal
        // does not carry over.
        chk = Robolectric.buildActivity(CarCheckActivity.class, intent).setup().get();
        click(chk, R.id.tv_try_check);
        runFor(600);
        assertEquals(str(R.string.car_chk_while_no_network), lastToast());

        // The host's service goes away.
        for (ServiceConnection conn : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            conn.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), "host"));
        }
        chk = Robolectric.buildActivity(CarCheckActivity.class, intent).setup().get();
        click(chk, R.id.tv_try_check);
        runFor(600);
        assertEquals(str(R.string.car_chk_while_not_bind_hi_link), lastToast());
    }

    @Test
    public void faultTipOpensDetailAndCopiesHotline() throws Exception {
        MainActivity a = start();
        // A fault report with status 1 and code 104 brings up the red tip on the main page. Its
        // detail screen shows the title, reason and solution strings for code 104.
        Bike.get().set("commonFaultDetection", "status", 1).set("commonFaultDetection", "code", 104);
        until(() -> a.findViewById(R.id.lay_top_tip_area).getVisibility() == View.VISIBLE);
        Intent intent = open(a, R.id.lay_top_tip_content_red, BrokenInfoActivity.class);
        BrokenInfoActivity info = Robolectric.buildActivity(BrokenInfoActivity.class, intent).setup().get();
        assertEquals(str(R.string.top_tip_title_104), text(info, R.id.tv_broken_info_head));
        assertEquals(str(R.string.top_tip_reason_104), text(info, R.id.tv_broken_reason));
        assertEquals(str(R.string.top_tip_solution_104), text(info, R.id.tv_broken_solution));

        // Copy puts the shown hotline number on the clipboard as the first clip item and confirms
        // with a toast.
        click(info, R.id.tv_copy_telephone);
        ClipboardManager cb = info.getSystemService(ClipboardManager.class);
        assertEquals(text(info, R.id.tv_telephone), cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.copy_ok), lastToast());
    }

    @Test
    public void carSettingsLoadAndChangeOnTheBike() throws Exception {
        MainActivity a = start();
        Bike bike = Bike.get();
        Intent intent = open(a, R.id.lay_car_setting, CarSettingActivity.class);
        // The main page is paused while the settings screen is in front and resumed at the end,
        // which is when it shows the mileage again.
        main.pause();
        ActivityController<CarSettingActivity> sc = Robolectric.buildActivity(CarSettingActivity.class, intent).setup();
        CarSettingActivity s = sc.get();
        // Waiting for auto-lock item1 marks that the bike's answers have been applied to the
        // screen.
        until(() -> str(R.string.auto_lock_item1).equals(text(s, R.id.tv_auto_lock_time)));
        for (String sid : SETTINGS) {
            boolean asked = false;
            for (JSONObject r : HostStandIn.get().requests) {
                // Only requests whose data is a JSON object with a matching sid count. Other
                // requests carry their data as a string and are passed over by the instanceof
                // check.
                asked |= "getBleDeviceProperty".equals(r.optString("functionName")) && r.get("data") instanceof JSONObject
                        && sid.equals(r.getJSONObject("data").optString("sid"));
            }
            assertTrue(sid, asked);
        }
        // Starting values as the bike reports them: backlight item2, unit item0, security lock off
        // and lock switch on.
        assertEquals(str(R.string.scr_light_item2), text(s, R.id.tv_screen_back_light));
        assertEquals(str(R.string.unit_set_item0), text(s, R.id.tv_car_unit_set));
        HwStyleSwitch security = s.findViewById(R.id.sc_security_lock);
        HwStyleSwitch push = s.findViewById(R.id.sc_push_car_switch);
        HwStyleSwitch lock = s.findViewById(R.id.sc_lock_witch);
        HwStyleSwitch cruise = s.findViewById(R.id.sc_cruise_switch);
        assertFalse(security.isChecked());
        assertTrue(lock.isChecked());

        click(s, R.id.lay_security_lock);
        until(security::isChecked);
        // Turning the security lock on writes 1 to the bike and goes out as a
        // modifyBleDeviceProperty for the securityLock service.
        assertEquals(1, bike.getInt("securityLock", "securityLock"));
        assertEquals("securityLock", new JSONObject(HostStandIn.get().lastRequest("modifyBleDeviceProperty").getString("data")).getString("serviceId"));

        // A second tap before the bike answered the first is refused.
        s.findViewById(R.id.lay_push_car_switch).performClick();
        s.findViewById(R.id.lay_push_car_switch).performClick();
        assertEquals(str(R.string.car_in_controlling), lastToast());
        until(push::isChecked);
        runFor(200);
        assertTrue(push.isChecked());
        assertEquals(1, bike.getInt("pushCarSwitch", "on"));

        click(s, R.id.lay_lock_switch);
        until(() -> !lock.isChecked());
        assertEquals(0, bike.getInt("lockSwitch", "on"));

        // Each dialog row maps to a gear and a label: auto-lock row 2 gives gear 2 and item2,
        // backlight row 5 gives gear 4 and item4, and unit row 2 gives gear 1 and item1.
        click(s, R.id.lay_auto_lock_time);
        dialog(AutoLockDialog.class).findViewById(R.id.dialog_auto_lock_2_lay).performClick();
        until(() -> str(R.string.auto_lock_item2).equals(text(s, R.id.tv_auto_lock_time)));
        assertEquals(2, bike.getInt("autolockGear", "gear"));

        click(s, R.id.lay_screen_back_light);
        dialog(ScreenBrightDialog.class).findViewById(R.id.lay_bright_5).performClick();
        until(() -> str(R.string.scr_light_item4).equals(text(s, R.id.tv_screen_back_light)));
        assertEquals(4, bike.getInt("screenBacklightGear", "gear"));

        click(s, R.id.lay_car_unit_set);
        dialog(UnitSetDialog.class).findViewById(R.id.dialog_unit_set_2_lay).performClick();
        until(() -> str(R.string.unit_set_item1).equals(text(s, R.id.tv_car_unit_set)));
        assertEquals(1, bike.getInt("unitsSetup", "gear"));

        // Without BLE the change goes over 4G and comes back by the bike's 4G report.
        bleOff();
        // With BLE off, the cruise change goes out as a sendCommand with on set to 1, and the
        // switch turns on once the bike's 4G report arrives.
        click(s, R.id.lay_cruise_switch);
        until(cruise::isChecked);
        JSONObject cmd = HostStandIn.get().lastRequest("sendCommand");
        assertEquals("cruiseSwitch", cmd.getString("serviceId"));
        assertEquals(1, cmd.getJSONObject("payload").getInt("on"));
        assertEquals(1, bike.getInt("cruiseSwitch", "on"));

        // Opened again without BLE, the screen reads the settings over 4G.
        sc.pause().stop().destroy();
        // autolockGear changes while 4G is up, but pushCarSwitch changes while it is down, so no
        // report carries it and the reopened screen can learn it only by reading.
        bike.set("autolockGear", "gear", 0);
        bike.setOnline4g(false).set("pushCarSwitch", "on", 0).setOnline4g(true);   // its 4G report was lost
        CarSettingActivity s2 = Robolectric.buildActivity(CarSettingActivity.class, intent).setup().get();
        // Both values read over 4G must show: auto-lock item0 and the push switch off. Every
        // setting must also have been asked for with sendReadProfileCommand.
        until(() -> str(R.string.auto_lock_item0).equals(text(s2, R.id.tv_auto_lock_time)));
        until(() -> !((HwStyleSwitch) s2.findViewById(R.id.sc_push_car_switch)).isChecked());
        for (String sid : SETTINGS) {
            boolean read = false;
            for (JSONObject r : HostStandIn.get().requests) {
                read |= "sendReadProfileCommand".equals(r.optString("functionName")) && sid.equals(r.optString("serviceId"));
            }
            assertTrue(sid, read);
        }

        // Back on the main page the mileage is shown in miles (1234 km).
        main.resume();
        until(() -> str(R.string.mile).equals(text(a, R.id.tv_count_mileage_unit)));
        assertEquals("767", text(a, R.id.tv_count_mileage));
    }

    @Test
    public void callerIdPairsByBondOrSystemSettingsAndSwitchesOff() throws Exception {
        MainActivity a = start();
        Bike bike = Bike.get();
        Intent intent = open(a, R.id.lay_car_setting, CarSettingActivity.class);
        CarSettingActivity s = Robolectric.buildActivity(CarSettingActivity.class, intent).setup().get();
        HwStyleSwitch caller = s.findViewById(R.id.sc_caller_show_switch);
        // Waiting for full opacity ensures the caller row is enabled before it is used.
        until(() -> s.findViewById(R.id.lay_caller_switch_content).getAlpha() == 1f);
        assertFalse(caller.isChecked());

        // The bike's classic Bluetooth is on but not paired: the phone bonds with it.
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A1:B2:C3:D4:E5:F6");
        shadowOf(bt).setCreatedBond(true);   // the phone's Bluetooth accepts the bond request
        // With brebr state 0 the tap shows the pairing-wait toast, bonds the phone with PIN 0000
        // and, once bonded, turns callerIDswitch on.
        bike.set("brebr", "state", 0);
        until(() -> ConstData.get().getCarStateData().getBrStateInfo().getState() == 0);
        click(s, R.id.lay_caller_show_switch);
        assertEquals(str(R.string.dev_br_custom_pairing_wait), lastToast());
        assertEquals(BluetoothDevice.BOND_BONDED, bt.getBondState());
        assertEquals("0000", new String(shadowOf(bt).getPin()));
        until(caller::isChecked);
        assertEquals(1, bike.getInt("callerIDswitch", "on"));

        Thread.sleep(1100);   // taps less than a second apart are dropped
        // Switching off needs no pairing, and the bike's value goes to 0.
        click(s, R.id.lay_caller_show_switch);
        until(() -> !caller.isChecked());
        assertEquals(0, bike.getInt("callerIDswitch", "on"));

        // The bike's classic Bluetooth is off: the dialog leads to the system Bluetooth settings.
        bike.set("brebr", "operate", 0);
        until(() -> ConstData.get().getCarStateData().getBrStateInfo().getOperate() == 0);
        Thread.sleep(1100);
        click(s, R.id.lay_caller_show_switch);
        dialog(BleCallerSwitchDialog.class).findViewById(R.id.tv_confirm).performClick();
        until(caller::isChecked);
        Intent settings = shadowOf(s).getNextStartedActivity();
        assertEquals("com.android.settings", settings.getComponent().getPackageName());
        assertTrue(settings.getComponent().getClassName().contains("BluetoothSettings"));
    }

    @Test
    public void emergencyContactsAddModifyDeleteThroughTheCloud() throws Exception {
        // A family member (shared bike) cannot open the contacts.
        MainActivity shared = start("role", "family");
        CarSettingActivity fs = Robolectric.buildActivity(CarSettingActivity.class,
                open(shared, R.id.lay_car_setting, CarSettingActivity.class)).setup().get();
        click(fs, R.id.lay_contact_set);
        assertEquals(null, shadowOf(fs).getNextStartedActivity());
        assertEquals(str(R.string.tip_valid_only_owner), lastToast());
        // The family main page is closed before the owner's start, so main holds one controller at
        // a time and tearDown closes the second.
        StartExample.close(main);

        MainActivity a = start();
        XdsCloudServer cloud = XdsCloudServer.current();
        // One stored number and an empty second slot: the settings row reads set_ok, and the list
        // shows only row A.
        cloud.setContacts("13800001111", "");
        Intent intent = open(a, R.id.lay_car_setting, CarSettingActivity.class);
        CarSettingActivity s = Robolectric.buildActivity(CarSettingActivity.class, intent).setup().get();
        until(() -> str(R.string.set_ok).equals(text(s, R.id.tv_contact_set_state)));
        Intent listIntent = open(s, R.id.lay_contact_set, ContactListActivity.class);
        ContactListActivity c = Robolectric.buildActivity(ContactListActivity.class, listIntent).setup().get();
        // Numbers are masked to their first three and last four digits, so 13800001111 becomes
        // 138****1111.
        assertEquals("138****1111", text(c, R.id.tv_contact_phone_a));
        assertEquals(View.GONE, c.findViewById(R.id.sml_contact_b).getVisibility());

        // Add: an invalid number keeps confirm off, a duplicate is refused, a new one goes to the cloud.
        click(c, R.id.tv_add_contact);
        EditContactDialog add = dialog(EditContactDialog.class);
        EditText phone = add.findViewById(R.id.et_emg_phone);
        // A seven-digit number turns the hint red, and a finger touch on confirm leaves the dialog
        // open.
        phone.setText("1380000");
        TextView hint = add.findViewById(R.id.tv_hint);
        assertEquals(c.getColor(R.color.dn_text_warn_red), hint.getCurrentTextColor());
        touch(add.findViewById(R.id.tv_confirm));
        assertTrue(add.isShowing());
        // The number already stored is refused with a toast, and the time is kept for the later
        // toast wait.
        phone.setText("13800001111");
        touch(add.findViewById(R.id.tv_confirm));
        assertTrue(add.isShowing());
        assertEquals(str(R.string.phone_exist_when_add), lastToast());
        long toastAt = System.currentTimeMillis();
        phone.setText("13900002222");
        // A new number closes the edit dialog and opens a confirm dialog. After confirming, the
        // cloud holds both numbers in order, row B appears and the add button is dimmed to 0.6.
        touch(add.findViewById(R.id.tv_confirm));
        assertFalse(add.isShowing());
        dialog(ConfirmContactDialog.class).findViewById(R.id.tv_confirm).performClick();
        until(() -> c.findViewById(R.id.sml_contact_b).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("13800001111", "13900002222"), cloud.contacts());
        assertEquals("139****2222", text(c, R.id.tv_contact_phone_b));
        assertEquals(0.6f, c.findViewById(R.id.tv_add_contact).getAlpha(), 0.01);

        // Modify the second contact.
        click(c, R.id.lay_contact_item_b);
        EditContactDialog mdf = dialog(EditContactDialog.class);
        assertEquals("13900002222", ((EditText) mdf.findViewById(R.id.et_emg_phone)).getText().toString());
        ((EditText) mdf.findViewById(R.id.et_emg_phone)).setText("13700003333");
        touch(mdf.findViewById(R.id.tv_confirm));
        dialog(ConfirmContactDialog.class).findViewById(R.id.tv_confirm).performClick();
        until(() -> "137****3333".equals(text(c, R.id.tv_contact_phone_b)));
        assertEquals(Arrays.asList("13800001111", "13700003333"), cloud.contacts());

        // Delete the first one; the second moves up.
        click(c, R.id.btnDeleteA);
        dialog(DelContactDialog.class).findViewById(R.id.tv_confirm).performClick();
        until(() -> c.findViewById(R.id.sml_contact_b).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("", "13700003333"), cloud.contacts());
        assertEquals("137****3333", text(c, R.id.tv_contact_phone_a));

        // Without network nothing opens and the toast says why.
        networkOff();
        // For example, if 800 ms have passed since the duplicate toast, the sleep is 1800 ms.
        // Math.max keeps the wait from going negative.
        Thread.sleep(Math.max(0, 2600 - (System.currentTimeMillis() - toastAt)));   // toasts are limited to one per 2.5 s
        // The count of shown dialogs must not change: without network the add tap opens nothing,
        // and only the net_exp_cannot_operate toast explains why.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(c, R.id.tv_add_contact);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(str(R.string.net_exp_cannot_operate), lastToast());
    }
}
