/*
 * Drives the phone field of EditContactDialog under Robolectric. It checks that the confirm button
 * stays at 0.6 alpha, with a red hint and refusing taps, while the number is invalid. It also
 * checks that a valid number restores full alpha and the normal hint colour, and that a tap then
 * passes the number to the listener and dismisses the dialog. Taps go through real touch events,
 * not performClick, because performClick calls the listener even on a non-clickable view and would
 * hide a button that only looks disabled.
 */
package com.dralanix.xdsplugin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditContactDialogTest {

    /** A finger tap: down and up on the view, then the click the view posts. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The up event comes 50 ms after the down, well inside the long-press timeout, so the view
        // ends the gesture as a tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // On ACTION_UP the view posts its click rather than running it at once, so the main looper
        // must run before the listener sees anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmStaysDimmedAndRefusedUntilThePhoneIsValid() {
        Context ctx = RuntimeEnvironment.getApplication();
        EditContactDialog dialog = new EditContactDialog(ctx);
        List<String> confirmed = new ArrayList<>();
        dialog.setListener(new EditContactDialog.EditEmgContactListener() {
            @Override
            public void cancel() {
            }

            @Override
            public boolean confirm(String name) {
                confirmed.add(name);
                return true;
            }
        });
        dialog.show();
        EditText phone = dialog.findViewById(R.id.et_emg_phone);
        TextView hint = dialog.findViewById(R.id.tv_hint);
        TextView ok = dialog.findViewById(R.id.tv_confirm);
        int red = ctx.getColor(R.color.dn_text_warn_red);

        assertEquals(0.6f, ok.getAlpha(), 0.001f);
        // A tap while the field is still empty must not reach confirm either; the empty list
        // checked after the loop covers it.
        tap(ok);
        // The refused inputs are ten digits, eleven digits starting with 12, twelve digits, and
        // ten digits plus a letter, so the length, the leading digits and non-digit characters are
        // each tested.
        for (String bad : new String[]{"1380013800", "12800138000", "138001380001", "1380013800a"}) {
            phone.setText(bad);
            assertFalse(bad, ok.isClickable());
            assertEquals(bad, 0.6f, ok.getAlpha(), 0.001f);
            assertEquals(bad, red, hint.getCurrentTextColor());
            tap(ok);
        }
        assertTrue(confirmed.isEmpty());
        assertTrue(dialog.isShowing());

        // Eleven digits starting with 13 is the accepted case here: the alpha goes back to 1, and
        // the hint loses its warning colour.
        phone.setText("13800138000");
        assertEquals(1f, ok.getAlpha(), 0.001f);
        assertEquals(ctx.getColor(R.color.dn_hint), hint.getCurrentTextColor());
        tap(ok);
        assertEquals(List.of("13800138000"), confirmed);
        assertFalse(dialog.isShowing());
    }
}
