/*
 * Reserves a thin strip under each RecyclerView item and paints a line there, inset 20dp from the
 * list's padded left and right edges. getItemOffsets makes the space and onDraw fills it below
 * each attached child but the last.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.ViewUtil;

/**
 * Simple Divider Decoration (RecyclerView.ItemDecoration)
 */
public class SimpleDivDecoration extends RecyclerView.ItemDecoration {
    private final Paint dividerPaint = new Paint();
    private final int dividerHeight;
    private final int dividerPadding;

    public SimpleDivDecoration(Context context) {
        dividerPaint.setColor(context.getColor(R.color.line_gray));
        dividerHeight = (int) ViewUtil.dpToPx(0.5f, context);
        dividerPadding = (int) ViewUtil.dpToPx(20f, context);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Set for every item, the last one included, so the gap exists even where no line is
        // drawn.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c,
                       @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int leftPos = parent.getPaddingLeft() + dividerPadding;
        int rightPos = parent.getWidth() - parent.getPaddingRight() - dividerPadding;
        // The skipped child is the last attached view, which while scrolling need not be the
        // adapter's last item; with zero or one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {// last child no need divider
            View child = parent.getChildAt(i);
            c.drawRect(leftPos, child.getBottom(), rightPos, child.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
