/*
 * ViewPager whose swipe interception and left/right arrow paging depend on a swipeLocked flag, and
 * whose touch handling absorbs exceptions from the base pager.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerCompat extends ViewPager {

    private boolean swipeLocked = false;

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeLocked) {
            return super.onInterceptTouchEvent(ev);
        }
        // While locked the pager never intercepts, so child views keep the touch stream.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception from the base pager is caught, and the event is reported as not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Up and down directions are always refused; left and right work only while unlocked.
        if (!swipeLocked && (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
            return super.arrowScroll(direction);
        } else {
            return false;
        }
    }

}
