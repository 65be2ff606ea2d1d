/*
 * An ImageView that keeps its measured width and, unless its height is fixed exactly, resets its
 * height so the view has the drawable's intrinsic aspect ratio. FIT_XY then stretches the image to
 * fill that box.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PinToWidthImageView extends ImageView {

    public PinToWidthImageView(Context context) {
        this(context, null);
    }

    public PinToWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinToWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        setAdjustViewBounds(false);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measureModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        final int dwidth = d.getIntrinsicWidth();
        final int dheight = d.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, so clamping to 1 keeps the ratio from
        // dividing by zero or using negative sizes.
        final int vwidth = dwidth <= 0 ? 1 : dwidth;
        final int vheight = dheight <= 0 ? 1 : dheight;

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        final float dimensionRatio = (vwidth) / (float) (vheight);
        final float desiredRatio = (measuredWidth) / (float) (measuredHeight);

        // Example: a 200x100 drawable gives ratio 2.0, and a view measured at 300x300 gets height
        // 300 / 2.0 = 150. With an EXACTLY height spec the parent's height wins and nothing
        // changes.
        if (measureModeHeight != View.MeasureSpec.EXACTLY) {
            // Skips the reset when the ratios already agree within float noise.
            if (Math.abs(desiredRatio - dimensionRatio) > 0.0000001) {
                setMeasuredDimension(measuredWidth, (int) (measuredWidth / dimensionRatio));
            }
        }
    }
}
