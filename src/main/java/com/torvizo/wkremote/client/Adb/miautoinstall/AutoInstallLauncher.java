/*
 * Asks the user to confirm an automatic install and, on OK, opens MiAutoInstallActivity for the
 * given box. The dialog is built with its four strings in the constructor and wired to a
 * LaunchActivityListener. That listener reads ip, protocolDevice and dialog from this object when
 * a button is pressed.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

public final class AutoInstallLauncher {
    Activity activity;
    String ip;
    DeviceType protocolDevice;
    /**
     * Created in a field initializer, before the constructor body runs. This works because the
     * listener reads this object's fields only on click.
     */
    private ConfirmDialog.ConfirmListener listener = new LaunchActivityListener(this);
    ConfirmDialog dialog;

    public AutoInstallLauncher(Activity activity, String ip, DeviceType protocolDevice) {
        this.activity = activity;
        this.ip = ip;
        this.protocolDevice = protocolDevice;
        // Resources are read here, so activity must be non-null at construction.
        dialog = ConfirmDialog.newInstance(this.activity.getResources().getString(R.string.mi_autoinstall_title), this.activity.getResources().getString(R.string.mi_autoinstall_msg),
                this.activity.getResources().getString(R.string.install_auto), this.activity.getResources().getString(R.string.cancle));
        dialog.listener = listener;
    }

    public final void show(FragmentManager fm, String tag) {
        // The dialog is shown only while an activity is set.
        if (activity != null)
            dialog.show(fm, tag);
    }
}
