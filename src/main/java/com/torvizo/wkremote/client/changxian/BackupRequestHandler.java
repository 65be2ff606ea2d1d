/*
 * Handles the reply to the number report sent from UpdateConfirmListener. Success and failure take
 * the same path, and neither the status code nor the body is read. If the update check stored on
 * ChangeCxActivity found an update, it installs a package that is already downloaded, or it opens
 * UpdateProgressDialog for the channel name kept in preferences. Otherwise it shows an error
 * toast.
 */
package com.torvizo.wkremote.client.changxian;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UpdateAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;

import org.apache.http.Header;

import java.io.File;

final class BackupRequestHandler extends AsyncHttpResponseHandler {

    /**
     * The activity whose updateStatus, updateInfo and isRequesting fields are read and written
     * here.
     */
    final ChangeCxActivity activity;

    BackupRequestHandler(ChangeCxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int i, Header[] headers, byte[] bytes) {
        // Status 0 with non-null info is the only case treated as an available update. The
        // starting -1 (no result yet) and any other status fall through to the toast.
        if (activity.updateStatus == 0 && activity.updateInfo != null) {
            File file = UpdateAgent.getDownloadedFile(activity, activity.updateInfo);
            if(file != null && file.exists()) {
                UpdateAgent.startInstall(activity, file);
            } else {
                UpdateProgressDialog.create(activity, PreferenceUtil.getConfigString(activity, "CX_CHANNLE_NAME",""))
                                    .show();
            }
            // Clearing the flag lets UpdateConfirmListener send another report.
            activity.isRequesting = false;
            MobclickAgent.onEvent(activity, "cx_update_backups_qq_update");
        } else {
            Toast.makeText(activity, R.string.change_cx_updage_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // Same steps as onSuccess, so a failed request still leads to install or download when an
        // update is known.
        if (activity.updateStatus == 0 && activity.updateInfo != null) {
            File file = UpdateAgent.getDownloadedFile(activity, activity.updateInfo);
            if(file != null && file.exists()) {
                UpdateAgent.startInstall(activity, file);
            } else {
                UpdateProgressDialog.create(activity, PreferenceUtil.getConfigString(activity, "CX_CHANNLE_NAME",""))
                                    .show();
            }
            activity.isRequesting = false;
            MobclickAgent.onEvent(activity, "cx_update_backups_qq_update");
        } else {
            Toast.makeText(activity, R.string.change_cx_updage_error, Toast.LENGTH_SHORT).show();
        }
    }
}
