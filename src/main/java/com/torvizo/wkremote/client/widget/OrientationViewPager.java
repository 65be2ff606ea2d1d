/*
 * A ViewPager that installs a page-change listener built with this instance and holds
 * package-level drag, scroll-state and pending-position fields next to an optional
 * ChangeViewCallback.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class OrientationViewPager extends ViewPager {


    boolean dragging = false;
    int scrollState;
    /**
     * -1 is the value held while no position is pending.
     */
    int pendingPosition = -1;
    ChangeViewCallback changeViewCallback = null;
    public OnPageChangeListener onPageChangeListener = new OrientationPageChangeListener(OrientationViewPager.this);

    /**
     * Unlike the attribute constructor, this one does not register onPageChangeListener.
     */
    public OrientationViewPager(Context context) {
        super(context, null);
    }

    public OrientationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(onPageChangeListener);
    }

    public void setChangeViewCallback(ChangeViewCallback changeViewCallback) {
        this.changeViewCallback = changeViewCallback;
    }

    public interface ChangeViewCallback {
        public void onChangePosition(int position);

        public void onStartChange();
    }

}
