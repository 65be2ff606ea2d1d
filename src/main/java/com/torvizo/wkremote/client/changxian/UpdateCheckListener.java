package com.torvizo.wkremote.client.changxian;

import android.text.TextUtils;
import android.view.View;

import com.umeng.update.UpdateAgent;
import com.umeng.update.UpdateResultListener;
import com.umeng.update.UpdateInfo;
import com.torvizo.channel.ChannelUtil;

/**
 * Receives the check started in ChangeCxActivity.onCreate. It shows the content and stores the
 * status and info for BackupRequestHandler. It displays the update log if there is one, then
 * resets the update channel.
 */
final class UpdateCheckListener implements UpdateResultListener {

    final ChangeCxActivity activity;

    UpdateCheckListener(ChangeCxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdateResult(int status, UpdateInfo updateResponse) {
        activity.loadingView.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.updateStatus = status;
        activity.updateInfo = updateResponse;
        switch (status) {
            case 0:
                // Only status 0 shows the log, and only if the log is non-empty and the view
                // exists.
                if (!TextUtils.isEmpty(updateResponse.updateLog) && activity.updateLogView != null) {
                    activity.updateLogView.setText(updateResponse.updateLog);
                }
                break;
        }
        // Runs for every status, restoring the app's own channel after UpdateStarter set the
        // stored name.
        UpdateAgent.setChannel(ChannelUtil.getChannel(activity));
    }
}
