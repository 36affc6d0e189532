/*
 * A switch shown by swapping its background between hw_switch_on and hw_switch_off. It starts off
 * when built. A click always turns it on before calling the supplied listener, so turning it off
 * is left to setChecked(false).
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;

public class HwStyleSwitch extends View {
    private boolean checked = false;

    public HwStyleSwitch(Context context) {
        super(context);
        init();
    }

    public HwStyleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HwStyleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HwStyleSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Installed even when l is null, so a click still switches it on.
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
     * Keeps the flag and the image in step on every call.
     */
    public void setChecked(boolean check) {
        checked = check;
        setBackgroundResource(checked ? R.mipmap.hw_switch_on : R.mipmap.hw_switch_off);
    }
}
