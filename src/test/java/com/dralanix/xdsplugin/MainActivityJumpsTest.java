/*
 * Robolectric tests of MainActivity's ways out to other screens, on the state MainScreenBase
 * prepares: the map privacy agreement gating car position and navigation, the host-view requests
 * for firmware upgrade, after-sale and the product encyclopedia, and leaving by title button, back
 * key or a settings result. Each test checks both what the user sees (dialog, started activity,
 * finishing) and the request the cloud or host received.
 */
package com.dralanix.xdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;

import com.dralanix.xdsplugin.act.CarPositionActivity;
import com.dralanix.xdsplugin.act.RideNavigateActivity;
import com.dralanix.xdsplugin.act.SettingActivity;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.dialog.CommConfirmDialog;
import com.dralanix.xdsplugin.dialog.FirmwareUpdateTipDialog;
import com.dralanix.xdsplugin.dialog.NavigatePrivacyDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.smarthome.host.Bike;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's map privacy gate, host views and exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJumpsTest extends MainScreenBase {


    @Test
    public void mapPrivacyGateBeforeCarPositionAndNavigation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        open();
        waitBleConnected();
        // The first tap is made only once the cloud data holds the map privacy URL.
        until(() -> ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl() != null);
        tap(R.id.lay_car_location);
        // Until the agreement, the car-position tap only shows NavigatePrivacyDialog and starts
        // nothing.
        assertTrue(shownDialog() instanceof NavigatePrivacyDialog);
        assertNull(started());
        shownDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming sends map/privacy with privacyType 1 and the cloud records the agreement; the
        // background-navigation confirmation comes only after that, and its confirm starts
        // CarPositionActivity.
        until(() -> cloud.isMapPrivacyAgreed());
        assertEquals(1, cloud.lastRequest("map/privacy").get("privacyType").getAsInt());
        assertTrue(shownDialog() instanceof CommConfirmDialog);   // navigation may run in the background
        shownDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(CarPositionActivity.class.getName(), started());

        tap(R.id.lay_ride_navigate);   // agreed once: straight on
        assertNull(shownDialog());
        assertEquals(RideNavigateActivity.class.getName(), started());
    }

    @Test
    public void firmwareUpdateTipOpensTheHostUpgradeView() throws Exception {
        // Opened with hasDeviceNewVersion true, the screen asks the host for
        // getDeviceFirmwareUpdateInfo and then shows the tip dialog.
        open("hasDeviceNewVersion", true);
        until(() -> shownDialog() instanceof FirmwareUpdateTipDialog);
        assertNotNull(HostStandIn.get().lastRequest("getDeviceFirmwareUpdateInfo"));
        shownDialog().findViewById(R.id.tv_confirm).performClick();   // first the update's notes
        assertTrue(shownDialog() instanceof FirmwareUpdateTipDialog);
        assertNull(HostStandIn.get().lastRequest("openHostView"));
        shownDialog().findViewById(R.id.tv_confirm).performClick();
        // The second confirm closes the dialog and only now asks the host for
        // PAGE_FIRMWARE_UPGRADE, with the same data value the after-sale view gets; the device
        // then keeps the click flag.
        assertNull(shownDialog());
        JSONObject req = HostStandIn.get().lastRequest("openHostView");
        assertEquals(HiLinkUtil.HOST_VIEW.PAGE_FIRMWARE_UPGRADE, req.getString("targetView"));
        assertEquals("hw-dev-0001", req.getString("data"));
        until(() -> ConstData.get().getDevice().isFirmwareUpdateClicked());
    }

    @Test
    public void afterSaleAndEncyclopediaOpenHostViews() throws Exception {
        open();
        tap(R.id.iv_after_sale);
        JSONObject req = HostStandIn.get().lastRequest("openHostView");
        assertEquals(HiLinkUtil.HOST_VIEW.PAGE_AFTER_SALE, req.getString("targetView"));
        assertEquals("hw-dev-0001", req.getString("data"));
        Thread.sleep(1001);   // one host view a second
        // The encyclopedia view is sent a data value different from the one after-sale gets.
        tap(R.id.iv_product_encyclopedia);
        req = HostStandIn.get().lastRequest("openHostView");
        assertEquals(HiLinkUtil.HOST_VIEW.PAGE_PRODUCT_WIKIPEDIA, req.getString("targetView"));
        assertEquals("P0X1", req.getString("data"));
    }

    /** Opens the settings screen and lets it answer with resultCode; true when the process would end. */
    boolean settingsAnswer(int resultCode) throws Exception {
        open();
        tap(R.id.main_title_img_right);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // True only if StartExample.exitTried saw an exit attempt while the result was delivered
        // and the activity is also finishing.
        return StartExample.exitTried(() -> shadowOf(a).receiveResult(settings.intent, resultCode, null)) && a.isFinishing();
    }

    @Test
    public void backAndExitAlsoAfterDeletedDeviceOrStoppedService() throws Exception {
        controller = StartExample.launch();   // back works before the privacy agreement
        a = controller.get();
        a.findViewById(R.id.main_title_img_left).performClick();
        assertTrue(a.isFinishing());
        assertTrue(StartExample.close(controller));
        controller = null;
        // After closing, the host has been unsubscribed from BLE events, the bike link is down and
        // at least one service connection was unbound.
        assertNotNull(HostStandIn.get().lastRequest("unSubscribeBleEvent"));
        assertFalse(Bike.get().isBleConnected());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());

        open();
        // The hardware back key finishes the screen just as the title's back button does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // Each settings result runs on a fresh cloud; deleting the device and stopping the service
        // both end in an exit.
        cloud = StartExample.startCloud();
        assertTrue(settingsAnswer(SettingActivity.RESULT_CODE_DEL_DEVICE_OK));
        cloud = StartExample.startCloud();
        assertTrue(settingsAnswer(SettingActivity.RESULT_CODE_STOP_SERVICE_OK));
    }
}
