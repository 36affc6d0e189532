/*
 * A radio button whose look comes only from its background drawable, hw_radio_on or hw_radio_off.
 * It starts off when built. Clicking selects it before the caller's listener runs, and nothing
 * here deselects other radios.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;

public class HwStyleRadio extends View {
    private boolean checked = false;

    public HwStyleRadio(Context context) {
        super(context);
        init();
    }

    public HwStyleRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HwStyleRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HwStyleRadio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // A null listener still installs this wrapper, so clicks keep selecting the view.
        super.setOnClickListener(v -> {
            setChecked(true);
            if (null != l) {
                l.onClick(v);
            }
        });
    }

    private void init() {
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The only way to turn it off again; the background is reset on each call.
     */
    public void setChecked(boolean check) {
        checked = check;
        setBackgroundResource(checked ? R.drawable.hw_radio_on : R.drawable.hw_radio_off);
    }
}
