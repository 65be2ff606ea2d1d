/*
 * Acts on the outcome of the server APK install for MiAutoInstallActivity. On success it asks the
 * box to open the helper package, shows a toast and finishes with result 101. On failure it shows
 * a non-cancelable dialog offering manual installation, and that dialog's buttons go to the
 * activity's OpenAdbHelpListener. Nothing happens while the activity is paused.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.torvizo.wkremote.client.Adb.ServerInstallTask;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.net.request.OpenTask;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class InstallResultCallback implements ServerInstallTask.InstallResultListener {
    final MiAutoInstallActivity activity;

    InstallResultCallback(MiAutoInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInstallResult(boolean succeed, String message) {
        if (!activity.paused) {
            if (succeed) {
                OpenTask task = new OpenTask();
                UdpClient.getInstance();
                // The helper's fixed port: a box found by its port has no device port yet.
                task.send(String.format("http://%s:11604?action=open&pkg=%s", activity.ip, "com.torvizo.wkhelper"));
                android.widget.Toast.makeText(activity, activity.getString(R.string.install_success), android.widget.Toast.LENGTH_LONG).show();
                activity.setResult(101);
                activity.finish();
            } else {
                // The title and message switch to the _yun strings once yunInstall is set, which
                // OpenAdbHelpListener does when the help page is opened.
                ConfirmDialog dialog = ConfirmDialog.newInstance(activity.getString(activity.yunInstall ? R.string.auto_install_failed_yun : R.string.auto_install_failed),
                        activity.getString(activity.yunInstall ? R.string.suggest_auto_installation_yun : R.string.suggest_auto_installation),
                        activity.getString(R.string.install_manual), activity.getString(R.string.cancle));
                // Not cancelable, so the user must choose manual install or cancel; dialogListener
                // handles either choice.
                dialog.setCancelable(false);
                dialog.listener = activity.dialogListener;
                dialog.show(activity.getSupportFragmentManager(), "fail");

            }
        }
    }
}
