package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * On pull-up at the end of the list, asks for replies older than the detail's current minId.
 */
final class TucaoCommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final TucaoCommentActivity activity;

    TucaoCommentRefreshListener(TucaoCommentActivity tucaoCommentActivity) {
        activity = tucaoCommentActivity;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A paused activity sends no request.
        if (activity.resumed) {
            TucaoApi.getInstance(activity);
            TucaoApi.commentUp(activity.detail.id, activity.detail.minId, activity.callback);
        }
    }
}
