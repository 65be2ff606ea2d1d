package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.core.request.UninstallRequest;
import com.torvizo.wkremote.client.widget.guidepage.UninstallDialog.GuideInputListener;

/**
 * Receives the uninstall dialog's choice whether to clear the app's data too.
 */
final class UninstallGuideCallback implements GuideInputListener {

    final AppUninstallActivity.AppAdapter owner;
    final AppItem appInfo;

    UninstallGuideCallback(AppUninstallActivity.AppAdapter owner, AppItem appInfo) {
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public void onConfirmInput(String reason) {
        // Arguments are passed in a fixed order: package name first, then the clean-data choice.
        new UninstallRequest().send(new String[] {
                appInfo.packageName, reason
        });
        // The app list is flagged as changed right after the uninstall request is sent.
        AppUpdateSettings.getInstance().appListChanged = true;
    }

}
