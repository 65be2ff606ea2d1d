/*
 * ImageView that shows its image as a vertical fill. Every non-null drawable is wrapped in a
 * ClipDrawable anchored at the bottom, and setProgress reveals part of it from the bottom up
 * through the drawable's level.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

public class VerticalProgressImageView extends ImageView {

    public VerticalProgressImageView(Context context) {
        super(context);
    }

    public VerticalProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A drawable that is already a ClipDrawable passes through, so it is never wrapped twice.
        if (drawable == null || drawable instanceof ClipDrawable) {
            super.setImageDrawable(drawable);
        } else {
            super.setImageDrawable(new ClipDrawable(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL));
        }
    }

    public void setProgress(int progress) {
        Drawable drawable = getDrawable();
        // ClipDrawable levels run from 0 to 10000, so 5000 shows the bottom half; any other
        // drawable is left as is.
        if (drawable instanceof ClipDrawable) {
            ((ClipDrawable)drawable).setLevel(progress);
        }
    }
}
