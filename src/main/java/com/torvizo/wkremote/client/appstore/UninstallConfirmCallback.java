package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * Receives a version check result for an app chosen for uninstall. When no update is needed and
 * the activity is resumed, it shows a confirm dialog about preloaded apps. The dialog passes the
 * user's answer to a ReinstallListener built for that same app.
 */
final class UninstallConfirmCallback implements VersionChecker.VersionCheckCallback {

    final AppUninstallActivity.AppAdapter owner;
    final AppItem appInfo;

    UninstallConfirmCallback(AppUninstallActivity.AppAdapter owner, AppItem appInfo) {
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public void onResult(boolean needUpdate) {
        // The resumed check keeps the dialog fragment from being shown while the activity is out
        // of the foreground, where committing it can throw IllegalStateException.
        if (!needUpdate && owner.activity.resumed) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                    owner.activity.getString(R.string.uninstall_preloaded_dialog_title),
                    owner.activity.getString(
                            R.string.uninstall_preloaded_dialog_context),
                    owner.activity.getString(R.string.uninstall_preloaded_dialog_yes),
                    owner.activity.getString(R.string.uninstall_preloaded_dialog_no));
            // ReinstallListener is an inner class of the activity, so it has to be created through
            // the activity instance.
            dialog.listener = owner.activity.new ReinstallListener(appInfo);
            dialog.show(owner.activity.getSupportFragmentManager(),
                    "app_uninstall_safety");
        }
    }
}
