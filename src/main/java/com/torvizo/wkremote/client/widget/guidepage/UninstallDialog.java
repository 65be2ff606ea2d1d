/*
 * Shows the uninstall question with the title passed to newInstance, a clean-data checkbox and
 * OK/Cancel buttons. Both buttons close the dialog, but only OK calls the listener, and only when
 * one is set.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

/**
 * Asks to uninstall an app from the TV. Confirming hands the listener whether the app's data is to
 * be cleared too, as "true" or "false" (the helper's isclean value).
 */
public final class UninstallDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by the caller after creating the dialog and kept outside the arguments, so a dialog
     * re-created by the framework has it null; OK then only dismisses.
     */
    public GuideInputListener inputListener;
    CheckBox cleanBox;

    /**
     * The title goes into the arguments Bundle, which the framework keeps across re-creation;
     * onCreateView reads it back from there.
     */
    public static UninstallDialog newInstance(String title) {
        UninstallDialog dialog = new UninstallDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_uninstall, container, false);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(getArguments().getString("title"));
        cleanBox = (CheckBox) dialogView.findViewById(R.id.uninstall_clean_data);
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return dialogView;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btn_ok && inputListener != null) {
            inputListener.onConfirmInput(String.valueOf(cleanBox.isChecked()));
        }
        // Allowing state loss lets a tap that comes after the host has saved its state still close
        // the dialog without throwing.
        dismissAllowingStateLoss();
    }

    public interface GuideInputListener {
        void onConfirmInput(String input);
    }
}
