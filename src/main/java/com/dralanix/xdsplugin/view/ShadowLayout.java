/*
 * Frame layout that paints a soft rounded-rectangle shadow as its own background bitmap and pads
 * its children so they sit inside it. Attributes read at construction give corner radius, shadow
 * radius, x/y offset and shadow colour, and initView turns radius plus offset into padding. Once
 * the view has a non-zero size, or after invalidateShadow, setBackgroundCompat renders a bitmap
 * through createShadowBitmap and sets it as background. The mForceInvalidateShadow flag is shared
 * by onSizeChanged and onLayout so a requested rebuild runs once.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dralanix.xdsplugin.R;

public class ShadowLayout extends FrameLayout {
    public static final String TAG = ShadowLayout.class.getSimpleName() + "_DEBUG";

    private static final int DEFAULT_SHADE_COLOR = Color.parseColor("#66757575");

    private float mDx;
    private float mDy;
    private float mShadowRadius;
    private float mCornerRadius;
    private int mShadowColor;
    private boolean mInvalidateShadowOnSizeChanged = true;
    private boolean mForceInvalidateShadow = false;

    @Override
    protected int getSuggestedMinimumWidth() {
        // Returning 0 keeps the background bitmap, rendered at the previous size, from acting as a
        // minimum size when the view is measured again.
        return 0;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    public ShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bitmap.createBitmap rejects zero width or height, so nothing is rendered until the view
        // has a real size; with the default true for mInvalidateShadowOnSizeChanged, every size
        // change re-renders.
        if (w > 0 && h > 0) {
            boolean invalidate = getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow;
            if (invalidate) {
                mForceInvalidateShadow = false;
                setBackgroundCompat(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Handles a rebuild asked for by invalidateShadow when the size did not change, so
        // onSizeChanged was not called; whichever of the two runs first clears the flag.
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        // False keeps the existing bitmap across size changes unless there is no background yet or
        // invalidateShadow is called.
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        // requestLayout leads to onLayout, where the flag is consumed.
        requestLayout();
        invalidate();
    }

    private void initView(Context context, AttributeSet attributeSet) {
        initAttributes(context, attributeSet);
        // Padding covers blur radius plus offset, truncated to int. Example: shadowRadius 10, dx
        // 4, dy -6 give 14 horizontally and 16 vertically.
        int xPadding = (int) (mShadowRadius + Math.abs(mDx));
        int yPadding = (int) (mShadowRadius + Math.abs(mDy));
        setPadding(xPadding, yPadding, xPadding, yPadding);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.ShadowLayout);
        if (attr == null) {
            return;
        }

        try {
            mCornerRadius = attr.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, 0);
            // Absent attributes fall back to no rounding, a radius of 10 pixels and no offset.
            mShadowRadius = attr.getDimension(R.styleable.ShadowLayout_sl_shadowRadius, 10);
            mDx = attr.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
            mDy = attr.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
            mShadowColor = attr.getColor(R.styleable.ShadowLayout_sl_shadowColor, DEFAULT_SHADE_COLOR);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            attr.recycle();
        }
    }

    private void setBackgroundCompat(int w, int h) {
        // The bitmap matches the view size, e.g. 400x300 for a 400x300 view.
        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setBackground(drawable);
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
                                      float dx, float dy, int shadowColor, int fillColor) {

        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Inset by the shadow radius so the blur fits inside the bitmap.
        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius);

        // Both signs shrink both sides by |dy|, and below by |dx|, so the shape stays centred and
        // the shifted shadow still fits: the shadow's left edge is (r+|dx|)+dx-r, never below 0.
        // Example: 400x300, r 10, dx 4, dy -6 gives (14,16)-(386,284).
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }

        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // Do not draw the shadow layer in edit mode.
        if (!isInEditMode()) {
            // The shadow is drawn offset by dx, dy and blurred by shadowRadius around the shape.
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }
}
