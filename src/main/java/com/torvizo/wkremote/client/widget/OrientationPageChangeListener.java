/*
 * Tracks a ViewPager's drag direction in OrientationViewPager fields and reports page changes to
 * its ChangeViewCallback. While dragging, onPageScrolled compares the new pixel offset with
 * pendingPosition to set scrollState. onPageScrollStateChanged sets dragging from the state, and
 * on settling it calls onStartChange and resets scrollState to 0. onPageSelected passes the new
 * position to the callback.
 */
package com.torvizo.wkremote.client.widget;

import android.support.v4.view.ViewPager;

final class OrientationPageChangeListener implements ViewPager.OnPageChangeListener {
    final OrientationViewPager pager;

    OrientationPageChangeListener(OrientationViewPager orientationViewPager) {
        this.pager = orientationViewPager;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // ViewPager reports state 1 while the user drags and state 2 while the pager settles.
        if (state == 1) {
            pager.dragging = true;
        } else {
            pager.dragging = false;
        }
        if (state == 2) {
            if (this.pager.changeViewCallback != null) {
                OrientationViewPager.ChangeViewCallback callback = this.pager.changeViewCallback;
                int scrollState = this.pager.scrollState;
                callback.onStartChange();
            }
            this.pager.scrollState = 0;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pager.dragging) {
            // Example: an offset falling from 300 to 250 px gives scrollState 1, a rising offset
            // gives 2, and an unchanged one gives 0. The offset is stored on every call, even when
            // not dragging, so the next comparison starts from the latest value.
            if (this.pager.pendingPosition > positionOffsetPixels) {
                this.pager.scrollState = 1;
            } else if (this.pager.pendingPosition < positionOffsetPixels) {
                this.pager.scrollState = 2;
            } else if (this.pager.pendingPosition == positionOffsetPixels) {
                this.pager.scrollState = 0;
            }
        }
        this.pager.pendingPosition = positionOffsetPixels;
    }

    @Override
    public final void onPageSelected(int i) {
        if (this.pager.changeViewCallback != null) {
            OrientationViewPager.ChangeViewCallback callback = this.pager.changeViewCallback;
            callback.onChangePosition(i);
        }
    }
}
