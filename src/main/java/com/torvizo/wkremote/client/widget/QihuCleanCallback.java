/*
 * Answers the clean prompt shown by DrawerMenuFragment: OK starts a clean with installApk true,
 * and cancel starts one with false and also sets CLEAN_WITH_WUKONG, so later clicks take the plain
 * clean path. Both buttons clear IS_SPEEDBALL_FIRST_TIME_TO_USE so the prompt does not return, and
 * each logs its own analytics event.
 */
package com.torvizo.wkremote.client.widget;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.PreferenceHelper;

final class QihuCleanCallback implements ConfirmDialog.ConfirmListener {
    final DrawerMenuFragment fragment;

    QihuCleanCallback(DrawerMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk() {
        fragment.startFastClean(true);
        // The flag is cleared after the clean starts, and startFastClean's 10-second throttle
        // still applies.
        PreferenceHelper.setPreferenceBoolean(fragment.getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        MobclickAgent.onEvent(fragment.getActivity(), "QIHU_CLEAN_DIALOG_OK_CLICK");
    }

    @Override
    public void onCancel() {
        fragment.startFastClean(false);
        PreferenceHelper.setPreferenceBoolean(fragment.getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        PreferenceHelper.setPreferenceBoolean(fragment.getActivity(), "CLEAN_WITH_WUKONG", true);
        MobclickAgent.onEvent(fragment.getActivity(), "QIHU_CLEAN_DIALOG_CANCEL_CLICK");
    }
}
