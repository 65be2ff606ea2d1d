package com.torvizo.wkremote.client.changxian;

import android.widget.Toast;

import com.b.a.a.g;
import com.umeng.a.b_2;
import com.umeng.update.c;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;

import org.apache.http.Header;

import java.io.File;

/**
 * Both the success and the failure callbacks run the same steps, so the update goes ahead whether
 * or not the report itself succeeded.
 */
final class BackupRequestHandler extends g {

    final ChangeCxActivity activity;

    BackupRequestHandler(ChangeCxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int i, Header[] headers, byte[] bytes) {
        if (activity.updateStatus == 0 && activity.updateInfo != null) {
            File file = c.b(activity, activity.updateInfo);
            // An already downloaded file is installed at once; otherwise the progress dialog
            // starts a fresh check and a download.
            if(file != null && file.exists()) {
                c.a(activity, file);
            } else {
                UpdateProgressDialog.create(activity, PreferenceUtil.getString(activity, "CX_CHANNLE_NAME",""))
                                    .show();
            }
            activity.isRequesting = false;
            b_2.a(activity, "cx_update_backups_qq_update");
        } else {
            Toast.makeText(activity, R.string.change_cx_updage_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void a(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        if (activity.updateStatus == 0 && activity.updateInfo != null) {
            File file = c.b(activity, activity.updateInfo);
            if(file != null && file.exists()) {
                c.a(activity, file);
            } else {
                UpdateProgressDialog.create(activity, PreferenceUtil.getString(activity, "CX_CHANNLE_NAME",""))
                                    .show();
            }
            activity.isRequesting = false;
            b_2.a(activity, "cx_update_backups_qq_update");
        } else {
            Toast.makeText(activity, R.string.change_cx_updage_error, Toast.LENGTH_SHORT).show();
        }
    }
}
