/*
 * Handles the pin, unpin and uninstall buttons on a launcher grid item, acting only on installed
 * apps. Pin and unpin reload the fragment's priority list, change it, redraw the grid and save the
 * list under "prioritylist". Uninstall opens a confirmation dialog whose listener sends the
 * request.
 */
package com.torvizo.wkremote.client.AppManager;

import android.support.annotation.NonNull;

import com.torvizo.wkremote.client.AppManager.dynamicgrid.DynamicGridView;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.LauncherItem;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.guidepage.UninstallDialog;

final class AppActionListener implements DynamicGridView.TopButtonCallback {
    final AppLauncherFragment fragment;

    AppActionListener(AppLauncherFragment fragment) {
        this.fragment = fragment;
    }

    // Action codes: 1 pins the app to the top, 4 unpins it, 2 asks to uninstall it.
    @Override
    public final void onTopButtonClick(int i2, @NonNull LauncherItem launcherItem) {
        // Non-app items, apps flagged as not installed, and any code other than 1, 4 or 2 are
        // ignored.
        if (launcherItem instanceof AppLauncherFragment.AppItem) {
            AppLauncherFragment.AppItem appItem = (AppLauncherFragment.AppItem) launcherItem;
            if (!appItem.notInstalled) {
                String str = appItem.packageName;
                String str2 = appItem.title;
                if (i2 == 1) {
                    // Reloading before each change makes the edit start from the saved list. Unpin
                    // runs the same sequence without the analytics event, saving only after the
                    // grid is redrawn.
                    fragment.loadPriorityList();
                    fragment.priorityList.add(str);
                    com.umeng.analytics.MobclickAgent.onEvent(fragment.getActivity(), "app_set_top_by_actionbar", str);
                    fragment.refreshGrid();
                    AppLauncherFragment.savePriorityList(fragment, fragment.priorityList, "prioritylist");
                } else if (i2 == 4) {
                    fragment.loadPriorityList();
                    fragment.priorityList.remove(str);
                    fragment.refreshGrid();
                    AppLauncherFragment.savePriorityList(fragment, fragment.priorityList, "prioritylist");
                } else if (i2 == 2) {
                    // The dialog text is the resource string followed by the app title in double
                    // quotes. The package name goes to the listener so the confirmation knows
                    // which app to remove.
                    UninstallDialog newInstance = UninstallDialog.newInstance(fragment.getString(R.string.txt_clean_unisntall_app_data) + "\"" + str2 + "\"");
                    newInstance.inputListener = new UninstallConfirmListener(this, str);
                    newInstance.show(fragment.getActivity().getSupportFragmentManager(), "uninstall_dialog");
                    // When the "intenttohome" preference is set, the host activity switches to its
                    // remote tab while the dialog shows. The cast requires that activity to be a
                    // MainActivity2.
                    if (PreferenceHelper.getPreferenceBoolean(fragment.getActivity(), "intenttohome", false)) {
                        ((MainActivity2) fragment.getActivity()).selectRemoteTab();
                    }
                    AppLauncherFragment.showShortProgress(fragment);
                }
            }
        }
    }
}
