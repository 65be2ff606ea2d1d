/*
 * Handler bound to the thread that creates the dialog. It closes its TutorialDialog when message
 * 288, the delayed auto-dismiss the dialog schedules, arrives; other messages are ignored.
 */
package com.torvizo.wkremote.client.tutorial;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
    final TutorialDialog dialog;

    DismissHandler(TutorialDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
            case 288:
                dialog.dismissAllowingStateLoss();
            default:
                return;
        }
    }
}
