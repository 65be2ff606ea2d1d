/*
 * Merges a pull-to-refresh reply into the thread already loaded in TucaoFragment. Every outcome
 * ends the refresh spinner while the fragment is attached; an object reply then applies its
 * "data", puts new comments at the top, replaces the hot comments when any arrive, widens the
 * thread's id and like bounds, and redraws the list. Without a thread from the initial load the
 * reply is dropped.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoTucaoRefreshCallback implements ApiBase.ResponseListener {
    final TucaoFragment owner;

    VideoTucaoRefreshCallback(TucaoFragment f) {
        owner = f;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (owner.getActivity() != null) {
            owner.pullToRefresh.onRefreshComplete();
            if (json == null || owner.thread == null) {
                return;
            }
            try {
                // A status of 3 drops the reply with nothing changed; every other status is
                // merged.
                if (json.getInt("status") == 3) {
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                owner.applyData(data);
                JSONArray news = data.getJSONArray("new");
                if (news.length() > 0) {
                    owner.showToast(news.length() + owner.getString(R.string.tsukkomi_update_count));
                }
                for (int i = 0; i < news.length(); i++) {
                    try {
                        TucaoThread.ThreadComment comment = new TucaoThread.ThreadComment(news.getJSONObject(i));
                        comment.tid = owner.thread.tid;
                        // Inserting each at index 0 reverses the array: [a, b, c] ends as c, b, a
                        // above the older comments.
                        owner.thread.newComments.add(0, comment);
                    } catch (JSONException e) {
                    }
                }

                JSONArray hots = data.getJSONArray("hot");
                // The old hot list is kept when the reply has no hot comments, and replaced
                // wholesale otherwise.
                if (hots.length() > 0) {
                    owner.thread.hotComments.clear();
                }
                for (int i = 0; i < hots.length(); i++) {
                    try {
                        TucaoThread.ThreadComment comment = new TucaoThread.ThreadComment(hots.getJSONObject(i));
                        comment.tid = owner.thread.tid;
                        owner.thread.hotComments.add(comment);
                    } catch (JSONException e) {
                    }
                }

                // All three keys must be present, or the merge stops here after the comments were
                // already added, and the list is not redrawn.
                String maxId = data.getString("max_id");
                String minId = data.getString("min_id");
                String maxLikes = data.getString("max_likes");
                try {
                    // maxId and maxLikes only grow and minId only shrinks: with maxId 500, a reply
                    // of "520" raises it, "480" is ignored, and non-numeric text changes nothing.
                    int max_id_int = Integer.parseInt(maxId);
                    if (max_id_int > owner.thread.maxId) {
                        owner.thread.maxId = max_id_int;
                    }
                } catch (Exception e) {
                }
                try {
                    int min_id_int = Integer.parseInt(minId);
                    if (min_id_int < owner.thread.minId) {
                        owner.thread.minId = min_id_int;
                    }
                } catch (Exception e) {
                }
                try {
                    int maxLikesInt = Integer.parseInt(maxLikes);
                    if (maxLikesInt > owner.thread.maxLikes) {
                        owner.thread.maxLikes = maxLikesInt;
                    }
                } catch (Exception e) {
                }
                owner.refreshList();
            } catch (JSONException je) {
            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonobject) {
        if (owner.getActivity() != null) {
            owner.pullToRefresh.onRefreshComplete();
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        if (owner.getActivity() != null) {
            owner.pullToRefresh.onRefreshComplete();
        }
    }

}
