/*
 * After a version check, if no update is needed and the fragment still has an activity, shows the
 * child-lock dialog and closes the drawer. The cast requires that activity to be a MainActivity2.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * 版本检查后回调，通过后执行抽屉菜单的对应操作并关闭抽屉
 */
final class ScreenRefreshCallback implements VersionChecker.VersionCheckCallback {
    final DrawerMenuFragment.ButtonAdapter owner;

    ScreenRefreshCallback(DrawerMenuFragment.ButtonAdapter buttonAdapter) {
        owner = buttonAdapter;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate && owner.fragment.getActivity() != null) {
            owner.fragment.showChildLockDialog();
            ((MainActivity2) owner.fragment.getActivity()).closeDrawer();
        }
    }
}
