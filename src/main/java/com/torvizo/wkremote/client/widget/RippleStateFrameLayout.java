/*
 * A FrameLayout that draws expanding, fading stroked rings behind its children while running is
 * true. Colour, ring count, duration, strength and stroke width come from the RippleView
 * styleable, while ringDelay, running and startTime are public and set from outside. onMeasure
 * fixes the ring centre and size limit. onDraw derives each ring's phase from the time since
 * startTime and keeps invalidating while the rings run.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.R;

public class RippleStateFrameLayout extends FrameLayout {

    private int centerX;
    private int centerY;
    private int maxRadius;
    public int ringCount = 8;
    public int ringDelay;
    private Paint paint;
    private int ringAlpha = 50;
    public int duration = 10000;

    public boolean running;

    public long startTime;


    public RippleStateFrameLayout(Context context) {
        this(context, null);
    }

    public RippleStateFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RippleStateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float ringWidth = 4f;
        int color = 0;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        try {
            color = typedArray.getColor(0, color);
            ringCount = typedArray.getInt(3, ringCount);
            duration = typedArray.getInt(4, duration);
            float strength = typedArray.getFloat(1, 1.0f);
            // Strength scales the full 255 alpha: 0.5 gives 127.
            ringAlpha = (int) (255 * strength);
            ringWidth = typedArray.getDimension(2, 4.0f);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAlpha(ringAlpha);
        paint.setStrokeWidth(ringWidth);

        // Layouts skip onDraw by default; this turns it back on so the rings get painted.
        setWillNotDraw(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rings grow to twice the larger side plus 160 pixels.
        maxRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());
        centerX = getMeasuredWidth() / 2;
        ViewParent parentView = getParent();
        if (parentView instanceof LinearLayout) {
            LinearLayout parentLayout = (LinearLayout) parentView;
            View firstChild = parentLayout.getChildAt(0);
            // When the first child of a LinearLayout parent is a RippleStateRelativeLayout, the
            // centre is placed half that child's height above this view's top. Otherwise centerY
            // keeps its previous value, initially 0.
            if (firstChild instanceof RippleStateRelativeLayout) {
                centerY = 0 - firstChild.getHeight() / 2;
            }
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            boolean isRunning = true;
            float radius = System.currentTimeMillis() - this.startTime;
            // A startTime in the future gives a negative elapsed time; the rings are then drawn
            // once at the full-duration phase and no further frame is requested.
            if (radius < 0) {
                isRunning = false;
                radius = this.duration;
            }

            for (int i = 0; i < ringCount; i++) {
                // Each ring lags the previous one by ringDelay ms and repeats every duration.
                // Example: duration 10000, ringDelay 1000 and elapsed 3500 give ring 2 the phase
                // (3500 - 2000) % 10000 / 10000 = 0.15. Rings whose lag has not been reached get a
                // phase of zero or less and are skipped.
                float value = ((radius - (ringDelay * i)) % this.duration / (float) duration);
                if (value > 0) {
                    // Alpha fades linearly toward 0 as the phase nears 1, while the radius grows
                    // from 160 to 160 plus twice maxRadius.
                    int alpha = (int) (ringAlpha * (1 - value));
                    paint.setAlpha(alpha);

                    float r = maxRadius * 2 * value + 160;

                    canvas.drawCircle(centerX, centerY, r, paint);
                }
            }

            if (isRunning) {
                this.postInvalidate();
            }
        }
    }

}
