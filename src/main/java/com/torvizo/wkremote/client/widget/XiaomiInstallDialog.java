/*
 * Asks the user for an install link in a borderless dialog that shows a prompt, a text field, a
 * progress bar and three buttons. It reports the result through InstallDialogListener. newInstance
 * stores the prompt text in a static field, and onCreateView reads it. Cancel and can't-find-link
 * dismiss and then notify the listener. OK submits non-empty text, swaps the field for the
 * progress bar and leaves the dialog open, so closing it after a submit is left to the listener's
 * owner.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

public final class XiaomiInstallDialog extends DialogFragment implements View.OnClickListener {

    public InstallDialogListener listener;

    private ProgressBar progressBar;
    private EditText inputEdit;
    private TextView promptText;
    /**
     * Static, so a later newInstance call changes the prompt shown by any view created after it.
     */
    private static String prompt;

    public static XiaomiInstallDialog newInstance(String prompt) {
        XiaomiInstallDialog.prompt = prompt;
        return new XiaomiInstallDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_xiaomi_install, container, false);
        if (dialogView != null) {
            Button cannot = (Button) dialogView.findViewById(R.id.btn_cannot_find_link);
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_xiaomi_progressbar);
            inputEdit = (EditText) dialogView.findViewById(R.id.edittext);
            promptText = (TextView) dialogView.findViewById(R.id.dialog_xiaomi_prompt);
            promptText.setText(prompt);
            cannot.setOnClickListener(this);
            cancel.setOnClickListener(this);
            ok.setOnClickListener(this);
        }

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
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Dismisses before notifying the listener. The OK branch never dismisses.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_ok:
                // With no listener set, OK does nothing at all, not even the empty-input check.
                if (listener != null) {
                    // inputEdit is null only when no view was inflated. Empty text shows a short
                    // toast and leaves the dialog unchanged.
                    if (inputEdit == null || TextUtils.isEmpty(inputEdit.getText().toString())) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.xiaomi_input_empty),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onSubmit(inputEdit.getText().toString());
                        // After a submit the progress bar replaces the input field, and no code
                        // here restores them.
                        progressBar.setVisibility(View.VISIBLE);
                        inputEdit.setVisibility(View.GONE);
                    }

                }
                break;
            case R.id.btn_cannot_find_link:
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onLinkNotFound();
                }
                break;
        }

    }


    public interface InstallDialogListener {
        void onSubmit(String installUrl);
        void onCancel();
        void onLinkNotFound();
    }
}
