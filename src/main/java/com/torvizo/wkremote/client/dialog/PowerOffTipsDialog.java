/*
 * Shows a confirm dialog with power-off tips. OK sends a power-off URL with delay 0 to the current
 * TV and then calls the optional listener. Both buttons close the dialog.
 */
package com.torvizo.wkremote.client.dialog;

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
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.data.request.ResultToast;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Power-off tips for helpers that power the TV off themselves: OK asks the helper to power off
 * (poweroff&delay=0), then tells the listener.
 */
public final class PowerOffTipsDialog extends DialogFragment implements View.OnClickListener {

    public ConfirmDialogListener confirmListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.txt_notice);
        ((TextView) dialogView.findViewById(R.id.tv_info)).setText(R.string.txt_power_off_tips);
        TextView ok = (TextView) dialogView.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
        ok.setText(R.string.txt_power_off_yes);
        cancel.setText(R.string.txt_cancel_poweroff);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        // A window feature must be requested before content is added; the fragment's view is
        // attached after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Passing 0 for both resources means no toast is shown whether or not the helper
            // answers.
            new ResultToast(0, 0).execute(RemoteUrlBuilder.buildPowerOffUrl(UdpClient.getCurrentDevice(), 0));
            // The listener is optional and may be unset.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
        // State loss is allowed so a click after the activity saved its state still closes the
        // dialog.
        dismissAllowingStateLoss();
    }

    public interface ConfirmDialogListener {
        void onConfirm();
    }
}
