package com.torvizo.wkremote.client.install;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.torvizo.wkremote.client.R;

/**
 * Asks the session code the TV shows for the install; OK hands it to the listener, Cancel reports
 * an error. Not cancelable, so one of the two is always told.
 */
final class SessionDialog extends Dialog implements View.OnClickListener {
    /**
     * Set after construction; while it is null, either button only dismisses the dialog.
     */
    SessionListener listener;
    private EditText sessionEdit;

    SessionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_session);
        setCancelable(false);
        sessionEdit = (EditText) findViewById(R.id.et_session);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes before the listener runs, whichever button was pressed.
        dismiss();
        if (listener != null) {
            if (v.getId() == R.id.btn_ok) {
                // The code is passed as typed, even when empty or padded with spaces.
                listener.onSessionReady(sessionEdit.getText().toString());
            } else {
                listener.onError();
            }
        }
    }

    interface SessionListener {
        void onSessionReady(String session);

        void onError();
    }
}
