/*
 * Handles the buttons of the outdated-version dialog raised by VersionChecker. OK sends an install
 * request for the update to the current device through InstallTask and shows the checker's toast
 * text. Both buttons dismiss the dialog and then call reset, which clears the checker's Context
 * and FragmentManager.
 */
package com.torvizo.wkremote.client.api;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class UpdateDialogListener implements ConfirmDialog.ConfirmListener {
    final VersionChecker outer;
    final ConfirmDialog dialog;

    UpdateDialogListener(VersionChecker outer, ConfirmDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public final void onOk() {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo device = client.getCurrentDevice();
        // The install needs both values: the URL targets the device, and the app name comes from
        // the Context. If either is missing, no install is sent, but the dialog is still closed.
        if (device != null && outer.context != null) {
            String installUrl = RemoteUrlBuilder.buildInstallUrl(
                    device, "http://update.example/appstore/app.php?p=update",
                    "", outer.context.getString(R.string
                            .app_name), "0");
            new InstallTask().start(new String[]{installUrl});
            if (outer.context != null) {
                Toast.makeText(outer.context, outer.toastText, Toast.LENGTH_LONG).show();
            }
        }

        if (dialog != null) {
            // dismissAllowingStateLoss avoids the exception plain dismiss throws once the host has
            // saved its state.
            dialog.dismissAllowingStateLoss();
        }
        outer.reset();
    }

    @Override
    public final void onCancel() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        outer.reset();
    }
}
