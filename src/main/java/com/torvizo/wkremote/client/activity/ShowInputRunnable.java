/*
 * Posted with a delay from TvInputActivity.onResume to show the soft keyboard for the text field.
 */
package com.torvizo.wkremote.client.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowInputRunnable implements Runnable {
    final TvInputActivity activity;

    ShowInputRunnable(TvInputActivity tvInputActivity) {
        this.activity = tvInputActivity;
    }

    @Override
    public final void run() {
        // focus the edit field and show the keyboard
        activity.inputEdit.performClick();
        // performClick runs the field's click listener, the activity's onClick, whose switch has
        // no case for this view.
        InputMethodManager imm = (InputMethodManager) activity.inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for a normal show, neither forced nor implicit.
        imm.showSoftInput(activity.inputEdit, 0);
    }
}
