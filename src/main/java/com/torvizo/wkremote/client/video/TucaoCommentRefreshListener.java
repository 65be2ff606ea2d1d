package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * On pull-down, asks for replies older than the detail's current minId.
 */
final class TucaoCommentRefreshListener implements com.handmark.pulltorefresh.library.e.e_2<ListView> {
    final TucaoCommentActivity activity;

    TucaoCommentRefreshListener(TucaoCommentActivity tucaoCommentActivity) {
        activity = tucaoCommentActivity;
    }

    @Override
    public final void a() {
        // A paused activity sends no request.
        if (activity.resumed) {
            TucaoApi.getInstance(activity);
            TucaoApi.commentUp(activity.detail.id, activity.detail.minId, activity.callback);
        }
    }
}
