package com.torvizo.wkremote.client.changxian;

import android.text.TextUtils;
import android.view.View;

import com.umeng.update.c;
import com.umeng.update.k;
import com.umeng.update.o;
import com.torvizo.channel.ChannelUtil;

/**
 * Receives the update check result started in onCreate and stores it on the activity for
 * BackupRequestHandler to use later.
 */
final class UpdateCheckListener implements k {

    final ChangeCxActivity activity;

    UpdateCheckListener(ChangeCxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int status, o updateResponse) {
        activity.loadingView.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.VISIBLE);
        // Stored for every status, so a later success callback sees a non-zero status and shows
        // the error toast.
        activity.updateStatus = status;
        activity.updateInfo = updateResponse;
        switch (status) {
            case 0:
                if (!TextUtils.isEmpty(updateResponse.b_4) && activity.updateLogView != null) {
                    activity.updateLogView.setText(updateResponse.b_4);
                }
                break;
        }
        // Passes the build's own channel back to the update library after the check, which was
        // started with the preference channel name.
        c.a(ChannelUtil.getChannel(activity));
    }
}
