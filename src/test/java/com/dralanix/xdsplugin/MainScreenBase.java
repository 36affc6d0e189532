/*
 * Gives the main screen's test classes one way to launch MainActivity, read its views and drive
 * it. Each test gets a new cloud from freshCloud. open launches the screen and agrees the privacy
 * statement, and closeScreen shuts whatever controller is left. The view helpers read the activity
 * held in a, so they work only after open has run.
 */
package com.dralanix.xdsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.xdsplugin.cloud.XdsCloudServer;
import com.dralanix.xdsplugin.start.StartExample;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Start, view reading and tapping shared by the main screen's tests (a fresh cloud each test). */
abstract class MainScreenBase {

    XdsCloudServer cloud;
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void freshCloud() throws IOException {
        cloud = StartExample.startCloud();
    }

    @After
    public void closeScreen() {
        if (controller != null) StartExample.close(controller);
    }

    /** Starts as the host does and agrees to the plug-in privacy statement. */
    MainActivity open(Object... extras) throws IOException {
        // A second open in one test first closes the earlier screen, so only one controller is
        // live and closeScreen has just one to shut.
        if (controller != null) StartExample.close(controller);
        controller = StartExample.launch(extras);
        StartExample.agreePrivacy();
        return a = controller.get();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String str(int id) {
        return a.getString(id);
    }

    int image(int id) {
        // Gives the resource id the ImageView's drawable was loaded from, so tests can compare it
        // with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void tap(int id) {
        a.findViewById(id).performClick();
        StartExample.until(() -> true);
    }

    static void until(BooleanSupplier condition) {
        StartExample.until(condition);
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown. The text is read from tv_content in the toast's own
        // view, so the toast must carry that view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    String started() {
        // Takes the next started intent off Robolectric's queue, so a second call sees the one
        // after it, or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    void waitBleConnected() {
        until(() -> text(R.id.tv_main_ble_stat).equals(str(R.string.ble_connected)));
    }
}
