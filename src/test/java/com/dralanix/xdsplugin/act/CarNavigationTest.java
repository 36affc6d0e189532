/*
 * Robolectric tests that drive the plug-in from its main activity into the car position, position
 * sharing, route planning, ride navigation and turn-by-turn navigation screens, checking what each
 * one shows and what it reports to the cloud and the bike. Every test first calls start(), which
 * sets main and cloud. tap() clicks a main-page tile and returns the intent it fired. show()
 * builds that activity and records its controller in screens, where controllerOf() finds it and
 * tearDown() destroys it. packsToBike() reads the guidance packs back out of the requests recorded
 * by HostStandIn.
 */
package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.start.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.IconType;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.amap.ShadowAMapLocationClient;
import com.dralanix.xdsplugin.amap.ShadowAMapNavi;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.dialog.CarOfflinePosDialog;
import com.dralanix.xdsplugin.dialog.ChkBgLocPermissionDialog;
import com.dralanix.xdsplugin.dialog.NavigatePrivacyDialog;
import com.dralanix.xdsplugin.gaode.CustomNavi;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.view.HwStyleChkBoxDay;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Car position, position sharing, navigation to the car, ride and turn-by-turn navigation. */
@RunWith(RobolectricTestRunner.class)
public class CarNavigationTest {

    /**
     * The background permission is part of the set that start(true) grants; start(false) grants
     * none of the three, so the screen has to ask for them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that show() built, in build order. Controllers that a test has
     * already destroyed stay in the list, which is why tearDown() tolerates failures.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Null until start() runs, so tearDown() checks it before closing.
     */
    private ActivityController<MainActivity> main;
    /**
     * Tests change the GPS status on this object and read the position-sharing switch that the
     * plug-in reported to it.
     */
    private XdsCloudServer cloud;

    /** A new user's start: host extras (overrides), privacy agreed, bike joined. */
    private MainActivity start(boolean locationGranted, Object... overrides) throws Exception {
        // Permissions are granted before launch so the screens see them from their first check;
        // with false, the permission test goes through the request flow instead.
        if (locationGranted) {
            shadowOf(app).grantPermissions(LOCATION);
        }
        cloud = startCloud();
        // Any override at all marks the bike offline; the offline test is the only caller that
        // passes overrides.
        Bike.nextOffline = overrides.length > 0;   // the host says offline: no 4G, out of BLE range
        main = launch(overrides);
        agreePrivacy();
        // Returns only once the cloud configuration, including the map privacy URL, has reached
        // ConstData, so every test begins with the cloud data loaded.
        until(() -> ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl() != null);
        return main.get();
    }

    /** Taps a main-page tile, agrees the map privacy the first time, and gives the screen it starts. */
    private Intent tap(int tile) {
        // runFor(100) after each click lets the posted work run, so dialogs and started intents
        // exist before they are inspected.
        main.get().findViewById(tile).performClick();
        runFor(100);
        // getLatestDialog keeps returning the last dialog even after it is dismissed. The
        // isShowing check keeps a second tap from clicking an old, closed privacy dialog.
        if (ShadowDialog.getLatestDialog() instanceof NavigatePrivacyDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();   // privacy
            runFor(100);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();   // runs in background: known
            runFor(100);
        }
        // The started intent is taken off the queue, so each one is read once. The result is null
        // when the tap opened no screen, which tapWithoutBackgroundLocation relies on.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        // Fails early, with both class names, if the tap opened a different screen than the test
        // expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views and location
        // requests are live when it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        runFor(100);
        return c.get();
    }

    /** Leaves the main page for a screen of its own (the host's activity stack). */
    private void leaveMain() {
        // The main activity is stopped, not destroyed, so backToMain() can restart the same
        // instance.
        main.pause().stop();
    }

    private void backToMain(Activity screen) {
        // Mimics the back key: the screen is destroyed and then the stopped main page comes back
        // through restart and resume.
        controllerOf(screen).pause().stop().destroy();
        main.restart().resume();
    }

    private ActivityController<?> controllerOf(Activity a) {
        // Matching is by identity, so only an activity instance that show() returned is found.
        for (ActivityController<?> c : screens) {
            if (c.get() == a) return c;
        }
        throw new AssertionError(a + " not shown");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            try {
                // Destroying a controller twice throws, and tests destroy some screens themselves.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        if (main != null) close(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity a, int id) {
        // Compares by the drawable's resource id, so tests can assert against R.drawable constants
        // instead of bitmaps.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundRes(View v) {
        // Returns 0 when the view has no background; the route test uses this to check that a slot
        // lost its highlight.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** A guidance update as the navigation engine gives it. */
    private static NaviInfo guidance(int icon, int stepRetainDistance) {
        // Only the icon and the distance left on the step vary; the next road name is fixed for
        // every update built here.
        NaviInfo info = new NaviInfo();
        info.setIconType(icon);
        info.setCurStepRetainDistance(stepRetainDistance);
        info.setNextRoadName("Road 3");
        return info;
    }

    /** The cyclingNavigation packs the plug-in sent to the bike, oldest first. */
    private static List<JSONObject> packsToBike() throws Exception {
        List<JSONObject> packs = new ArrayList<>();
        // The loop runs over a copy, so requests recorded while it runs do not disturb the
        // iteration.
        for (JSONObject r : new ArrayList<>(HostStandIn.get().requests)) {
            if ("modifyBleDeviceProperty".equals(r.optString("functionName"))) {
                // The request's data is itself a JSON string. Its inner data object holds naviInfo
                // as a further JSON string, so the pack is parsed from text twice.
                JSONObject data = new JSONObject(r.getString("data"));
                if ("cyclingNavigation".equals(data.getString("serviceId"))) {
                    packs.add(new JSONObject(data.getJSONObject("data").getString("naviInfo")));
                }
            }
        }
        return packs;
    }

    @Test
    public void carPositionShowsTheCarFromTheCloud() throws Exception {
        start(true);
        // With permissions granted and sharing on, the tile opens the car position screen
        // directly.
        CarPositionActivity p = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        until(() -> text(p, R.id.tv_car_pos_desc).contains("Midtown"));
        // the cloud's last position (40.7580,-73.9855): geocoded, 1.07 km from the phone, marked on the map
        assertEquals("476 5th Ave, Midtown", text(p, R.id.tv_car_pos_desc));
        assertEquals("1.07km", text(p, R.id.tv_pos_distance));
        assertEquals(p.getString(R.string.car_pos_state_parking), text(p, R.id.tv_car_state_desc));
        assertTrue(text(p, R.id.car_pos_refresh_record).endsWith(p.getString(R.string.btn_refresh)));
        Field field = CarPositionActivity.class.getDeclaredField("carLastMarker");   // the map draws natively
        field.setAccessible(true);
        Marker marker = (Marker) field.get(p);
        assertEquals(40.7580, marker.getPosition().latitude, 1e-6);
        assertEquals(-73.9855, marker.getPosition().longitude, 1e-6);
        assertEquals(p.getString(R.string.car_pos_last), marker.getTitle());
        // the bike's signal levels (4G 4, GPS 3) and the cloud's GPS state (1: booting)
        until(() -> p.findViewById(R.id.lay_gps_work_state).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, p.findViewById(R.id.lay_car_pos_signal).getVisibility());
        assertEquals(R.drawable.signal_4g_4, imageRes(p, R.id.iv_signal_4g));
        assertEquals(R.drawable.signal_gps_3, imageRes(p, R.id.iv_signal_gps));
        assertEquals(p.getString(R.string.tip_gps_work_status_booting), text(p, R.id.tv_cnt_desc_black));
        // GPS ready: the next look (coming back to the screen) hides the state bar
        cloud.setGpsStatus(4);
        // Pausing and resuming makes the screen ask the cloud again, so it picks up the GPS status
        // set just before.
        controllerOf(p).pause().resume();
        until(() -> p.findViewById(R.id.lay_gps_work_state).getVisibility() == View.GONE);
        // the phone's location (the screen's own and the map's pointer) stops with the screen
        assertTrue(ShadowAMapLocationClient.running() > 0);
        controllerOf(p).pause().stop().destroy();
        assertEquals(0, ShadowAMapLocationClient.running());
    }

    @Test
    public void offlineCarOffersNavigationToItsLastPosition() throws Exception {
        // The offline override is passed to launch as a host extra, and Bike.nextOffline is also
        // set because overrides are present.
        start(true, "deviceStatus", "offline");
        CarPositionActivity p = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        until(() -> text(p, R.id.tv_car_pos_desc).contains("Midtown"));
        // An offline car shows the offline bar in place of the signal bar.
        assertEquals(View.VISIBLE, p.findViewById(R.id.lay_car_pos_offline).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.lay_car_pos_signal).getVisibility());
        p.findViewById(R.id.lay_car_pos_offline).performClick();
        CarOfflinePosDialog dialog = (CarOfflinePosDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_car_offline_pos_desc)).getText().toString().contains("476 5th Ave, Midtown"));
        // Confirming the dialog starts route planning to the last known position, which then
        // appears as the destination label.
        dialog.findViewById(R.id.tv_confirm).performClick();
        until(() -> p.findViewById(R.id.lay_strategy_main_area).getVisibility() == View.VISIBLE);
        assertEquals(p.getString(R.string.car_pos_last), text(p, R.id.tv_navi_loc_to));
    }

    @Test
    public void positionSharingOffAndOnIsReportedToTheCloud() throws Exception {
        start(true);
        CarPositionActivity p = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        // The main page is stopped so that it resumes later through backToMain(), as it would with
        // the host's activity stack.
        leaveMain();
        // off through the popup: the sharing screen replaces the car position
        p.findViewById(R.id.iv_disable_car_pos).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_disable_car_pos).performClick();
        assertTrue(p.isFinishing());
        CarPositionSetActivity set = show(CarPositionSetActivity.class, shadowOf(p).getNextStartedActivity());
        // The car position screen only finishes, so the test destroys it itself to keep the
        // activity stack as the host would leave it.
        controllerOf(p).pause().stop().destroy();
        // After tlt_2_ima_left is clicked, the switch value is checked on the cloud only after
        // returning to main, where it is awaited.
        set.findViewById(R.id.tlt_2_ima_left).performClick();
        backToMain(set);
        until(() -> "0".equals(cloud.getLocationSwitch()));
        // with sharing off the tile opens the sharing screen; on there opens the car position
        set = show(CarPositionSetActivity.class, tap(R.id.lay_car_location));
        leaveMain();
        // Turning sharing back on finishes the sharing screen and opens the car position screen in
        // its place.
        set.findViewById(R.id.sc_car_pos_share).performClick();
        assertTrue(set.isFinishing());
        CarPositionActivity again = show(CarPositionActivity.class, shadowOf(set).getNextStartedActivity());
        controllerOf(set).pause().stop().destroy();
        backToMain(again);
        until(() -> "1".equals(cloud.getLocationSwitch()));
    }

    @Test
    public void navigateToTheCarPlansRoutesAndStartsTheChosenOne() throws Exception {
        start(true);
        CarPositionActivity p = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        until(() -> text(p, R.id.tv_car_pos_desc).contains("Midtown"));
        p.findViewById(R.id.lay_go_pos_navigate).performClick();
        until(() -> p.findViewById(R.id.lay_strategy_main_area).getVisibility() == View.VISIBLE);
        int[] slots = {R.id.lay_strategy_item1, R.id.lay_strategy_item2, R.id.lay_strategy_item3};
        int[] times = {R.id.tv_strategy_duration1, R.id.tv_strategy_duration2, R.id.tv_strategy_duration3};
        int[] lengths = {R.id.tv_strategy_distance1, R.id.tv_strategy_distance2, R.id.tv_strategy_distance3};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, p.findViewById(slots[i]).getVisibility());
            assertTrue(text(p, times[i]).endsWith(p.getString(R.string.minute)));
            assertTrue(text(p, lengths[i]).endsWith(p.getString(R.string.kilometer)));
        }
        // The first route slot starts highlighted; picking slot 2 moves the highlight and clears
        // the first slot's background.
        assertEquals(R.drawable.lin_round_bg_16_gray, backgroundRes(p.findViewById(slots[0])));
        p.findViewById(slots[1]).performClick();
        assertEquals(0, backgroundRes(p.findViewById(slots[0])));
        assertEquals(R.drawable.lin_round_bg_16_gray, backgroundRes(p.findViewById(slots[1])));
        // the engine rides the picked route
        AMapNaviPath picked = AMapNavi.getInstance(app).getNaviPath();
        // The expected text is built from the engine's chosen path with the same formatting, so
        // the test ties the label to the selected route without fixing route numbers.
        assertEquals(StringUtil.formatFloat1Decimal(picked.getAllTime() / 60f) + p.getString(R.string.minute), text(p, times[1]));
        p.findViewById(R.id.lay_ride_start_navigate).performClick();
        show(CustomNavigateActivity.class, shadowOf(p).getNextStartedActivity());
        // Starting navigation returns the car position screen to its default top area, not the
        // route strategy panel.
        assertEquals(View.VISIBLE, p.findViewById(R.id.lay_top_area_default).getVisibility());   // back in position mode
    }

    /** Ride navigation from the main page: search the keyword, pick the first tip, routes shown. */
    private RideNavigateActivity rideNavigateTo(String keyword) {
        RideNavigateActivity r = show(RideNavigateActivity.class, tap(R.id.lay_ride_navigate));
        ((EditText) r.findViewById(R.id.et_title_search)).setText(keyword);
        RecyclerView list = r.findViewById(R.id.navi_list);
        until(() -> list.getChildCount() > 0);
        return r;
    }

    @Test
    public void rideNavigationSearchesAPlaceAndStartsWithThePushOption() throws Exception {
        start(true);
        RideNavigateActivity r = rideNavigateTo("central");
        RecyclerView list = r.findViewById(R.id.navi_list);
        // the cloud's input tips for "central", with the distance from the phone
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Central Park", ((TextView) first.findViewById(R.id.item_place_name)).getText().toString());
        assertEquals("4.3km", ((TextView) first.findViewById(R.id.item_place_distan)).getText().toString());
        first.findViewById(R.id.lay_item_content).performClick();
        until(() -> r.findViewById(R.id.lay_strategy_main_area).getVisibility() == View.VISIBLE);
        assertEquals("Central Park", text(r, R.id.tv_navi_loc_to));
        assertTrue(text(r, R.id.tv_strategy_distance1).endsWith(r.getString(R.string.kilometer)));
        // push to the bike is on after planning; tapping its row turns it off
        HwStyleChkBoxDay push = r.findViewById(R.id.cb_navi_to_bike);
        // The push-to-bike box is checked after planning; clicking its row toggles the box.
        assertTrue(push.isChecked());
        r.findViewById(R.id.lay_navi_to_bike).performClick();
        assertFalse(push.isChecked());
        r.findViewById(R.id.lay_ride_start_navigate).performClick();
        Intent navigate = shadowOf(r).getNextStartedActivity();
        assertEquals(CustomNavigateActivity.class.getName(), navigate.getComponent().getClassName());
        // The default true means this passes only if the extra is present and false.
        assertFalse(navigate.getBooleanExtra(CustomNavigateActivity.TAG_NAVIGATE_TO_BIKE_SCREEN, true));
    }

    @Test
    public void turnByTurnNavigationPushesGuidanceToTheBike() throws Exception {
        start(true);
        RideNavigateActivity r = rideNavigateTo("library");
        RecyclerView list = r.findViewById(R.id.navi_list);
        list.getChildAt(0).findViewById(R.id.lay_item_content).performClick();
        until(() -> r.findViewById(R.id.lay_strategy_main_area).getVisibility() == View.VISIBLE);
        // The second route is chosen so that its first instruction is the left turn asserted
        // below.
        r.findViewById(R.id.lay_strategy_item2).performClick();   // east first, then left to the library
        r.findViewById(R.id.lay_ride_start_navigate).performClick();
        CustomNavigateActivity n = show(CustomNavigateActivity.class, shadowOf(r).getNextStartedActivity());
        // guidance updates every second; the first goes out at once as the bike's direction code
        runFor(1000);
        List<JSONObject> packs = packsToBike();
        // One second yields exactly one pack, the first update, which is sent at once.
        assertEquals(1, packs.size());
        assertEquals(3, packs.get(0).getInt("direction"));   // left
        assertEquals("m", packs.get(0).getString("unit"));
        assertEquals("Road 2", packs.get(0).getString("road"));
        // The bike's stored cyclingNavigation property equals the last pack sent, so the pack
        // reached the device model and not only the request log.
        assertEquals(packs.get(0).toString(), Bike.get().value("cyclingNavigation").getString("naviInfo"));
        // six updates well within 350 ms (the looper's clock runs ahead): only every other one is sent
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The first pack is subtracted; the 2 to 4 range tolerates how the looper's advanced clock
        // lines up with the 350 ms window.
        int sent = packsToBike().size() - 1;
        assertTrue("sent " + sent, sent >= 2 && sent <= 4);
        // standing still: no update; with no answer for 2 s the last pack is sent again
        ShadowAMapNavi.setRideSpeed(0);
        runFor(1000);
        int before = packsToBike().size();
        JSONObject last = packsToBike().get(before - 1);
        // The wall-clock sleep of 2.1 s passes the 2 s without an answer, and runFor then lets the
        // resend go out; the resent pack must equal the last one.
        Thread.sleep(2100);
        runFor(2000);
        assertEquals(before + 1, packsToBike().size());
        assertEquals(last.toString(), packsToBike().get(before).toString());
        // in the background the host keeps the plug-in in the foreground with its notification
        ActivityController<?> c = controllerOf(n);
        // Pausing the navigation screen makes the host hold the plug-in's service in the
        // foreground, with one notification that has a content intent. Resuming clears both.
        c.pause();
        assertEquals("com.dralanix.xdsplugin.service.PluginRemoteControlService", HostStandIn.get().foregroundService);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent);
        c.resume();
        assertNull(HostStandIn.get().foregroundService);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // a turn 1234 m ahead on a phone that writes "1,2", then the arrival at once: both reach the bike
        Locale phone = Locale.getDefault();
        // The German locale writes decimals with a comma. The 1234 m turn must still arrive as the
        // number 1.2 with unit km, not as text the bike cannot parse.
        Locale.setDefault(Locale.GERMANY);
        // The 400 ms sleep clears the 350 ms throttle window, so the turn update is not dropped as
        // too soon after the last pack.
        Thread.sleep(400);
        int sentBefore = packsToBike().size();
        CustomNavi.getInstance().onNaviInfoUpdate(guidance(IconType.LEFT, 1234));
        // The arrival update comes right after the turn, inside the throttle window, and must
        // still be sent.
        CustomNavi.getInstance().onNaviInfoUpdate(guidance(IconType.ARRIVED_DESTINATION, 0));
        // The locale is restored before any assertion, so a failure below cannot leave Germany as
        // the default for later tests.
        Locale.setDefault(phone);
        runFor(100);
        List<JSONObject> sentNow = packsToBike().subList(sentBefore, packsToBike().size());
        assertEquals("km", sentNow.get(0).getString("unit"));
        assertEquals(1.2, sentNow.get(0).getDouble("distance"), 1e-6);
        // The arrival is the last pack sent and carries direction 5.
        assertEquals(5, sentNow.get(sentNow.size() - 1).getInt("direction"));
        // the back icon leaves
        n.findViewById(R.id.iv_back).performClick();
        assertTrue(n.isFinishing());
    }

    @Test
    public void locationPermissionGrantedShowsThePositionDeniedCloses() throws Exception {
        start(false);
        // no background location: the map privacy ends in that tip; cancelled, the next tap opens the screen
        assertNull(tapWithoutBackgroundLocation());
        CarPositionActivity p = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        // Without granted permissions the screen requests two of them itself, and the test reads
        // back exactly what it asked for.
        String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        shadowOf(app).grantPermissions(asked);
        // Robolectric records permission requests but never answers them, so the test grants the
        // permissions and calls the result callback itself.
        p.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> "1.07km".equals(text(p, R.id.tv_pos_distance)));
        // After the grant, the map's own location layer is turned on and the distance to the car
        // is computed.
        assertTrue(((TextureMapView) p.findViewById(R.id.car_position_map)).getMap().isMyLocationEnabled());
        assertFalse(p.isFinishing());
        // a second visit, denied this time: the screen closes
        shadowOf(app).denyPermissions(asked);
        CarPositionActivity denied = show(CarPositionActivity.class, tap(R.id.lay_car_location));
        // A denied result finishes the screen instead of showing the position.
        denied.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    private Intent tapWithoutBackgroundLocation() {
        main.get().findViewById(R.id.lay_car_location).performClick();
        runFor(100);
        // The first confirm agrees to the map privacy; with background location not granted, the
        // next dialog must be the background location tip.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        runFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChkBgLocPermissionDialog);
        // Cancelling the tip leaves the user on the main page; the next tap then goes straight to
        // the car position screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        runFor(100);
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
