/*
 * After a version check from the drawer menu, starts the push-screen activity when no update is
 * needed. If the fragment has no activity, getActivity returns null and nothing is launched.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Intent;

import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.pushscreen.PustScreenMainActivity;

/**
 * 跳转投屏手机版本检查后回调
 */
final class PushScreenLaunchCallback implements VersionChecker.VersionCheckCallback {
    final DrawerMenuFragment.ButtonAdapter owner;

    PushScreenLaunchCallback(DrawerMenuFragment.ButtonAdapter buttonAdapter) {
        owner = buttonAdapter;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate && owner.fragment.getActivity() != null) {
            Intent intent = new Intent(owner.fragment.getActivity(), PustScreenMainActivity.class);
            owner.fragment.startActivity(intent);
        }
    }
}
