/*
 * A FrameLayout that draws concentric stroked rings that grow from the edge of its first child to
 * the edge of its smaller side, fading as they grow. The public mode field picks the drawing. Mode
 * 0 emits rings one by one from a fixed pool, reuses each after it reaches full size, and keeps
 * redrawing. Mode 1 draws a fixed set of rings spaced by ringDelay. Any other value, including the
 * default 2, draws no rings. Colour, ring count, duration, strength and stroke width come from the
 * RippleView styleable.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends FrameLayout {

    public int mode = 2;
    private int width;
    private int height;
    public int ringCount = 3;
    /**
     * In mode 0, the milliseconds between ring starts; in mode 1, the phase step between rings.
     * Defaults to 0.
     */
    public float ringDelay;


    private Paint paint;
    private int ringAlpha = 90;
    /**
     * Lifetime in milliseconds of one ring in mode 0.
     */
    public float duration = 900;

    private int minRadius;
    private int radiusRange;
    /**
     * EMPTY while the pool still has rings to emit. FULL once all are active, after which no new
     * ring starts until every ring has ended.
     */
    private int state = RippleViewMode.EMPTY;


    private List<Ripple> ripples;

    public final static class RippleViewMode {
        protected RippleViewMode() {
        }

        public final static int EMPTY = 1;
        public final static int FULL = 2;
    }

    public final class Ripple {
        public long startTime = 0;
        public boolean active;

        public Ripple() {
            startTime = 0;
            active = false;
        }

    }

    /**
     * Sentinel with startTime 0, used as the starting point when searching for the latest active
     * ring.
     */
    private final Ripple tempRipple = new Ripple();

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = 0;
        float ringWidth = 1.0f;
        float strength;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        try {
            color = typedArray.getColor(0, color);
            ringCount = typedArray.getInt(3, ringCount);
            this.duration = typedArray.getFloat(4, duration);
            strength = typedArray.getFloat(1, 1.0f);
            ringAlpha = (int) (255 * strength);
            ringWidth = typedArray.getDimension(2, 1.0f);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAlpha(ringAlpha);
        paint.setStrokeWidth(ringWidth);

        // The pool is sized from ringCount after the attribute is read; changing the public
        // ringCount later does not resize it.
        initRipples();


        setWillNotDraw(false);
    }


    private void initRipples() {
        ripples = new ArrayList<Ripple>();
        for (int i = 0; i < ringCount; i++) {
            Ripple ripple = new Ripple();
            ripples.add(ripple);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        View view = getChildAt(0);
        // Example: a 400x300 view with a 100x80 child gives maxRadius 150, minRadius 50 and
        // radiusRange 100.
        int maxRadius = (Math.min(this.width, this.height)) / 2;
        if (view != null) {
            minRadius = Math.max(view.getMeasuredHeight(), view.getMeasuredWidth()) / 2;
        } else {
            minRadius = 0;
        }
        radiusRange = maxRadius - minRadius;
    }

    /**
     * Counts active rings; the emission logic uses this count to choose between starting the first
     * ring, adding another, or changing state.
     */
    private int getRippleListSize() {
        int ret = 0;
        for (Ripple ripple : ripples) {
            if (ripple.active)
                ret += 1;
        }
        return ret;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case 0:
                long time = System.currentTimeMillis();
                if (this.state == RippleViewMode.EMPTY) {
                    // 以 ringDelay 为间隔发出水波
                    if (this.getRippleListSize() == 0) {
                        // With nothing active, the first pool slot starts at once.
                        Ripple ripple = ripples.get(0);
                        ripple.startTime = time;
                        ripple.active = true;

                    } else {
                        // 找到最近发出的 Ripple
                        Ripple oldestRippple = tempRipple;
                        for (Ripple ripple : ripples) {
                            if (ripple.active && oldestRippple.startTime < ripple.startTime) {
                                oldestRippple = ripple;
                            }
                        }
                        long dt = time - oldestRippple.startTime;
                        // 1、间隔时间超过 ringDelay
                        // 2、oldestRippple 已赋值
                        if (oldestRippple.startTime != 0 && dt > ringDelay) {
                            // 寻找空闲的 ripple
                            for (Ripple ripple : ripples) {
                                // Only one idle slot starts per frame, so rings begin at least
                                // ringDelay apart and no faster than frames are drawn.
                                if (!ripple.active) {
                                    // 修改当前使用的ripple
                                    ripple.startTime = time;
                                    ripple.active = true;
                                    break;
                                }
                            }
                        }
                    }
                    // 是否填充满？
                    if (this.getRippleListSize() == this.ringCount) {
                        // Changes the state only; emission stops until the count falls back to 0.
                        this.state = RippleViewMode.FULL;
                    }
                }


                for (Ripple ripple : ripples) {
                    if (ripple.active) {
                        // The phase runs from 0 to 1 over duration. With duration 900, a ring
                        // started 450 ms ago has phase 0.5, half of ringAlpha, and a radius of
                        // minRadius plus half of radiusRange.
                        float r = (time - ripple.startTime) / this.duration;
                        if (r > 0) {

                            int alpha = (int) (ringAlpha * (1 - r));
                            paint.setAlpha(alpha);

                            float radius = r * radiusRange + minRadius;
                            // A ring that reaches the outer radius goes back to the pool and is
                            // not drawn in this frame.
                            if (radius >= radiusRange + minRadius) {
                                ripple.active = false;
                            }

                            if (ripple.active) {
                                canvas.drawCircle(width / 2, height / 2, radius, paint);
                            }
                        }
                    }
                }
                // Once every ring has ended, the state returns to EMPTY, so emission restarts with
                // slot 0 on the next frame.
                if (this.getRippleListSize() == 0) {
                    this.state = RippleViewMode.EMPTY;
                }
                // Mode 0 always requests another frame, which drives both ring growth and
                // emission.
                this.postInvalidate();

                break;
            case 1:
                //以 ringDelay 为间隔发出水波
                for (int i = 0; i < ringCount; i++) {
                    // Mode 1 has no time input: ring i sits at phase (duration - ringDelay * i) %
                    // duration / duration. With duration 900 and ringDelay 300, rings 0, 1 and 2
                    // get phases 0, 2/3 and 1/3, and phase 0 is skipped. No frame is requested, so
                    // the picture stays fixed.
                    float r = ((duration - ringDelay * i) % duration / duration);
                    if (r > 0) {

                        int alpha = (int) (ringAlpha * (1 - r));
                        paint.setAlpha(alpha);

                        float radius = r * radiusRange + minRadius;
                        canvas.drawCircle(width / 2, height / 2, radius, paint);
                    }
                }
                break;
        }
    }
}
