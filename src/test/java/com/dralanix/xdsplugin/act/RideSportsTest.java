/*
 * Drives the ride-sports flows end to end under Robolectric. Each test brings up the main page
 * through StartExample with a running cloud and a BLE-connected Bike. It then taps through dialogs
 * and screens and checks what was started, shown, toasted or sent to the bike. Each next screen is
 * built by hand from the intent its predecessor started, because Robolectric records started
 * activities instead of launching them. Bike state is read and written as named properties, and
 * the cloud's received requests and stored rides back the result checks. Waiting uses
 * StartExample.until and runFor, and waitReal where real time must pass.
 */
package com.dralanix.xdsplugin.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiHealthUtil;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.dialog.DownloadHealthKitDialog;
import com.dralanix.xdsplugin.dialog.ForceErrorDialog;
import com.dralanix.xdsplugin.dialog.InstallTipDialog;
import com.dralanix.xdsplugin.dialog.RideCompleteDialog;
import com.dralanix.xdsplugin.dialog.RideSportsDialog;
import com.dralanix.xdsplugin.start.StartExample;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.smarthome.host.Bike;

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
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Ride sports from the main page's tile, the outdoor ride, the indoor ride and its result. */
@RunWith(RobolectricTestRunner.class)
public class RideSportsTest {

    /**
     * The current main page controller, kept so closeMain can tear it down after every test,
     * including the second page chooseRideFromTheTile launches after closing the first.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Null when a test failed before launching, and then nothing is closed.
        if (main != null) StartExample.close(main);
    }

    /** The main page as a new user gets it: started by the host, privacy agreed, bike connected over BLE. */
    private MainActivity mainPage(Object... overrides) throws IOException {
        // Starts the cloud, launches with any overrides passed on to StartExample.launch as
        // key/value pairs, agrees to privacy and waits for the BLE online flag, so every test
        // begins with the bike reachable.
        StartExample.startCloud();
        main = StartExample.launch(overrides);
        StartExample.agreePrivacy();
        StartExample.until(() -> ConstData.get().getLocalState().isOnLineBle());
        return main.get();
    }

    /** Taps the ride-sports tile, then a choice in RideSportsDialog (it acts 350 ms later). */
    private static void choose(MainActivity a, int choice) {
        // The tile opens RideSportsDialog only for the owner with BLE online; otherwise it toasts,
        // as chooseRideFromTheTile checks.
        a.findViewById(R.id.lay_ride_sport).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RideSportsDialog && d.isShowing());
        d.findViewById(choice).performClick();
        // 400 ms covers the dialog's 350 ms delay, so by the assert below the choice has acted and
        // the dialog has closed.
        StartExample.runFor(400);
        assertFalse(d.isShowing());
    }

    private static void install(String... packages) {
        for (String p : packages) {
            // Registers a bare package with the shadow package manager so the app's install checks
            // find it; tests use it for the sign-in package, the health app and the app market.
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static void uninstall(String... packages) {
        // Removing packages lets one test step from one install state to the next without
        // relaunching the page.
        for (String p : packages) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(p);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text of the tv_content field in the
        // toast's own view.
        return t == null ? null : text(t.getView(), R.id.tv_content);
    }

    private static <T extends Dialog> T showing(Class<T> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is of the given class and still showing, so assertNull on
        // it proves no such dialog came up, and a chained findViewById fails at once when one did
        // not.
        return cls.isInstance(d) && d.isShowing() ? cls.cast(d) : null;
    }

    /** The sign-in screen the page started for a result (also taken off its started list). */
    private static ShadowActivity.IntentForResult signIn(Activity a) {
        // getNextStartedActivityForResult and getNextStartedActivity each take from their own
        // list; reading both and comparing them also drops the sign-in intent from the plain list,
        // so the next startedClass sees the screen started after sign-in.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(r.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(AccountAuthManager.ACTION_SIGN_IN, r.intent.getAction());
        return r;
    }

    private static String startedClass(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing more was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Waits in real time (the screens' own threads and timers) while running what is due on the main looper. */
    private static void waitReal(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms, about ten seconds, before the final assert fails; idling
        // the main looper each round runs UI work that the screens' timers post meanwhile.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Holds a finger on the stop circle until its ring is full (about 2.5 s) and the screen acted. */
    private static void longPressStop(RideIndoorRunAct run, BooleanSupplier acted) {
        // Only ACTION_DOWN is sent and never ACTION_UP, so the finger stays down until the screen
        // reacts; the caller's condition decides whether that reaction is a dialog or the screen
        // finishing.
        run.findViewById(R.id.civ_waiting_stop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitReal(acted);
    }

    /** Main page → indoor ride (no HMS Core: install tip) → hint → 3-2-1 → the live screen, the bike started. */
    private ActivityController<RideIndoorRunAct> indoorRunScreen(MainActivity a) {
        choose(a, R.id.lay_go_ride_indoor);
        showing(InstallTipDialog.class).findViewById(R.id.tv_confirm).performClick();
        // Robolectric starts nothing by itself, so each next screen is built here from the intent
        // the previous one started.
        RideIndoorHintAct hint = Robolectric.buildActivity(RideIndoorHintAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Waits for a first cycling-mode reading from the bike before tapping start, as indoorRide
        // does.
        StartExample.until(() -> ConstData.get().getCarStateData().getCyclingModeUpdateTime() > 0);
        hint.findViewById(R.id.tv_indoor_hint_start_sport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RideIndoorPreAct pre = Robolectric.buildActivity(RideIndoorPreAct.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        // The 3-2-1 countdown runs in real time, so waitReal polls until the pre screen has
        // started the live screen, by which point it has finished itself.
        waitReal(() -> shadowOf(pre).peekNextStartedActivity() != null);
        assertTrue(pre.isFinishing());
        ActivityController<RideIndoorRunAct> run = Robolectric.buildActivity(RideIndoorRunAct.class, shadowOf(pre).getNextStartedActivity()).setup();
        // ridingSwitch action 1 is what the bike holds while a ride runs; the tests below see 2 on
        // pause and 0 when the ride ends.
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 1);
        return run;
    }

    @Test
    public void chooseRideFromTheTile() throws IOException {
        MainActivity a = mainPage();
        a.findViewById(R.id.lay_ride_sport).performClick();
        RideSportsDialog sports = showing(RideSportsDialog.class);
        sports.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sports.isShowing());

        // Indoor without HMS Core: the install tip, then the hint screen.
        choose(a, R.id.lay_go_ride_indoor);
        InstallTipDialog tip = showing(InstallTipDialog.class);
        assertEquals(str(R.string.tip_hms_core_not_install), text(tip.getWindow().getDecorView(), R.id.tv_installTip));
        tip.findViewById(R.id.tv_confirm).performClick();
        assertEquals(RideIndoorHintAct.class.getName(), startedClass(a));

        // Indoor with HMS Core: sign-in for the heart rate first, then the hint screen.
        install(AccountAuthManager.PKG_SIGN_IN);
        choose(a, R.id.lay_go_ride_indoor);
        ShadowActivity.IntentForResult signIn = signIn(a);
        // This request code sends the sign-in result to the indoor path, so RESULT_OK with a token
        // goes on to the hint screen.
        assertEquals(HiHealthUtil.REQUEST_FOR_JUMP_INDOOR_RIDE, signIn.requestCode);
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(AccountAuthManager.EXTRA_ACCESS_TOKEN, "token-1"));
        assertEquals(RideIndoorHintAct.class.getName(), startedClass(a));

        // BLE lost: the tile is refused with its toast.
        Bike.get().setBleInRange(false);
        StartExample.until(() -> !ConstData.get().getLocalState().isOnLineBle());
        StartExample.runFor(3000);
        a.findViewById(R.id.lay_ride_sport).performClick();
        assertEquals(str(R.string.tip_valid_only_ble_ok), toast());
        assertNull(showing(RideSportsDialog.class));
        // The page is closed and relaunched so the next case starts with BLE online but under a
        // different role.
        StartExample.close(main);

        // A shared user (not the owner) is refused.
        StartExample.startCloud();
        // Overrides pair a key with a value; here the page launches for a family member instead of
        // the owner.
        main = StartExample.launch("role", "family");
        StartExample.agreePrivacy();
        a = main.get();
        StartExample.runFor(3000);
        a.findViewById(R.id.lay_ride_sport).performClick();
        assertEquals(str(R.string.tip_valid_only_owner), toast());
        assertNull(showing(RideSportsDialog.class));
    }

    @Test
    public void outdoorRideWithHeartRate() throws IOException {
        MainActivity a = mainPage();
        // With both the sign-in package and the health app present, the ride goes through sign-in
        // and then straight to the health app.
        install(AccountAuthManager.PKG_SIGN_IN, "com.huawei.health");
        choose(a, R.id.lay_go_ride_outdoor);
        ShadowActivity.IntentForResult signIn = signIn(a);
        // The outdoor request code routes the sign-in result to the health app's track link
        // instead of the hint screen.
        assertEquals(HiHealthUtil.REQUEST_FOR_JUMP_OUTDOOR_RIDE, signIn.requestCode);
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(AccountAuthManager.EXTRA_ACCESS_TOKEN, "token-1"));
        assertEquals("huaweischeme://healthapp/track?sportType=3", shadowOf(a).getNextStartedActivity().getDataString());
        // The health app's readings go to the bike over BLE.
        HiHealthDataStore.pushHeartRate(96);
        // Read back from the Bike's heartRate property, proving the reading travelled from the
        // health store to the bike.
        StartExample.until(() -> Bike.get().getInt("heartRate", "heartRate") == 96);

        // Health app missing, app market present: the download dialog opens the market page.
        uninstall("com.huawei.health");
        install("com.huawei.appmarket");
        choose(a, R.id.lay_go_ride_outdoor);
        showing(DownloadHealthKitDialog.class).findViewById(R.id.tv_confirm).performClick();
        assertEquals("market://details?id=com.huawei.health", shadowOf(a).getNextStartedActivity().getDataString());

        // Neither app: the install tip names both.
        uninstall(AccountAuthManager.PKG_SIGN_IN);
        // The app market is still installed, yet with the sign-in package gone the tip names both
        // missing apps.
        choose(a, R.id.lay_go_ride_outdoor);
        assertEquals(str(R.string.tip_download_health_kit_and_hms_core),
                text(showing(InstallTipDialog.class).getWindow().getDecorView(), R.id.tv_installTip));
        // Only the tip is shown here: no screen was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void indoorRide() throws IOException {
        MainActivity a = mainPage();
        choose(a, R.id.lay_go_ride_indoor);
        showing(InstallTipDialog.class).findViewById(R.id.tv_confirm).performClick();
        // Kept so a second hint screen can be built from the same intent at the end, after BLE is
        // lost.
        Intent hintIntent = shadowOf(a).getNextStartedActivity();
        RideIndoorHintAct hint = Robolectric.buildActivity(RideIndoorHintAct.class, hintIntent).setup().get();
        StartExample.until(() -> ConstData.get().getCarStateData().getCyclingModeUpdateTime() > 0);
        // Refused while the bike moves.
        Bike.get().set("cyclingMode", "cyclingMode", 1);
        StartExample.until(() -> ConstData.get().getCarStateData().getCyclingMode() == 1);
        hint.findViewById(R.id.tv_indoor_hint_start_sport).performClick();
        assertEquals(str(R.string.ride_indoor_speed_not_0_start), toast());
        assertNull(shadowOf(hint).getNextStartedActivity());
        Bike.get().set("cyclingMode", "cyclingMode", 0);
        StartExample.until(() -> ConstData.get().getCarStateData().getCyclingMode() == 0);
        hint.findViewById(R.id.tv_indoor_hint_start_sport).performClick();
        // Idles the looper so the start tap's posted work has started the pre screen before its
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // 3-2-1, then the live screen starts the ride on the bike.
        RideIndoorPreAct pre = Robolectric.buildActivity(RideIndoorPreAct.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        // The countdown first shows 3; waiting until it reads 1 shows it counts down on its own
        // timer.
        assertEquals("3", text(pre, R.id.tv_indoor_pre_num));
        waitReal(() -> "1".equals(text(pre, R.id.tv_indoor_pre_num)));
        waitReal(() -> shadowOf(pre).peekNextStartedActivity() != null);
        ActivityController<RideIndoorRunAct> c = Robolectric.buildActivity(RideIndoorRunAct.class, shadowOf(pre).getNextStartedActivity()).setup();
        RideIndoorRunAct run = c.get();
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 1);

        // The figures follow the bike.
        Bike.get().pedal(250, 150).rideFor(60);
        // The asserted figures agree with each other: 25.0 km/h for one minute is about 0.42 km,
        // shown with one decimal as 0.4.
        StartExample.runFor(300);
        assertEquals("00:01:00", text(run, R.id.tv_device_ride_time));
        assertEquals("0.4", text(run, R.id.tv_ride_distance));
        assertEquals("25.0", text(run, R.id.tv_ride_speed));
        assertEquals("150", text(run, R.id.tv_ride_power));

        // Pause and continue go to the bike.
        run.findViewById(R.id.iv_play_pause).performClick();
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 2);
        run.findViewById(R.id.iv_play_pause).performClick();
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 1);
        run.findViewById(R.id.iv_play_pause).performClick();
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 2);

        // A long press on a too-short ride asks; continuing resumes the ride.
        longPressStop(run, () -> showing(RideCompleteDialog.class) != null);
        showing(RideCompleteDialog.class).findViewById(R.id.dialog_comp_continue_ride_txt).performClick();
        // Continue sends action 1 to the bike again, and the live screen stays open.
        StartExample.until(() -> Bike.get().getInt("ridingSwitch", "action") == 1);
        assertFalse(run.isFinishing());

        // The bike ends the ride: the screen follows it to the result.
        Bike.get().rideFor(120);
        // The uuid the bike holds for this ride in ridingExtra is the one the result screen must
        // receive.
        String uuid = Bike.get().value("ridingExtra").optJSONObject("extra").optString("uuid");
        // Here action 0 comes from the bike, not from the screen; the live screen follows it by
        // finishing and starting RideIndoorResultAct.
        Bike.get().apply("ridingSwitch", "{\"action\":0}");
        StartExample.until(run::isFinishing);
        Intent result = shadowOf(run).getNextStartedActivity();
        assertEquals(RideIndoorResultAct.class.getName(), result.getComponent().getClassName());
        assertEquals(uuid, result.getStringExtra(RideIndoorResultAct.TAG_TARGET_UUID));
        c.pause().stop().destroy();

        // Refused while BLE is off.
        Bike.get().setBleInRange(false);
        StartExample.until(() -> !ConstData.get().getLocalState().isOnLineBle());
        // A fresh hint screen from the saved intent, so its start check runs with BLE offline.
        RideIndoorHintAct hint2 = Robolectric.buildActivity(RideIndoorHintAct.class, hintIntent).setup().get();
        hint2.findViewById(R.id.tv_indoor_hint_start_sport).performClick();
        assertEquals(str(R.string.ride_indoor_no_ble_start), toast());
        assertNull(shadowOf(hint2).getNextStartedActivity());
    }

    @Test
    public void rideResultFromTheCloud() throws IOException {
        MainActivity a = mainPage();
        ActivityController<RideIndoorRunAct> c = indoorRunScreen(a);
        RideIndoorRunAct run = c.get();
        // Ten minutes at the pace shown later as a 30.0 km/h average gives 5.0 km; after a ride
        // this long the long press ends it without asking.
        Bike.get().pedal(300, 120).rideFor(600);
        longPressStop(run, run::isFinishing);
        Intent intent = shadowOf(run).getNextStartedActivity();
        String uuid = intent.getStringExtra(RideIndoorResultAct.TAG_TARGET_UUID);
        // Ending from the screen sets the bike's action to 0 as well.
        assertEquals(0, Bike.get().getInt("ridingSwitch", "action"));
        c.pause().stop().destroy();

        // The ride's figures as the cloud recorded it under the bike's uuid.
        XdsCloudServer cloud = XdsCloudServer.current();
        RideIndoorResultAct result = Robolectric.buildActivity(RideIndoorResultAct.class, intent).setup().get();
        // The mileage shows the ride_dash text until the cloud's figures arrive, so a change marks
        // the load.
        StartExample.until(() -> !str(R.string.ride_dash).equals(text(result, R.id.tv_ride_mileage_indoor)));
        // The cloud's newest ride record carries the bike's uuid as bizRideStatiId.
        assertEquals(uuid, cloud.rides().get(cloud.rides().size() - 1).get("bizRideStatiId").getAsString());
        assertEquals("5.0", text(result, R.id.tv_ride_mileage_indoor));
        assertEquals("00:10:00", text(result, R.id.tv_ride_time_count_indoor));
        assertEquals("30.0", text(result, R.id.tv_ave_speed_indoor));
        assertEquals("5.6%", text(result, R.id.tv_ele_generate_percent_indoor));

        // A later ride in the cloud: the screen asks five times (the main page polls too), then shows its error dialog.
        cloud.addRide("another-ride", 1, 1, 5, 10000);
        // Counts the rideSportLast requests already received, since the main page sends them too,
        // so only the new screen's requests are counted below.
        int asked = Collections.frequency(cloud.received(), "rideSportLast");
        RideIndoorResultAct failed = Robolectric.buildActivity(RideIndoorResultAct.class, intent).setup().get();
        StartExample.until(() -> showing(ForceErrorDialog.class) != null);
        assertTrue(Collections.frequency(cloud.received(), "rideSportLast") - asked >= 5);
        ForceErrorDialog error = showing(ForceErrorDialog.class);
        assertEquals(str(R.string.ride_result_load_fail_chk_net), text(error.getWindow().getDecorView(), R.id.tv_fault_error_info));
        error.findViewById(R.id.tv_force_exit).performClick();
        // Force exit finishes the result screen.
        assertTrue(failed.isFinishing());

        // Without a cloud token the screen keeps trying, and ends in its error dialog too.
        ConstData.get().getXdsCloudData().setXdsToken(null);
        Robolectric.buildActivity(RideIndoorResultAct.class, intent).setup();
        StartExample.until(() -> showing(ForceErrorDialog.class) != null);
    }
}
