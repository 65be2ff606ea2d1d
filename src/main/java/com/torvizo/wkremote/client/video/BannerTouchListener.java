/*
 * Feeds every touch on a banner into a gesture detector whose listener is given this object. It
 * stores the touched view first, so the listener can read which view the gesture came from.
 */
package com.torvizo.wkremote.client.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class BannerTouchListener implements View.OnTouchListener {
    View currentView;
    GestureDetector detector;
    final VideoChannelFragment.SectionAdapter owner;

    BannerTouchListener(VideoChannelFragment.SectionAdapter owner) {
        this.owner = owner;
        this.detector = new GestureDetector(this.owner.outer.getActivity(), new BannerGestureListener(this));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.currentView = v;
        this.detector.onTouchEvent(event);
        // Returning true consumes every event, so the view's own click handling never receives
        // them.
        return true;
    }
}
