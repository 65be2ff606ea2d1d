/*
 * Builds a two-button yes/cancel dialog. Its title, message, button labels and a flag bitmask
 * travel in the fragment's argument bundle. A factory fills the bundle, onCreateView reads it back
 * and applies the flag bits to the views, and onClick forwards the pressed button to
 * ConfirmListener before dismissing. onStart makes the dialog non-cancelable, so only its two
 * buttons close it.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public final class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    public ConfirmListener listener;
    TextView okButton;
    TextView cancelButton;
    TextView titleView;
    TextView messageView;

    /**
     * Sets flag ALL (0), so no bit is set and the OK button keeps its compound drawables.
     */
    public static ConfirmDialog newInstance(String title, String message, String yesText, String cancelText) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("yes_btn_text", yesText);
        bundle.putString("cancel_btn_text", cancelText);
        bundle.putInt("flag", ConfirmDialog.ALL);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    /**
     * Uses the same keys as newInstance but sets flag NO_ICON, which later strips the compound
     * drawables from the OK button.
     */
    public static ConfirmDialog newInstanceWithoutIcon(String title, String message, String yesText, String cancelText) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("yes_btn_text", yesText);
        bundle.putString("cancel_btn_text", cancelText);
        confirmDialog.setArguments(bundle);
        bundle.putInt("flag", ConfirmDialog.NO_ICON);
        return confirmDialog;
    }

    /**
     * These bit flags are combined with | and tested with &. ALL is zero and means no bit is set.
     */
    public static final int NO_TITLE = 0x2;
    public static final int NO_ICON = 0x8;
    public static final int ALL = 0x0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_confirm, container, false);
        okButton = (TextView) dialogView.findViewById(R.id.btn_ok);
        cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        messageView = (TextView) dialogView.findViewById(R.id.tv_info);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            String yesText = bundle.getString("yes_btn_text");
            String cancelText = bundle.getString("cancel_btn_text");
            // Defaults to 0 when the key is absent, which behaves the same as ALL.
            int flag = bundle.getInt("flag", 0);
            if ((flag & NO_TITLE) == 0) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Example: for flag 0x8, 0x8 & NO_ICON is 8, so the OK button loses its left, top,
            // right and bottom drawables.
            if ((flag & NO_ICON) > 0) {
                okButton.setCompoundDrawables(null, null, null, null);
            }
            messageView.setText(message);
            titleView.setText(title);
            okButton.setText(yesText);
            cancelButton.setText(cancelText);
        }
        // Listeners are attached even when there are no arguments, so both buttons still respond
        // and dismiss, showing whatever text the layout defines.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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
        // Set in onStart so that back presses and outside touches do not close the dialog. The
        // user has to pick a button, and that button reports to the listener when one is set.
        setCancelable(false);
    }

    @Override
    public final void onClick(View v) {
        // Each case notifies the listener, if any, before dismissing. A null listener still lets
        // either button close the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onOk();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public interface ConfirmListener {
        void onOk();
        void onCancel();
    }
}
