/*
 * A FrameLayout that lets the user drag the content to the right and finishes the activity when
 * the drag is released past half the width. A rightward move beyond the touch slop with little
 * vertical travel is intercepted, and onTouchEvent then scrolls contentView by the finger's
 * movement. On release a Scroller animates the content either fully off to the right or back to 0.
 * computeScroll applies each step and finishes the activity at the end when the first case was
 * chosen. contentView and activity must be set before touches arrive.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SwipeBackLayout extends FrameLayout {

    Activity activity;
    private View contentView;
    private int lastX, contentWidth;
    private int touchSlop;
    private int downX;
    private int downY;
    private Scroller scroller;
    private boolean dragging;
    private boolean finishPending;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    void setContentView(View view) {
        // Stores the parent rather than the view itself, so the whole container holding it is what
        // scrolls.
        contentView = (View) view.getParent();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getRawX();
                downX = lastX;
                downY = (int) ev.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:

                int totalDeltaX = (int) ev.getRawX() - downX;
                int totalDeltaY = (int) ev.getRawY() - downY;

                // Intercepts only a rightward drag: more than touchSlop in x while y stays within
                // touchSlop. With slop 16, a move of 20 right and 5 down is taken, and 20 left is
                // not.
                if (totalDeltaX > touchSlop && Math.abs(totalDeltaY) < touchSlop) {
                    return true;
                }
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Dragging right makes scrollX negative. With width 1000, a scrollX of -500 or
                // less counts as past half and starts the exit.
                if (contentView.getScrollX() <= -contentWidth / 2) {
                    finishPending = true;
                    // Scrolls the rest of the way to -contentWidth: from -600, dx is 400 and the
                    // scroll ends at -1000 after 400 ms, one millisecond per pixel.
                    int dx = contentWidth + contentView.getScrollX();
                    scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
                    postInvalidate();
                } else {
                    // Otherwise scrolls back to 0, also at one millisecond per pixel.
                    int dx = contentView.getScrollX();
                    scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
                    postInvalidate();
                    finishPending = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getRawX();
                // deltaX is the previous x minus the current x, so moving right gives a negative
                // value and scrollBy shifts the content right.
                int deltaX = lastX - x;
                lastX = x;

                int totalDeltaX = x - downX;
                int totalDeltaY = (int) ev.getRawY() - downY;
                if (totalDeltaX > touchSlop && Math.abs(totalDeltaY) < touchSlop) {
                    dragging = true;
                }
                // The content follows only while the finger is right of its down point.
                if (totalDeltaX >= 0 && dragging) {
                    contentView.scrollBy(deltaX, 0);
                }

                break;

        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The full swipe distance and the basis of the half-way threshold.
            contentWidth = getWidth();
        }
    }

    @Override
    public void computeScroll() {

        if (scroller.computeScrollOffset()) {
            int scrollX = scroller.getCurrX();
            int scrollY = scroller.getCurrY();
            // postInvalidate keeps computeScroll running until the Scroller finishes.
            contentView.scrollTo(scrollX, scrollY);
            postInvalidate();

            if (scroller.isFinished()) {
                if (finishPending) {
                    activity.finish();
                }
            }
        }
    }

}
