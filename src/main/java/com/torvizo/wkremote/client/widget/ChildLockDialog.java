/*
 * Shows a borderless child-lock dialog with four choice buttons and a cancel button, and turns the
 * pressed button into an integer code for ChildLockListener. onCreateView wires every button to
 * this fragment, and onClick maps the button id to a code, reports it unless it is -1, and then
 * dismisses. The listener field is package-private, so only code in this package can assign it,
 * and it must be set before a click for the choice to be reported.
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
import android.widget.Button;

import com.torvizo.wkremote.client.R;

public final class ChildLockDialog extends DialogFragment implements View.OnClickListener {


    /**
     * May stay null: a click still dismisses the dialog, but nothing is reported.
     */
    ChildLockListener listener;

    public static ChildLockDialog newInstance() {
        return new ChildLockDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_child_lock, container, false);
        if (dialogView != null) {

            Button newButton = (Button) dialogView.findViewById(R.id.btn_childlock_new);
            Button quarter = (Button) dialogView.findViewById(R.id.btn_childlock_quarter);
            Button halfhour = (Button) dialogView.findViewById(R.id.btn_childlock_halfhour);
            Button hour = (Button) dialogView.findViewById(R.id.btn_childlock_hour);
            Button cancel = (Button) dialogView.findViewById(R.id.btn_childlock_cancel);


            newButton.setOnClickListener(this);
            quarter.setOnClickListener(this);
            halfhour.setOnClickListener(this);
            hour.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }
        return dialogView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        // The no-title feature is requested here, before the fragment gives the dialog its
        // content. The clear background lets the inflated layout's own shape show instead of the
        // default frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public final void onClick(View v) {
        // -1 means cancel: nothing is reported to the listener
        int time = -1;
        // Codes are: btn_childlock_new gives 0, quarter gives -2, halfhour gives 1 and hour gives
        // 2. An id not listed keeps -1, so it is treated like cancel.
        switch (v.getId()) {
            case R.id.btn_childlock_new:
                time = 0;
                break;
            case R.id.btn_childlock_quarter:
                time = -2;
                break;
            case R.id.btn_childlock_halfhour:
                time = 1;
                break;
            case R.id.btn_childlock_hour:
                time = 2;
                break;
            case R.id.btn_childlock_cancel:
                time = -1;
                break;
        }
        if (-1 != time && listener != null) {
            listener.onTimeSelected(time);
        }
        // Dismissing with state loss allowed means a click that arrives after the activity has
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    public interface ChildLockListener {
        void onTimeSelected(int time);
    }
}
