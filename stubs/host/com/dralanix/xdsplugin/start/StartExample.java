// The start (README's second command): plays the host's part under Robolectric, starts the plug-in's
// main screen as the SmartHome host does and prints what the screen shows. Tests reuse launch(),
// agreePrivacy(), until() and close(). Its name keeps it out of surefire's default test run.
package com.dralanix.xdsplugin.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiLinkUtil;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.dialog.PluginPrivacyDialog;
import com.huawei.smarthome.host.HostStandIn;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.Serializable;
import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** The extras the host puts into the plug-in's start intent. */
    public static Intent hostIntent(Object... overrides) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sn", "XDS-SN-0001").putExtra("mac", "A1:B2:C3:D4:E5:F6").putExtra("role", "owner")
                .putExtra("deviceId", "hw-dev-0001").putExtra("accessId", "access-0001").putExtra("productId", "P0X1")
                .putExtra("sdkVersion", "1.0").putExtra("deviceModel", "XDS-E1").putExtra("deviceName", "My e-bike")
                .putExtra("countryCode", "CN").putExtra("firmwareVersion", "1.0.7").putExtra("deviceStatus", "online")
                .putExtra("cloudSettingType", "0").putExtra("autoUpdate", 0).putExtra("locale", Locale.US)
                .putExtra("hasNewVersion", false).putExtra("hasDeviceNewVersion", false);
        for (int i = 0; i < overrides.length; i += 2) {
            Object v = overrides[i + 1];
            if (v instanceof Boolean) intent.putExtra((String) overrides[i], (Boolean) v);
            else if (v instanceof Integer) intent.putExtra((String) overrides[i], (Integer) v);
            else if (v instanceof String) intent.putExtra((String) overrides[i], (String) v);
            else intent.putExtra((String) overrides[i], (Serializable) v);
        }
        return intent;
    }

    /** A fresh cloud stand-in (the previous one stops); launch() starts one when none runs. */
    public static XdsCloudServer startCloud() throws IOException {
        if (XdsCloudServer.current() != null) XdsCloudServer.current().stop();
        return new XdsCloudServer().start();
    }

    /** Installs the host: its service for bindService, its content provider, a fresh bike. */
    public static void installHost() {
        keepJvmOnExit();
        // What the last start left in the process (the host gives each start a new process).
        ConstData.reset();
        XdsSharedData.resetInstance();
        HostRemoteControlManager.resetInstance(null);
        HiLinkUtil.resetLastUserReqLimit("new start");
        ShadowDialog.reset();   // dialogs of the last start are gone with its process
        HostStandIn.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Switches the phone's Bluetooth on, starts MainActivity with the host's extras (key/value
     * overrides) and runs until the plug-in privacy dialog shows (or the agreement is known).
     */
    public static ActivityController<MainActivity> start(Object... overrides) throws IOException {
        if (XdsCloudServer.current() == null) new XdsCloudServer().start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, hostIntent(overrides)).setup();
        until(() -> privacyDialog() != null || ConstData.get().getXdsCloudData().isPluginAgreementChecked());
        return c;
    }

    /** installHost() and start(). */
    public static ActivityController<MainActivity> launch(Object... overrides) throws IOException {
        installHost();
        return start(overrides);
    }

    /** The plug-in privacy dialog when it shows, else null. */
    public static PluginPrivacyDialog privacyDialog() {
        return ShadowDialog.getLatestDialog() instanceof PluginPrivacyDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (PluginPrivacyDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Taps "agree" in the privacy dialog as a user would and runs until the cloud took the report. */
    public static void agreePrivacy() {
        privacyDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> XdsCloudServer.current().isPrivacyAgreed() && privacyDialog() == null);
    }

    /**
     * Runs the main looper until the condition holds: pending work first, then 50 ms of the
     * handler's clock while the cloud's answers (real threads) arrive. Fails after 20 s.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the handler's clock run for the given time (delayed messages fire). */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            until(() -> true);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        until(() -> true);
    }

    /** Destroys the screen; its System.exit is refused. Returns true when the exit was tried. */
    public static boolean close(ActivityController<MainActivity> c) {
        try {
            c.pause().stop().destroy();
        } catch (SecurityException e) {
            return e.getMessage().startsWith("exit");
        } finally {
            runFor(2000);   // the cloud's late answers land before the next start
        }
        return false;
    }

    /** Runs the action; true when it tried to end the process (its System.exit is refused). */
    public static boolean exitTried(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && t.getMessage().startsWith("exit")) return true;
            }
            throw e;
        }
        return false;
    }

    /** MainActivity ends the process on exit: refuse the plug-in's System.exit, allow all else. */
    static void keepJvmOnExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides have empty bodies, so every permission is granted. A
            // plain SecurityManager would instead check each one against the installed policy,
            // which leaves checkExit as the only check here that can refuse anything.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            // A plain SecurityManager refuses exit only when the caller lacks the exitVM
            // permission. Here the refusal depends only on the stack: any frame of a
            // com.dralanix.xdsplugin class other than StartExample blocks the exit, and exits from
            // any other caller go through.
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    String cls = e.getClassName();
                    if (cls.startsWith("com.dralanix.xdsplugin.") && !cls.startsWith(StartExample.class.getName())) throw new SecurityException("exit " + status + " refused");
                }
            }
        });
    }

    private static String text(MainActivity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void printMainScreen() throws IOException {
        startCloud();
        ActivityController<MainActivity> c = launch();
        agreePrivacy();
        MainActivity a = c.get();
        until(() -> !"--".equals(text(a, R.id.tv_battery)) && a.findViewById(R.id.lay_last_ride_record).getVisibility() == View.VISIBLE);
        String[][] rows = {
                {"title", text(a, R.id.main_title_tv_title)},
                {"battery", text(a, R.id.tv_battery)},
                {"state", text(a, R.id.tv_current_state)},
                {"odometer", text(a, R.id.tv_count_mileage) + " " + text(a, R.id.tv_count_mileage_unit)},
                {"range", text(a, R.id.tv_continuable_mileage) + " " + text(a, R.id.tv_continuable_mileage_unit)},
                {"gear", text(a, R.id.tv_ride_gear_mode) + " (" + text(a, R.id.tv_ridingModeShow) + ")"},
                {"BLE", text(a, R.id.tv_main_ble_stat)},
                {"4G", text(a, R.id.tv_4g_state_desc)},
                {"top tip", a.findViewById(R.id.lay_top_tip_area).getVisibility() == View.VISIBLE ? text(a, R.id.tv_cnt_desc_red) : "(none)"},
                {"last ride", text(a, R.id.tv_ride_record_mileage) + ", " + text(a, R.id.tv_ride_record_take_time)
                        + ", " + text(a, R.id.tv_ride_record_calories) + ", " + text(a, R.id.tv_ride_record_time_stamp)},
        };
        System.out.println("---- main screen ----");
        for (String[] r : rows) System.out.printf("%-10s %s%n", r[0], r[1]);
        close(c);
    }
}
