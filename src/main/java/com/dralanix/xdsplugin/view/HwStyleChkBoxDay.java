/*
 * A checkbox drawn only through its background image, on or off to match the checked field.
 * Construction starts it unchecked. A click sets it checked and then forwards the click, and
 * nothing here unchecks it on click.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dralanix.xdsplugin.R;

public class HwStyleChkBoxDay extends View {
    private boolean checked = false;

    public HwStyleChkBoxDay(Context context) {
        super(context);
        init();
    }

    public HwStyleChkBoxDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HwStyleChkBoxDay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HwStyleChkBoxDay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The wrapper is installed even when l is null, so the view stays clickable and still
        // checks itself.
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
     * Every call replaces the background, so the image always follows the checked value; clearing
     * it needs setChecked(false).
     */
    public void setChecked(boolean check) {
        checked = check;
        setBackgroundResource(checked ? R.mipmap.hw_check_on_day : R.mipmap.hw_check_off_day);
    }
}
