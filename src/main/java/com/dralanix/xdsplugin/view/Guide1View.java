/*
 * Supplies one step of a guideview overlay: getView inflates lay_guide_1 and falls back to an
 * empty View if inflation throws, while the other methods give fixed placement, ANCHOR_BOTTOM with
 * FIT_END, X offset 0 and Y offset 10.
 */
package com.dralanix.xdsplugin.view;

import android.view.LayoutInflater;
import android.view.View;

import com.binioter.guideview.Component;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

public class Guide1View implements Component {
    private static final String TAG = Guide1View.class.getSimpleName() + "_DEBUG";
    public int widthPix = 0;
    public int heightPix = 0;

    @Override
    public View getView(LayoutInflater inflater) {
        try {
            View view = View.inflate(inflater.getContext(), R.layout.lay_guide_1, null);
            // Read right after inflation, before any measure or layout, so both fields hold 0
            // here.
            widthPix = view.getWidth();
            heightPix = view.getHeight();
            return view;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return new View(inflater.getContext());
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
