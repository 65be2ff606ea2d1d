/*
 * Dismisses the tutorial dialog the moment a finger first touches the attached view, leaving the
 * touch to the view.
 */
package com.torvizo.wkremote.client.tutorial;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
    final TutorialDialog dialog;

    TouchDismissListener(TutorialDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            dialog.dismissAllowingStateLoss();
        }

        // Returning false leaves the event unconsumed, so the view still handles the touch
        // normally.
        return false;
    }
}
