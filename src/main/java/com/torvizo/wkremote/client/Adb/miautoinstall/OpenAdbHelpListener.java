/*
 * Handles the buttons of the install-failure dialog. OK opens the ADB help page in WuKongWebView
 * for a result and marks the install as yunInstall; cancel closes the activity. The help page's
 * result returns to MiAutoInstallActivity.onActivityResult.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Intent;

import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class OpenAdbHelpListener implements ConfirmDialog.ConfirmListener {
    final MiAutoInstallActivity activity;

    OpenAdbHelpListener(MiAutoInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        // OK is ignored while the activity is paused.
        if (!activity.paused) {
            Intent intent = new Intent(activity, WuKongWebView.class);
            intent.putExtra("website", "http://static1.tvhelper.example/installhelp/helppage/openadb.html");
            activity.startActivityForResult(intent, 5959);
            // Makes any later failure dialog use the _yun texts.
            activity.yunInstall = true;
        }
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }
}
