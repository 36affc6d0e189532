/*
 * Converts between dp and pixels using the display density; dpToPx adds 0.5 after scaling and
 * pxToDp subtracts it before dividing, so each undoes the other.
 */
package com.dralanix.xdsplugin.util;

import android.content.Context;

public class ViewUtil {

    public static float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public static float pxToDp(float px, Context context){
        return (px - 0.5f) / context.getResources().getDisplayMetrics().density;
    }
}
