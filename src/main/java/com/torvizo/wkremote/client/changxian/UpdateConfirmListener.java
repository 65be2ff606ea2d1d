package com.torvizo.wkremote.client.changxian;

import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ReportApi;
import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * VersionChecker callback. When the app itself needs no update and no report is pending, it
 * validates the entered number and reports it, and BackupRequestHandler handles the reply.
 */
final class UpdateConfirmListener implements VersionChecker.VersionCheckCallback {

    final ChangeCxActivity activity;

    UpdateConfirmListener(ChangeCxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean needUpdate) {
        // A result that arrives while the screen is not resumed is dropped.
        if (activity.resumed) {
            // When needUpdate is true nothing happens here.
            if (!needUpdate) {
                if (!activity.isRequesting) {
                    String qq = activity.qqInput.getText().toString();
                    // Empty and malformed input get separate toasts: "1234" fails qqPattern, while
                    // "123456" is sent.
                    if (TextUtils.isEmpty(qq)) {
                        Toast.makeText(activity, R.string.R_string_change_cx_empty_qq, Toast.LENGTH_SHORT).show();
                    } else if (!activity.qqPattern.matcher(qq).matches()) {
                        Toast.makeText(activity, activity.getString(R.string.R_string_change_cx_error_qq), Toast.LENGTH_SHORT).show();
                    } else {
                        ReportApi.getInstance(activity);
                        ReportApi.reportUserInfo(qq, new BackupRequestHandler(activity));
                        // Set right after the request is queued, so another result cannot send a
                        // second report before the reply.
                        activity.isRequesting = true;
                        MobclickAgent.onEvent(activity, "cx_update_backups_qq", qq);
                    }
                }
            }
        }
    }
}
