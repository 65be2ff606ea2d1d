/*
 * Touch listener shared by the four IP octet fields; it empties the touched field when the finger
 * lifts.
 */
package com.torvizo.wkremote.client.device;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class ClearOnTouchListener implements View.OnTouchListener {
    final InputIpDialog dialog;

    ClearOnTouchListener(InputIpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            ((EditText) view).setText("");
        }
        // Returning false leaves the event unconsumed, so the field still handles the touch
        // normally.
        return false;
    }
}
