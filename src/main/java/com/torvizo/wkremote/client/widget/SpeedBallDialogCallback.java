/*
 * Answers the first-use cleaning dialog shown by SpeedballWidget. OK cleans with
 * performClean(true); cancel cleans with performClean(false) and also sets CLEAN_WITH_WUKONG,
 * which sends later taps down the version-check route instead of this dialog. Both buttons clear
 * IS_SPEEDBALL_FIRST_TIME_TO_USE and log an analytics event.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.PreferenceHelper;

final class SpeedBallDialogCallback implements ConfirmDialog.ConfirmListener {
    final SpeedballWidget owner;

    SpeedBallDialogCallback(SpeedballWidget speedballWidget) {
        owner = speedballWidget;
    }

    @Override
    public final void onOk() {
        this.owner.performClean(true);
        PreferenceHelper.setPreferenceBoolean(this.owner.context, "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        com.umeng.analytics.MobclickAgent.onEvent(this.owner.context, "QIHU_CLEAN_DIALOG_OK_CLICK");
    }

    @Override
    public final void onCancel() {
        this.owner.performClean(false);
        PreferenceHelper.setPreferenceBoolean(this.owner.context, "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        PreferenceHelper.setPreferenceBoolean(this.owner.context, "CLEAN_WITH_WUKONG", true);
        com.umeng.analytics.MobclickAgent.onEvent(this.owner.context, "QIHU_CLEAN_DIALOG_CANCEL_CLICK");
    }
}
