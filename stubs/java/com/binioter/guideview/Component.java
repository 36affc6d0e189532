// Stand-in for the guide-overlay library (binioter guideview); not the real library.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/** A view shown by a Guide, placed next to the target view. */
public interface Component {
    /** getAnchor: which side of the target the view sits on. */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;
    /** getFitPosition: alignment along that side (start, centre or end of the target). */
    int FIT_CENTER = 16;
    int FIT_START = 32;
    int FIT_END = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** Offsets in dp, added after placing. */
    int getXOffset();

    int getYOffset();
}
