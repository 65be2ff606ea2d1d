/*
 * Sends every touch on the attached view to the HorizontalListView's gesture detector, and returns
 * the detector's result as whether the touch was consumed.
 */
package com.torvizo.wkremote.client.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 将触控事件交给水平列表的手势检测器处理
 */
final class HorizontalListTouchListener implements View.OnTouchListener {
    final HorizontalListView listView;

    HorizontalListTouchListener(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.listView.gestureDetector.onTouchEvent(motionEvent);
    }
}
