/*
 * Merges an older page of replies into TucaoCommentActivity's detail after a pull to load more.
 * Object, array and failure outcomes all first end the pull-to-refresh spinner when the activity
 * is resumed; an object reply then lowers the detail's minId and appends its "new" replies.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoCommentLoadMoreCallback implements ApiBase.ResponseListener {
    final TucaoCommentActivity activity;

    TucaoCommentLoadMoreCallback(TucaoCommentActivity tucaoCommentActivity) {
        activity = tucaoCommentActivity;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (activity.resumed) {
            activity.pullToRefresh.onRefreshComplete();
            try {
                // Any non-zero status is treated as no more data.
                if (json.getInt("status") != 0) {
                    activity.showToast(activity.getString(R.string.tucao_no_more_data));
                    return;
                }

                int update = 0;
                JSONObject data = json.getJSONObject("data");
                String min_id = data.getString("min_id");
                try {
                    // minId only moves down: with "120" stored, a reply of "95" replaces it while
                    // "130" is ignored; non-numeric text on either side leaves it unchanged.
                    int minIdDetail = Integer.parseInt(activity.detail.minId);
                    int minIdDetailNew = Integer.parseInt(min_id);
                    if (minIdDetail > minIdDetailNew) {
                        activity.detail.minId = min_id;
                    }
                } catch (Exception ignore) {

                }

                JSONArray news = data.getJSONArray("new");
                for (int i = 0; i < news.length(); i++) {
                    try {
                        // A reply entry that fails to parse is skipped and the rest are still
                        // appended.
                        activity.detail.newReplies.add(new TucaoDetail.DetailReply(news.getJSONObject(i)));
                    } catch (Exception e) {
                        continue;
                    }
                }
                update = news.length();
                
                // The list is redrawn only when the page had entries, with a toast such as 3
                // followed by the update text.
                if (update > 0) {
                    activity.showToast(update + activity.getString(R.string.video_tucao_update_item));
                    activity.refreshList();
                }

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonobject) {
        if (activity.resumed) {
            activity.pullToRefresh.onRefreshComplete();
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        if (activity.resumed) {
            activity.pullToRefresh.onRefreshComplete();
        }
    }
}
