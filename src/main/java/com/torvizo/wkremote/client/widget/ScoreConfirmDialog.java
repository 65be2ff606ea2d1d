/*
 * Shows a non-cancelable rating prompt with three buttons. Their labels, plus a title and message,
 * are passed through the argument bundle. onCreateView fills the views from the bundle and wires
 * the buttons, and onClick forwards each button to one ScoreListener method before dismissing. A
 * static showing flag is set in show and cleared in onDismiss, and it blocks a second prompt from
 * appearing while one is up, across all instances.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public final class ScoreConfirmDialog extends DialogFragment implements View.OnClickListener {

    public ScoreListener listener;

    /**
     * The bundle keys here must match the ones read in onCreateView. textExit labels the
     * remind-next-time button, textRefuse the no-more-remind button, and textFiveStart the third
     * button.
     */
    public static ScoreConfirmDialog newInstance(String title, String message, String textExit, String textRefuse, String textFiveStart) {
        final ScoreConfirmDialog confirmDialog = new ScoreConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("textexit", textExit);
        bundle.putString("textrefuse", textRefuse);
        bundle.putString("textfivestart", textFiveStart);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_score_confirm, container, false);
        Button remindNextTimeButton = (Button) dialogView.findViewById(R.id.tv_remind_next_time);
        Button noMoreRemindButton = (Button) dialogView.findViewById(R.id.tv_no_more_remind);
        Button fiveStartButton = (Button) dialogView.findViewById(R.id.tv_five_start);

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.tv_info);

        Bundle bundle = getArguments();
        // Without arguments the views keep their layout text, but the buttons are still wired
        // below.
        if (bundle != null) {
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            String textExit = bundle.getString("textexit");
            String textRefuse = bundle.getString("textrefuse");
            String textFiveStart = bundle.getString("textfivestart");

            titleTextView.setText(title);
            messageTextView.setText(message);
            remindNextTimeButton.setText(textExit);
            noMoreRemindButton.setText(textRefuse);
            fiveStartButton.setText(textFiveStart);
        }

        remindNextTimeButton.setOnClickListener(this);
        noMoreRemindButton.setOnClickListener(this);
        fiveStartButton.setOnClickListener(this);

        return dialogView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Non-cancelable, so the prompt can end only through one of the three buttons.
        setCancelable(false);
    }

    @Override
    public final void onClick(View v) {
        // Each case calls its listener method, if a listener is set, and then dismisses. A click
        // from any other view is ignored.
        switch (v.getId()) {
            case R.id.tv_remind_next_time:
                if (listener != null) {
                    listener.onRemindNextTime();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.tv_no_more_remind:
                if (listener != null) {
                    listener.onNoMoreRemind();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.tv_five_start:
                if (listener != null) {
                    listener.onFiveStart();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public interface ScoreListener {
        void onRemindNextTime();
        void onNoMoreRemind();
        void onFiveStart();
    }

    /**
     * Static, so it is shared by every instance: while one prompt is showing, a call to show on
     * any instance is ignored.
     */
    public static boolean showing = false;
    @Override
    public final void show(FragmentManager manager, String tag) {
        // Example: two calls to show in a row add only the first dialog. The second call is
        // dropped, not queued.
        if (!showing) {
            super.show(manager, tag);
            showing = true;
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Clearing the flag here, on every dismissal, lets the next show call go through again.
        showing = false;
        super.onDismiss(dialog);
    }
}
