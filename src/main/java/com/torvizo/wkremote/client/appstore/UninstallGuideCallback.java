package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.remote.AppDataManager;
import com.torvizo.wkremote.client.core.request.UninstallRequest;
import com.torvizo.wkremote.client.widget.guidepage.UninstallDialog.GuideInputListener;

/**
 * Receives the reason the user typed in the uninstall guide dialog.
 */
final class UninstallGuideCallback implements GuideInputListener {

    final AppUninstallActivity.AppAdapter owner;
    final AppItem appInfo;

    UninstallGuideCallback(AppUninstallActivity.AppAdapter owner, AppItem appInfo) {
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public void onSubmit(String reason) {
        // Arguments are passed in a fixed order: package name first, then the reason.
        new UninstallRequest().send(new String[] {
                appInfo.packageName, reason
        });
        // The app list is flagged as changed right after the uninstall request is sent.
        AppDataManager.getInstance().appListChanged = true;
    }

}
