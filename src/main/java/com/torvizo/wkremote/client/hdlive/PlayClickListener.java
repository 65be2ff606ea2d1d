/*
 * Handles the play button in a history child row, but only while the owning HistoryFragment is
 * resumed inside MainActivity2. It saves the channel taken from the view's tag to
 * LiveChannelHistory and launches it through LiveChannelLauncher with the remotely configured
 * preferred package. It then reports a stat, shows a toast and offers the score dialog.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.stat.AppStatTask;

final class PlayClickListener implements View.OnClickListener {

    final HistoryFragment.ChildAdapter owner;

    PlayClickListener(final HistoryFragment.ChildAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.fragment.isInResumedState()) {
            com.umeng.analytics.MobclickAgent.onEvent(owner.fragment.getActivity(), "HD_LIVE_HISTORY_PLAY_VIDEO");
            if (owner.fragment.getActivity() instanceof MainActivity2) {
                // The row view must carry its HDClassifyItem as its tag, because that tag is the
                // only source of the item here.
                HDClassifyItem item = (HDClassifyItem) v.getTag();
                LiveChannelHistory.saveHistory(owner.fragment.getActivity(), item);
                LiveChannelLauncher.getInstance().playChannel(
                        owner.fragment.getActivity(),
                        owner.fragment.getChildFragmentManager(),
                        item,
                        RemoteConfig.getInstance().getLiveChannelName());
                // Resolved again with the same inputs so that the stat names the route playChannel
                // chose; when the item has an intent, playChannel launches that instead, and type
                // still holds dsj, dsm, vst or an empty string.
                final String type = LiveChannelLauncher.getInstance().resolveAdapterType(
                        RemoteConfig.getInstance().getLiveChannelName(),
                        item);
                // Only one stat task runs at a time, so a click while one is RUNNING sends no stat
                // for that play.
                if (owner.fragment.appStatTask == null
                        || owner.fragment.appStatTask.status != AsyncTask.Status.RUNNING) {
                    owner.fragment.appStatTask = new AppStatTask(owner.fragment.getActivity(),
                            "3",
                            "19",
                            new String[]{item.name, type});
                    owner.fragment.appStatTask.start();
                }
                Toast.makeText(
                        owner.fragment.getActivity(),
                        owner.fragment.getString(R.string.lv_player_toast, item.name),
                        Toast.LENGTH_SHORT)
                        .show();
                PreferenceUtil.showScoreDialog(owner.fragment.getActivity(), owner.fragment.getChildFragmentManager(), 166);
            }
        }
    }
}
