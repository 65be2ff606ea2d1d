/*
 * After a version check, when no update is needed and the fragment has an activity, opens
 * ScreenshotActivity. It then passes the badge view and the screenshot_redpoint key to
 * PreferenceUtils.hideAndMarkShown, so the badge is handled only when the screen is actually
 * launched.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Intent;
import android.widget.ImageView;

import com.torvizo.wkremote.client.ScreenshotActivity;
import com.torvizo.wkremote.client.Util.PreferenceUtils;
import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * 跳转截图版本检查后回调
 */
final class ScreenshotLaunchCallback implements VersionChecker.VersionCheckCallback {
    final DrawerMenuFragment.ButtonAdapter owner;
    final ImageView redPointView;

    ScreenshotLaunchCallback(DrawerMenuFragment.ButtonAdapter buttonAdapter, ImageView view) {
        owner = buttonAdapter;
        redPointView = view;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        if (!needUpdate && owner.fragment.getActivity() != null) {
            Intent intent = new Intent(owner.fragment.getActivity(), ScreenshotActivity.class);
            owner.fragment.startActivity(intent);
            PreferenceUtils.hideAndMarkShown(owner.fragment.preferences, "screenshot_redpoint",redPointView);
        }
    }
}
