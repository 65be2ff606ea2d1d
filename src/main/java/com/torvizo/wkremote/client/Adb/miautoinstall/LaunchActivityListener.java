/*
 * Carries out the choice made in the launcher's confirm dialog. OK starts MiAutoInstallActivity
 * for a result, passing the box ip and the device type id. Both buttons close the dialog.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Intent;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class LaunchActivityListener implements ConfirmDialog.ConfirmListener {
    final AutoInstallLauncher launcher;

    LaunchActivityListener(AutoInstallLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onOk() {
        Intent intent = new Intent(launcher.activity, MiAutoInstallActivity.class);
        intent.putExtra("ip", launcher.ip);
        // The keys "ip" and "protocolDevice" must match what MiAutoInstallActivity.onCreate reads;
        // the type is passed as its typeId.
        intent.putExtra("protocolDevice", launcher.protocolDevice.typeId);
        // The calling activity gets the install outcome back under request code 5959.
        launcher.activity.startActivityForResult(intent, 5959);
        launcher.dialog.dismissAllowingStateLoss();
    }

    @Override
    public final void onCancel() {
        launcher.dialog.dismissAllowingStateLoss();
    }
}
