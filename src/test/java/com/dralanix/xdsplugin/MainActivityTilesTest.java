/*
 * Robolectric tests of the main screen's tiles, each driven through the bike model and the cloud:
 * one-key seek over 4G or BLE with its progress dialog and tip popup, the 4G signal line and how
 * the cloud's SIM card state decides whether recharging opens, the red top tip board with its text
 * and tap target for each cause, and the last ride card fed by the cloud's ride list.
 */
package com.dralanix.xdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BrokenInfoActivity;
import com.dralanix.xdsplugin.act.OfflineHelpActivity;
import com.dralanix.xdsplugin.act.RechargePageActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.dialog.CommTipNoTitleDialog;
import com.dralanix.xdsplugin.dialog.SeekCarDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.smarthome.host.Bike;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen's seek car, 4G card, top tip board and last ride tiles. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTilesTest extends MainScreenBase {

    /** Starts with the bike reachable over BLE only (no 4G), as a user in the garage. */
    void openBleOnly() throws Exception {
        // Closes a running screen first so only one activity is alive; 4G goes off before start,
        // so the screen starts with BLE as the only link to the bike.
        if (controller != null) StartExample.close(controller);
        cloud = StartExample.startCloud();
        StartExample.installHost();
        Bike.get().setOnline4g(false);
        controller = StartExample.start("deviceStatus", "offline");
        StartExample.agreePrivacy();
        a = controller.get();
    }

    String tipBoard() {
        // null whenever the tip area is not visible, so assertNull(tipBoard()) means the board is
        // hidden.
        return a.findViewById(R.id.lay_top_tip_area).getVisibility() == View.VISIBLE ? text(R.id.tv_cnt_desc_red) : null;
    }

    @Test
    public void seekCarOver4gOrBleWithProgressAndTipPopup() throws Exception {
        open();
        waitBleConnected();
        // With 4G online, the seek is sent as sendCommand and the SeekCarDialog progress closes by
        // itself once it is done.
        a.findViewById(R.id.lay_one_key_seek_car).performClick();
        assertTrue(shownDialog() instanceof SeekCarDialog);
        until(() -> shownDialog() == null);
        assertEquals("seekSwitch", HostStandIn.get().lastRequest("sendCommand").getString("serviceId"));
        assertEquals(1, Bike.get().getSeekCount());

        tap(R.id.iv_one_key_seek_car_tips);
        // The tip icon opens a popup that closes when its content is tapped.
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().performClick();
        assertFalse(pop.isShowing());

        openBleOnly();
        waitBleConnected();
        // With 4G off, the seek goes over BLE as modifyBleDeviceProperty, and the progress shows
        // is_seeking_car while it runs.
        a.findViewById(R.id.lay_one_key_seek_car).performClick();
        assertTrue(shownDialog() instanceof SeekCarDialog);
        assertEquals(str(R.string.is_seeking_car), ((TextView) shownDialog().findViewById(R.id.tv_seek_car_state)).getText().toString());
        until(() -> shownDialog() == null);
        JSONObject put = new JSONObject(HostStandIn.get().lastRequest("modifyBleDeviceProperty").getString("data"));
        assertEquals("seekSwitch", put.getString("serviceId"));
        assertEquals(1, Bike.get().getSeekCount());

        // A refused command closes the progress at once.
        HostStandIn.get().failing.add("modifyBleDeviceProperty");
        a.findViewById(R.id.lay_one_key_seek_car).performClick();
        assertTrue(shownDialog() instanceof SeekCarDialog);
        // The dialog is still up right after the click; within 1000 ms of run time it is gone.
        StartExample.runFor(1000);
        assertNull(shownDialog());
    }

    @Test
    public void fourGSignalAndSimCardGateRecharge() throws Exception {
        open();
        // Signal level maps to a text: the starting report shows signal_4g_a, cellularNetInfo 1
        // shows signal_4g_c.
        until(() -> text(R.id.tv_4g_state_desc).equals(str(R.string.signal_4g_a)));
        Bike.get().set("signalIntensity", "cellularNetInfo", 1);
        until(() -> text(R.id.tv_4g_state_desc).equals(str(R.string.signal_4g_c)));
        tap(R.id.tv_4g_state_base);   // the cloud's card status 1 does not allow recharging
        assertTrue(shownDialog() instanceof CommTipNoTitleDialog);
        assertEquals(str(R.string.tip_4g_card_not_allow_charge), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(started());

        cloud = StartExample.startCloud();
        cloud.setCardState("2", "2");   // expired, may recharge
        open();
        // Waits until the cloud data itself reports the card as expired before prompting the
        // redraw.
        until(() -> ConstData.get().getXdsCloudData().isXds4gCardExpire());
        Bike.get().push("signalIntensity");   // the bike's next signal report redraws the 4G line
        until(() -> text(R.id.tv_4g_state_desc).equals(str(R.string.signal_4g_card_expired)));
        tap(R.id.tv_4g_state_base);
        assertEquals(RechargePageActivity.class.getName(), started());
    }

    @Test
    public void topTipBoardTextsAndTargets() throws Exception {
        cloud.setCardState("2", "4");   // the cloud says: card expired, may recharge
        open();
        // This card state shows top_tip_title_12; tapping opens the recharge page and hides the
        // board.
        until(() -> str(R.string.top_tip_title_12).equals(tipBoard()));
        tap(R.id.lay_top_tip_content_red);
        assertEquals(RechargePageActivity.class.getName(), started());
        assertNull(tipBoard());

        // offline: neither BLE nor 4G reaches the bike
        cloud = StartExample.startCloud();
        StartExample.close(controller);
        StartExample.installHost();
        Bike.get().setOnline4g(false).setBleInRange(false);
        controller = StartExample.start("deviceStatus", "offline");
        StartExample.agreePrivacy();
        a = controller.get();
        // With neither link reaching the bike, the board says tip_dev_offline, the state reads
        // offline, the power button is INVISIBLE and the tap leads to OfflineHelpActivity.
        until(() -> str(R.string.tip_dev_offline).equals(tipBoard()));
        assertEquals(str(R.string.offline), text(R.id.tv_current_state));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_power).getVisibility());
        tap(R.id.lay_top_tip_content_red);
        assertEquals(OfflineHelpActivity.class.getName(), started());

        // a fault the bike reports
        cloud = StartExample.startCloud();
        open();
        waitBleConnected();
        // Fault 104 with status 1 raises its own title and the jump arrow; the tap hands title,
        // reason and solution strings for 104 to BrokenInfoActivity as extras.
        Bike.get().apply("commonFaultDetection", "{\"code\":104,\"status\":1}");
        until(() -> str(R.string.top_tip_title_104).equals(tipBoard()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_jump_to_red).getVisibility());
        tap(R.id.lay_top_tip_content_red);
        Intent broken = shadowOf(a).getNextStartedActivity();
        assertEquals(BrokenInfoActivity.class.getName(), broken.getComponent().getClassName());
        assertEquals(str(R.string.top_tip_title_104), broken.getStringExtra("tag_broken_title"));
        assertEquals(str(R.string.top_tip_reason_104), broken.getStringExtra("tag_broken_reason"));
        assertEquals(str(R.string.top_tip_solution_104), broken.getStringExtra("tag_broken_solution"));

        // fault gone, no 4G signal
        Bike.get().apply("commonFaultDetection", "{\"code\":104,\"status\":0}").set("signalIntensity", "cellularNetInfo", 0);
        // With no fault left, signal 0 shows the no-signal warning, whose details page is titled
        // top_tip_title_13.
        until(() -> str(R.string.tip_warning_4g_network_no_signal).equals(tipBoard()));
        tap(R.id.lay_top_tip_content_red);
        broken = shadowOf(a).getNextStartedActivity();
        assertEquals(BrokenInfoActivity.class.getName(), broken.getComponent().getClassName());
        assertEquals(str(R.string.top_tip_title_13), broken.getStringExtra("tag_broken_title"));

        // the phone loses its network
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The loss is simulated twice over: the default network becomes inactive and
        // CONNECTIVITY_ACTION carries a DISCONNECTED mobile NetworkInfo.
        shadowOf(cm).setDefaultNetworkActive(false);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        // This tip has no target: the jump arrow is INVISIBLE and a tap starts nothing.
        until(() -> str(R.string.net_exp_please_chk).equals(tipBoard()));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_jump_to_red).getVisibility());
        tap(R.id.lay_top_tip_content_red);
        assertNull(started());
    }

    @Test
    public void lastRideRecordFromTheCloud() throws Exception {
        open();   // the data file's last ride: indoor, 4.3 km, 18 min, 1140000 (1/10000 kcal), 40.9 Wh
        until(() -> a.findViewById(R.id.lay_last_ride_record).getVisibility() == View.VISIBLE);
        // Expected texts follow the data file: 1140000 / 10000 = 114.0 kcal, 18 min becomes
        // 00:18:00, and 4.3 km follows the indoor label.
        assertEquals(str(R.string.item_ride_type_indoor) + "4.3" + str(R.string.kilometer), text(R.id.tv_ride_record_mileage));
        assertEquals("00:18:00", text(R.id.tv_ride_record_take_time));
        assertEquals("114.0" + str(R.string.kilocalorie), text(R.id.tv_ride_record_calories));
        assertEquals("11.4%", text(R.id.tv_ride_record_product_ele));
        // The produced-electricity row is visible for this indoor ride and hidden for the outdoor
        // one below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_ride_record_product_ele).getVisibility());
        assertEquals(R.mipmap.ic_ride_indoor, image(R.id.iv_ride_record_type_img));

        // addRide arguments as the asserts read them: type 2 is outdoor, 12.5 km, 45 min, and
        // 2000000 / 10000 = 200.0 kcal.
        cloud.addRide("outdoor-new", 2, 12.5, 45, 2000000);   // polled every 10 s
        until(() -> text(R.id.tv_ride_record_mileage).equals(str(R.string.item_ride_type_outdoor) + "12.5" + str(R.string.kilometer)));
        assertEquals("00:45:00", text(R.id.tv_ride_record_take_time));
        assertEquals("200.0" + str(R.string.kilocalorie), text(R.id.tv_ride_record_calories));
        // An outdoor ride hides the electricity row and switches the type icon to ic_ride_outdoor.
        assertEquals(View.GONE, a.findViewById(R.id.lay_ride_record_product_ele).getVisibility());
        assertEquals(R.mipmap.ic_ride_outdoor, image(R.id.iv_ride_record_type_img));
    }
}
