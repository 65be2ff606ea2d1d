/*
 * Opens SendTucaoActivity for the current thread when the input row of the tucao list is tapped,
 * passing the thread id as "tid" and recording an analytics event. Without a thread id it shows an
 * error toast instead, and with the fragment detached it does nothing.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;

final class TucaoInputClickListener implements View.OnClickListener {
    final TucaoListAdapter adapter;

    TucaoInputClickListener(TucaoListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.owner.getActivity() != null) {
            if (adapter.owner.thread != null && !TextUtils.isEmpty(adapter.owner.thread.tid)) {
                Intent sendIntent = new Intent(adapter.owner.getActivity(), SendTucaoActivity.class);
                sendIntent.putExtra("tid", adapter.owner.thread.tid);
                // Started through the fragment with request code 1, so the result is delivered to
                // the fragment.
                adapter.owner.startActivityForResult(sendIntent, 1);
                com.umeng.analytics.MobclickAgent.onEvent(adapter.owner.getActivity(), "tsukkomi_send_tucao");
            } else {
                adapter.owner.showToast(adapter.owner.getString(R.string.video_send_tucao_error));
            }
        }
    }
}
