/*
 * A RelativeLayout that changes its background colour with a 400 ms circular reveal starting from
 * a chosen child view, and on every draw paints a curved band along its bottom edge in a separate
 * fill colour. The start view comes from setRippleStartView or from a resource id in the layout
 * attributes. Layout and size changes recompute the circle centre and the radius that reaches the
 * farthest corner. startRipple sets the target colour and start time, and onDraw grows or shrinks
 * the circle until the time is up, then sets the background to the target colour.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvizo.wkremote.client.R;

public class RippleStateRelativeLayout extends RelativeLayout {

    private Path clipPath = new Path();
    private Paint fillPaint = new Paint();
    private Paint ripplePaint;
    private int targetColor;
    private int centerX;
    private int centerY;

    private float maxRadius;
    private int rippleOffset;
    private boolean animating;
    private long animStartTime;
    /**
     * Holds EXPAND or SHRINK from RippleLayoutMode; any value other than EXPAND draws a shrinking
     * circle.
     */
    private int mode = RippleLayoutMode.EXPAND;
    private int startViewId;
    private View startView;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child positions are known only after layout, so the centre is recomputed here.
        updateCenter();
    }

    public void setRippleStartView(View view) {
        // Views that are not direct children are ignored, because their left and top would not be
        // in this layout's coordinates.
        if (view.getParent() == this) {
            startView = view;
            updateCenter();
        }
    }

    public RippleStateRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleStateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleStateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int fakeTransparentColor = 0xFFFFFF;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleStateRelativeLayout, 0, 0);
        try {
            fakeTransparentColor = typedArray.getColor(0, fakeTransparentColor);
            // 0 means no start view id was given.
            startViewId = typedArray.getResourceId(1, 0);
        } finally {
            typedArray.recycle();
        }

        setFakeTransparentColor(fakeTransparentColor);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        int startPointX = 0;
        int endPointX = w;
        // Both ends of the band sit one sixth of the height above the bottom. For h 600 they are
        // at y 500, and the control point at the bottom centre (y 600) bows the curve down to y
        // 550 in the middle. Closing through y h+1 fills everything below the curve.
        float startPointY = h - h * 0.16666667F;
        float endPointY = h - h * 0.16666667F;
        int controlPointX = w / 2;
        int controlPointY = h - h * 0; // 高度系数
        clipPath.moveTo(0, h + 1);
        clipPath.lineTo(startPointX, startPointY);
        clipPath.quadTo(controlPointX, controlPointY, endPointX, endPointY);
        clipPath.lineTo(endPointX, h + 1);
        clipPath.close();

        // The radius depends on the size, so it is refreshed here as well.
        updateMaxRadius();
    }

    public final static class RippleLayoutMode {
        protected RippleLayoutMode() {
        }

        public final static int EXPAND = 1;
        public final static int SHRINK = 2;
    }

    public final void startRipple(int targetColor, int mode) {
        this.mode = mode;
        // A call with the current colour does not restart the animation, though mode is still
        // updated.
        if (targetColor != this.targetColor) {
            this.targetColor = targetColor;
            ripplePaint.setColor(targetColor);
            this.animStartTime = System.currentTimeMillis();
            this.animating = true;
            invalidate();
        }
    }

    public void setFakeTransparentColor(int color) {
        fillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            long timeSinceStart = System.currentTimeMillis() - animStartTime;
            // After 400 ms the background takes the target colour and the circle is drawn once
            // more at its end size; until then each frame requests the next.
            if (timeSinceStart > 400) {
                setBackgroundColor(targetColor);
                animating = false;
                timeSinceStart = 400;
            }
            if (mode == RippleLayoutMode.EXPAND) {
                // The radius scales linearly with time: at 200 ms, EXPAND draws half of maxRadius
                // and SHRINK draws the other half. The centre is shifted down by rippleOffset.
                canvas.drawCircle(centerX, centerY + rippleOffset, maxRadius * timeSinceStart / 400, ripplePaint);
            } else {
                canvas.drawCircle(centerX, centerY + rippleOffset, maxRadius - maxRadius * timeSinceStart / 400, ripplePaint);
            }
            postInvalidate();
        }
        // Drawn last so the band covers both the ripple and the background along the bottom.
        canvas.drawPath(clipPath, fillPaint);
    }

    private void updateMaxRadius() {
        int w = getWidth();
        int h = getHeight();

        // Distance to the farthest corner: for a 400x800 view with centre (100, 700), dx 300 and
        // dy 700 give about 761.6.
        int dx = Math.max(centerX, w - centerX);
        int dy = Math.max(centerY, h - centerY);
        maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void updateCenter() {

        // The id lookup is tried only until a view is found; after that the stored view is reused.
        if (startView == null && startViewId != 0) {
            startView = findViewById(startViewId);
        }

        if (startView != null) {
            final int w = startView.getWidth();
            final int h = startView.getHeight();
            final int l = startView.getLeft();
            final int t = startView.getTop();

            centerX = l + w / 2;
            centerY = t + h / 2;

            // Shifts the circle down by a quarter of the start view's height less twice its top
            // padding: a height of 100 with padding 10 gives 20.
            rippleOffset = (h - startView.getPaddingTop() * 2) / 4;

            updateMaxRadius();
        }

    }
}
