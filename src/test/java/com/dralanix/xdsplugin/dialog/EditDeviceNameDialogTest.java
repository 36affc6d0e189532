/*
 * Checks the name validation of EditDeviceNameDialog. Each refused input must show its own hint
 * string after a confirm click and leave the dialog open. Typing too much text must be cut back,
 * and a valid name must reach the listener unchanged and close the dialog. The cases count length
 * in units where a CJK character counts two and an ASCII character one, with 40 units the most
 * accepted.
 */
package com.dralanix.xdsplugin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
public class EditDeviceNameDialogTest {

    @Test
    public void confirmPassesOnlyAValidName() {
        Context ctx = RuntimeEnvironment.getApplication();
        EditDeviceNameDialog dialog = new EditDeviceNameDialog(ctx);
        List<String> confirmed = new ArrayList<>();
        dialog.setListener(new EditDeviceNameDialog.EditDeviceNameListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(String deviceName) {
                confirmed.add(deviceName);
            }
        });
        dialog.show();
        EditText name = dialog.findViewById(R.id.et_device_name);
        TextView hint = dialog.findViewById(R.id.tv_hint);
        TextView ok = dialog.findViewById(R.id.tv_confirm);

        String cjk20 = "中".repeat(20);
        // Order matters in what the dialog must report: "   " also starts with a space, yet it
        // must get the all-space message, and "" must get the empty message rather than a length
        // or space one.
        Object[][] refused = {
                {"", R.string.hint_dev_name_empty},
                {"   ", R.string.hint_dev_name_is_all_space},
                {" bike", R.string.hint_dev_name_start_or_end_with_space},
                {"bike ", R.string.hint_dev_name_start_or_end_with_space},
                {"bike#1", R.string.hint_devi_name_contain_special_char},
                {cjk20 + "a", R.string.hint_char_len_over_limit},      // 20 CJK count 40, +1 = 41
                {"a".repeat(41), R.string.hint_char_len_over_limit},
        };
        for (Object[] c : refused) {
            name.setText((String) c[0]);
            // The hint is read after the click, so it must show the message for the latest refused
            // text, not an earlier one.
            ok.performClick();
            assertEquals((String) c[0], ctx.getString((Integer) c[1]), hint.getText().toString());
            assertTrue(dialog.isShowing());
        }
        assertTrue(confirmed.isEmpty());

        // Typing past 42 units cuts the text back to 42 (21 CJK characters).
        name.setText("中".repeat(23));
        // 23 CJK characters would be 46 units; cutting to 42 keeps 21 characters, and the hint
        // still reports over-limit because 42 is above the accepted 40.
        assertEquals(21, name.getText().length());
        assertEquals(ctx.getString(R.string.hint_char_len_over_limit), hint.getText().toString());

        // 40 units with inner space and underscore is accepted and passed on as typed.
        String valid = "中".repeat(17) + "my bk_";
        // 17 × 2 + 6 = 40 units, exactly the limit, which passes while the 41-unit cases above are
        // refused.
        name.setText(valid);
        // A valid name shows the general warning hint instead of an empty hint.
        assertEquals(ctx.getString(R.string.hint_edit_dev_name_warning), hint.getText().toString());
        ok.performClick();
        assertEquals(List.of(valid), confirmed);
        assertFalse(dialog.isShowing());
    }
}
