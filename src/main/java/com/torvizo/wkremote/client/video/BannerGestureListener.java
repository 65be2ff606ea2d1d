/*
 * Turns gestures on the banner area into clicks and page turns. It reads the touched view from the
 * owning touch listener, and the banner list from that listener's owner's outer object.
 */
package com.torvizo.wkremote.client.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torvizo.wkremote.client.widget.WkImageFlipper;

/**
 * A tap on a banner clicks it; a fling turns to the next or previous banner.
 */
final class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BannerTouchListener owner;

    BannerGestureListener(BannerTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true on down lets the detector go on to report taps and flings for this
        // gesture.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (owner.currentView != null) {
            owner.currentView.performClick();
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With one banner or none there is nothing to turn, so the fling is consumed and nothing
        // else happens.
        if (owner.currentView instanceof WkImageFlipper && owner.owner.outer.banners != null
                && owner.owner.outer.banners.size() > 1) {
            WkImageFlipper flipper = (WkImageFlipper) owner.currentView;
            // The 5 second timer restarts from the swipe.
            flipper.stopFlipping();
            // A leftward fling (negative x velocity) shows the next banner; any other fling shows
            // the previous one.
            if (velocityX < 0) {
                flipper.showNext();
            } else {
                flipper.showPrevious();
            }
            flipper.startFlipping();
        }
        return true;
    }
}
