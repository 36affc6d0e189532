/*
 * Robolectric tests drive the ride screens against a test cloud server that every test starts
 * first. Each test then launches the main page, agrees to privacy and taps through the screens
 * with open(). open() checks which activity the tap started, builds it and records its controller
 * in screens, so a test can pop the last entry as a back press and tearDown can destroy the rest
 * newest first. Expected figures come from the cloud's ride JSON, whose last entry is the newest
 * and shows as row 0. Network changes go through the shadowed ConnectivityManager and a broadcast;
 * toasts, dialogs and map fields are read through shadows and reflection.
 */
package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.start.StartExample.agreePrivacy;
import static com.dralanix.xdsplugin.start.StartExample.close;
import static com.dralanix.xdsplugin.start.StartExample.launch;
import static com.dralanix.xdsplugin.start.StartExample.runFor;
import static com.dralanix.xdsplugin.start.StartExample.startCloud;
import static com.dralanix.xdsplugin.start.StartExample.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.dialog.CheckPermissionDialog;
import com.dralanix.xdsplugin.dialog.WaitDialog;
import com.dralanix.xdsplugin.view.SwipeMenuLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ride list with totals, deleting a ride, the ride detail, the route replay, sharing. */
@RunWith(RobolectricTestRunner.class)
public class RideRecordsTest {
    /**
     * Set at the start of each test, or by openOutdoorDetail, and later used to look up the rides
     * and inject failures.
     */
    private XdsCloudServer cloud;
    /**
     * Assigned by startMain, so tearDown closes the main page only if a test got that far.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set only by openOutdoorDetail; reopenOutdoorDetail reads it, so it must be called after
     * openOutdoorDetail.
     */
    private RideRecordActivity list;
    /**
     * Controllers in the order open() built them, so the last entry is always the screen on top.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Walks backwards so each screen is torn down before the one that opened it, and main goes
        // last.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        if (main != null) close(main);
    }

    /** Ride list: the no-network toast, the wait dialog while nothing is cached, the rows and totals from the cloud. */
    @Test
    public void rideList() throws Exception {
        cloud = startCloud();
        List<JsonObject> rides = cloud.rides();
        // The main page loads the list once in the background; the cloud fails that, so nothing is cached.
        cloud.failNext("rideSportSearch");
        MainActivity m = startMain();
        until(() -> cloud.received().contains("rideSportSearch"));
        // After the cloud has seen the request, 500 ms of clock let the failed response be handled
        // before the cache is checked.
        runFor(500);
        assertNull(ConstData.get().getXdsCloudData().getRideSchList());
        setNetwork(false);
        // The network is down and nothing is cached, so the list opens empty with the network
        // toast.
        RideRecordActivity off = open(m, R.id.tv_ride_record_more, RideRecordActivity.class).get();
        assertEquals(off.getString(R.string.net_exp_try_later), toastText());
        assertEquals(0, ((ListView) off.findViewById(R.id.lv_ride_record)).getAdapter().getCount());
        // Acts as a back press from the offline list, so the next open() starts a fresh list
        // screen.
        screens.remove(screens.size() - 1).pause().stop().destroy();

        setNetwork(true);
        RideRecordActivity list = open(m, R.id.tv_ride_record_more, RideRecordActivity.class).get();
        // Several dialogs may have been shown, so the first WaitDialog among them is picked; with
        // an empty cache it must be showing at once.
        Dialog wait = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof WaitDialog).findFirst().orElse(null);
        assertTrue(wait != null && wait.isShowing());
        ListView lv = list.findViewById(R.id.lv_ride_record);
        // The wait dialog must close once the rows arrive, and both conditions are polled
        // together.
        until(() -> lv.getAdapter().getCount() == rides.size() && !wait.isShowing());

        double km = 0, minutes = 0, calories = 0;
        for (JsonObject r : rides) {
            km += num(r, "mileage");
            minutes += num(r, "duration");
            calories += num(r, "calories");
        }
        double cal = calories;
        // The shown calorie total is compared with the summed calories divided by 10000. For
        // example, a sum of 123456 gives 12.3456, so a shown value from 11.85 to 12.85 passes. The
        // text is polled until it is non-empty, because the totals may fill in after the rows.
        until(() -> !text(list, R.id.tv_total_calories).isEmpty() && Math.abs(Double.parseDouble(text(list, R.id.tv_total_calories)) - cal / 10000) <= 0.5);
        assertEquals(km, Double.parseDouble(text(list, R.id.tv_total_mileage)), 0.5);
        assertEquals(list.getString(R.string.kilometer), text(list, R.id.tv_total_mileage_unit));
        // The cast binds to minutes before the division, so 135.7 minutes gives an hour of "2" and
        // a minute of "15".
        assertEquals(String.valueOf((long) minutes / 60), text(list, R.id.tv_total_ride_hour));
        assertEquals(String.valueOf((long) minutes % 60), text(list, R.id.tv_total_ride_min));

        // Newest first; rideType 1 is indoor with the electricity it made, 2 outdoor.
        for (int i = 0; i < rides.size(); i++) {
            // Row i holds the cloud ride counted from the end. With three rides, row 0 is rides[2]
            // and row 2 is rides[0].
            JsonObject r = rides.get(rides.size() - 1 - i);
            View row = lv.getAdapter().getView(i, null, lv);
            boolean indoor = r.get("rideType").getAsInt() == 1;
            String mileage = text(row, R.id.tv_ride_record_mileage);
            assertTrue(mileage, mileage.startsWith(list.getString(indoor ? R.string.item_ride_type_indoor : R.string.item_ride_type_outdoor)));
            assertTrue(mileage, mileage.endsWith(String.format("%.1fkm", num(r, "mileage"))));
            // Duration is taken in minutes and turned into whole seconds. 75.5 gives 4530 s, shown
            // as "01:15:30".
            long sec = (long) (num(r, "duration") * 60);
            assertEquals(String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60), text(row, R.id.tv_ride_record_take_time));
            assertEquals(indoor ? View.VISIBLE : View.GONE, row.findViewById(R.id.lay_ride_record_product_ele).getVisibility());
        }
    }

    /** Swipe a row, delete: the cloud removes the ride and the row leaves; a failed delete gives its toast. */
    @Test
    public void deleteRide() throws Exception {
        cloud = startCloud();
        MainActivity m = startMain();
        int n = cloud.rides().size();
        RideRecordActivity list = open(m, R.id.tv_ride_record_more, RideRecordActivity.class).get();
        ListView lv = list.findViewById(R.id.lv_ride_record);
        // A child view must exist as well, because swipeOpen works on a laid-out row, not on an
        // adapter item.
        until(() -> lv.getAdapter().getCount() == n && lv.getChildCount() > 0);

        // The newest ride is the cloud's last entry, which row 0 shows.
        long newest = id(cloud.rides().get(n - 1));
        SwipeMenuLayout row = swipeOpen(lv.getChildAt(0));
        row.findViewById(R.id.btn_delete).performClick();
        // The swipe menu must close again as soon as delete is tapped.
        assertEquals(0, row.getScrollX());
        until(() -> lv.getAdapter().getCount() == n - 1);
        assertTrue(cloud.rides().stream().noneMatch(r -> id(r) == newest));
        // Once the newest ride is removed, the former second-newest ride moves up to row 0.
        assertEquals(id(cloud.rides().get(n - 2)), ((RideRecordRspBean) lv.getAdapter().getItem(0)).getId());

        // The cloud fails the next delete: its toast, the row stays.
        runFor(200);
        cloud.failNext("rideSportRemove");
        // The list now has n - 1 rows, and this swipe targets the new top row.
        swipeOpen(lv.getChildAt(0)).findViewById(R.id.btn_delete).performClick();
        until(() -> list.getString(R.string.del_fail_try_later).equals(toastText()));
        assertEquals(n - 1, lv.getAdapter().getCount());
    }

    /** Detail of the main page's last ride and of a list row: figures, charts, the outdoor route on the map, previous/next. */
    @Test
    public void rideDetail() throws Exception {
        cloud = startCloud();
        MainActivity m = startMain();
        List<JsonObject> rides = cloud.rides();
        JsonObject last = rides.get(rides.size() - 1);
        // The detail link on the main page needs the cached last ride, so the test waits until the
        // background load has filled it in.
        until(() -> ConstData.get().getXdsCloudData().getLastRideRecord() != null);
        RideDetailActivity d = open(m, R.id.lay_ride_record_goto_detail, RideDetailActivity.class).get();
        // The outdoor area shows exactly when the ride's type is 2.
        assertEquals(last.get("rideType").getAsInt() == 2, d.findViewById(R.id.lay_board_ride_outdoor_area).getVisibility() == View.VISIBLE);
        // The mileage text sits in the outdoor or the indoor view, depending on the ride type.
        assertEquals(String.format("%.1f", num(last, "mileage")), text(d, last.get("rideType").getAsInt() == 2 ? R.id.tv_ride_mileage_outdoor : R.id.tv_ride_mileage_indoor));
        // Back from this detail, so that the list opens from the main page.
        screens.remove(screens.size() - 1).pause().stop().destroy();

        RideRecordActivity list = open(m, R.id.tv_ride_record_more, RideRecordActivity.class).get();
        ListView lv = list.findViewById(R.id.lv_ride_record);
        // At least two laid-out rows are needed, because row 1 is tapped.
        until(() -> lv.getAdapter().getCount() == rides.size() && lv.getChildCount() > 1);
        // Rows are newest first: row 0 is indoor (rides.json), row 1 outdoor.
        JsonObject indoor = rides.get(rides.size() - 1), outdoor = rides.get(rides.size() - 2);
        // The checks below assume the two newest rides are one indoor and one outdoor.
        assertEquals(1, indoor.get("rideType").getAsInt());
        assertEquals(2, outdoor.get("rideType").getAsInt());
        // Row 1 is the second-newest ride, the outdoor one.
        RideDetailActivity o = open(list, lv.getChildAt(1).findViewById(R.id.lay_ride_record_goto_detail), RideDetailActivity.class).get();
        assertOutdoor(o, outdoor);

        // "Last" moves to the newer ride, which is the indoor one, so the indoor layout and the
        // cadence chart replace the outdoor ones.
        o.findViewById(R.id.iv_date_last).performClick();
        assertEquals(View.VISIBLE, o.findViewById(R.id.lay_board_ride_indoor_area).getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.lay_board_ride_outdoor_area).getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.lay_board_ride_route_play_area).getVisibility());
        assertEquals(View.VISIBLE, o.findViewById(R.id.lay_board_step_power_chart_area).getVisibility());
        assertEquals(String.format("%.1f", num(indoor, "mileage")), text(o, R.id.tv_ride_mileage_indoor));
        assertTrue(text(o, R.id.tv_ele_generate_percent_indoor).endsWith("%"));
        assertEquals(String.format("%.1f", num(indoor, "averCadenceRate")), text(o, R.id.tv_chart_ave_step_power));
        // The chart's private timestamp list must hold one entry per item in
        // cadenceRateDetailList.
        assertEquals(indoor.getAsJsonArray("cadenceRateDetailList").size(), ((List<?>) field(o.findViewById(R.id.spc_power_detail), "timeStampList")).size());

        // Next leads back to the outdoor ride; its route is drawn anew, not added to the old one.
        o.findViewById(R.id.iv_date_next).performClick();
        assertOutdoor(o, outdoor);
    }

    /** Route replay: the line grows point by point with the end marker on its head; it stops while the screen is paused. */
    @Test
    public void routeReplay() throws Exception {
        // This also sets the cloud and list fields for this test.
        RideDetailActivity d = openOutdoorDetail();
        JsonObject outdoor = cloud.rides().get(cloud.rides().size() - 2);
        List<LatLng> route = route(outdoor);
        RideRoutePlayActivity play = open(d, R.id.lay_play_ride_route, RideRoutePlayActivity.class).get();
        // open() has just added the replay screen's controller, so it is the last entry and can be
        // paused and resumed on its own.
        ActivityController<?> pc = screens.get(screens.size() - 1);
        assertEquals(String.format("%.1f", num(outdoor, "mileage")), text(play, R.id.tv_ride_mileage));

        PolylineOptions line = (PolylineOptions) field(play, "polyOptions");
        // At two points, the start marker sits on the first point and the end marker on the line's
        // head.
        until(() -> line.getPoints().size() == 2);
        assertEquals(route.get(0), ((Marker) field(play, "startMarker")).getPosition());
        assertEquals(route.get(1), ((Marker) field(play, "endMarker")).getPosition());

        pc.pause();
        // The clock runs while the screen is paused, and the line must not grow.
        runFor(1000);
        assertEquals(2, line.getPoints().size());
        pc.resume();
        until(() -> line.getPoints().size() == route.size());
        // After resuming, the line ends with every route point in order.
        assertEquals(route, line.getPoints());
        assertEquals(route.get(route.size() - 1), ((Marker) field(play, "endMarker")).getPosition());
    }

    /** Share: the detail as a PNG to the system share sheet; no network gives its toast; an unwritable image leads to the app settings. */
    @Test
    public void shareRide() throws Exception {
        // On a phone the public Pictures folder lies in the shared storage that the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The folder override above must be set before the detail opens, so the PNG and its
        // content URI land where the provider serves them.
        RideDetailActivity d = openOutdoorDetail();
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share_rideDetail.png");

        d.findViewById(R.id.iv_3rd_share).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(d.getString(R.string.third_part_share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the image's path under shared storage.
        assertEquals("content://com.dralanix.xdsplugin.fileProvider/external/Pictures/share_rideDetail.png", uri.toString());
        // The saved file has to begin with the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));

        // A later visit of the detail (share taps within 1.5 s are ignored) without network.
        setNetwork(false);
        d = reopenOutdoorDetail();
        d.findViewById(R.id.iv_3rd_share).performClick();
        assertEquals(d.getString(R.string.share_fail_network_exp), toastText());
        // No chooser may start when the network is down.
        assertNull(shadowOf(d).getNextStartedActivity());

        // The old image cannot be replaced (a folder with content stands in its place).
        assertTrue(png.delete() && png.mkdir() && new File(png, "keep").createNewFile());
        d = reopenOutdoorDetail();
        d.findViewById(R.id.iv_3rd_share).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof CheckPermissionDialog && dlg.isShowing());
        // The dialog reads its message from its own tv_content view.
        assertEquals(d.getString(R.string.share_fail_chk_file), text(dlg.findViewById(R.id.tv_content)));
        // Confirming has to open this app's details page in the system settings.
        dlg.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(d).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dralanix.xdsplugin", settings.getData().toString());
    }

    // ---- helpers ----

    private MainActivity startMain() throws Exception {
        // main is stored before the privacy step, so tearDown still closes it if that step fails.
        main = launch();
        agreePrivacy();
        return main.get();
    }

    /** Main page → ride list → the outdoor ride (row 1 of rides.json, newest first). */
    private RideDetailActivity openOutdoorDetail() throws Exception {
        // This starts its own cloud and main page, so a test that calls it must not have started
        // them already.
        cloud = startCloud();
        MainActivity m = startMain();
        int n = cloud.rides().size();
        list = open(m, R.id.tv_ride_record_more, RideRecordActivity.class).get();
        ListView lv = list.findViewById(R.id.lv_ride_record);
        // Waits for two laid-out rows, because child 1 is tapped.
        until(() -> lv.getAdapter().getCount() == n && lv.getChildCount() > 1);
        return open(list, lv.getChildAt(1).findViewById(R.id.lay_ride_record_goto_detail), RideDetailActivity.class).get();
    }

    /** Back from the detail to the list, and the same row again. */
    private RideDetailActivity reopenOutdoorDetail() {
        // Pops the top screen, which is the detail that openOutdoorDetail or an earlier reopen put
        // there.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        ListView lv = list.findViewById(R.id.lv_ride_record);
        // Row 1 of the kept list is the same outdoor ride as before.
        return open(list, lv.getChildAt(1).findViewById(R.id.lay_ride_record_goto_detail), RideDetailActivity.class).get();
    }

    /**
     * Checks one outdoor ride's detail: outdoor views shown and indoor views hidden, one-decimal
     * figures, chart sizes, and the route and its markers.
     */
    private void assertOutdoor(RideDetailActivity o, JsonObject ride) throws Exception {
        assertEquals(View.VISIBLE, o.findViewById(R.id.lay_board_ride_outdoor_area).getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.lay_board_ride_indoor_area).getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.lay_board_step_power_chart_area).getVisibility());
        assertEquals(View.VISIBLE, o.findViewById(R.id.lay_board_ride_route_play_area).getVisibility());
        assertEquals(String.format("%.1f", num(ride, "mileage")), text(o, R.id.tv_ride_mileage_outdoor));
        assertEquals(String.format("%.1f", num(ride, "averSpeed")), text(o, R.id.tv_ave_speed_outdoor));
        assertEquals(String.format("%.1f", num(ride, "maxSpeed")), text(o, R.id.tv_chart_max_speed));
        assertEquals(String.valueOf(ride.get("maxCadence").getAsLong()), text(o, R.id.tv_chart_max_cadence));
        // Each chart's private timestamp list must be the same length as its matching detail list
        // in the ride JSON.
        assertEquals(ride.getAsJsonArray("speedDetailList").size(), ((List<?>) field(o.findViewById(R.id.ssc_speed_detail), "timeStampList")).size());
        assertEquals(ride.getAsJsonArray("cadenceDetailList").size(), ((List<?>) field(o.findViewById(R.id.scc_cadence_detail), "timeStampList")).size());
        List<LatLng> route = route(ride);
        // The whole point list is compared, so points appended to a previous ride's route would
        // fail the check.
        assertEquals(route, ((PolylineOptions) field(o, "polyOptions")).getPoints());
        assertEquals(route.get(0), ((Marker) field(o, "startMarker")).getPosition());
        assertEquals(route.get(route.size() - 1), ((Marker) field(o, "endMarker")).getPosition());
    }

    /** Taps the view and builds the screen it starts, as the system would. */
    private <T extends Activity> ActivityController<T> open(Activity from, View tap, Class<T> cls) {
        // The tap must start an activity. Otherwise getNextStartedActivity returns null and the
        // next line fails.
        tap.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, and it is recorded so
        // tearDown destroys it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c;
    }

    private <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> cls) {
        return open(from, from.findViewById(viewId), cls);
    }

    /** Drags the row to the left as a finger would, until its delete button shows. */
    private static SwipeMenuLayout swipeOpen(View row) {
        // The row must be a SwipeMenuLayout, or the cast fails.
        SwipeMenuLayout sml = (SwipeMenuLayout) row;
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the right edge, at half height.
        float x = sml.getWidth() - 10, y = sml.getHeight() / 2f;
        sml.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a twelfth of the width, 10 ms apart. With a width of 1200, the finger
            // goes from 1190 to 190.
            sml.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * sml.getWidth() / 12f, y, 0));
        }
        // Lifts at the last move's position, 120 ms after the press.
        sml.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - sml.getWidth() * 10 / 12f, y, 0));
        // The row must have scrolled left to show its menu.
        assertTrue(sml.getScrollX() > 0);
        return sml;
    }

    /** The phone's Wi-Fi goes down (mobile data is off) or comes up: the system's connectivity broadcast. */
    private static void setNetwork(boolean up) {
        // Mobile data is always set down, so the active network only follows Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // When the network is down there is no active network at all, not just a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Blocks until the app's own network flag has taken in the broadcast, so later taps see
        // the new state.
        until(() -> ConstData.get().getLocalState().isNetAvailable() == up);
    }

    private static String toastText() {
        // Returns null when no toast was shown yet; otherwise the text comes from the tv_content
        // view in the toast's own layout.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content));
    }

    private static List<LatLng> route(JsonObject ride) {
        List<LatLng> l = new ArrayList<>();
        // Keeps the order of gpsDetailList, so element 0 is the start point.
        for (JsonElement p : ride.getAsJsonArray("gpsDetailList")) {
            l.add(new LatLng(num(p.getAsJsonObject(), "lat"), num(p.getAsJsonObject(), "lng")));
        }
        return l;
    }

    /** The map draws nothing here, so its lines and markers are read from the screen's own fields. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the object's runtime class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static long id(JsonObject ride) {
        return ride.get("id").getAsLong();
    }

    private static double num(JsonObject o, String key) {
        // The key must be present, or get returns null and the call throws.
        return o.get(key).getAsDouble();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) v).getText().toString();
    }
}
