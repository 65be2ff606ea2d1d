/*
 * Sends the uninstall request once the user confirms the dialog opened by AppActionListener. It
 * then logs an analytics event and marks the app list as changed in AppUpdateSettings.
 */
package com.torvizo.wkremote.client.AppManager;

import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.core.request.UninstallRequest;
import com.torvizo.wkremote.client.widget.guidepage.UninstallDialog;

final class UninstallConfirmListener implements UninstallDialog.GuideInputListener {
    final AppActionListener actionListener;
    final String packageName;

    UninstallConfirmListener(AppActionListener actionListener, String str) {
        this.actionListener = actionListener;
        this.packageName = str;
    }

    @Override
    public final void onConfirmInput(String str) {
        // The request carries the package name first and the text returned by the dialog second.
        new UninstallRequest().send(new String[]{this.packageName, str});
        com.umeng.analytics.MobclickAgent.onEvent(actionListener.fragment.getActivity(), "uninstall_app_by_actionbar", this.packageName);
        AppUpdateSettings.getInstance().appListChanged = true;
    }
}
