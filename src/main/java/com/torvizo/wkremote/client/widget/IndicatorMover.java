/*
 * Moves TabGroup's indicator from its remembered left edge to the left edge of the view with id
 * checkedId. It does nothing if that view or the indicator is missing, and it saves the new edge
 * so the next move starts there.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Moves the indicator under the checked tab once the group has been laid out.
 */
final class IndicatorMover implements Runnable {
    final TabGroup tabGroup;
    final int checkedId;

    IndicatorMover(TabGroup tabGroup, int checkedId) {
        this.tabGroup = tabGroup;
        this.checkedId = checkedId;
    }

    @Override
    public final void run() {
        View child = tabGroup.findViewById(checkedId);
        if (child != null && tabGroup.indicator != null) {
            // The animation reads the old indicatorLeft here, so the field is updated only after
            // this line. Zero duration with setFillAfter makes an instant jump that stays drawn at
            // the new offset.
            TranslateAnimation animation = new TranslateAnimation(tabGroup.indicatorLeft, child.getLeft(), 0, 0);
            tabGroup.indicatorLeft = child.getLeft();
            animation.setFillAfter(true);
            animation.setDuration(0);
            tabGroup.indicator.startAnimation(animation);
        }
    }
}
