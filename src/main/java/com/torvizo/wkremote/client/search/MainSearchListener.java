/*
 * Fills the history panel's recommendations: an object reply is wrapped whole in a SearchResult
 * and handed to the history adapter. Array replies and failures do nothing, so the panel keeps
 * whatever it showed before.
 */
package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.search.result.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommendations of /search/tuijian1 (data: {"video":{"subitem":[..]},"appstore":{"subitem":[..]}},
 * the shape of a search result) for the history panel.
 */
final class MainSearchListener implements ApiBase.ResponseListener {
    final GlobalSearchMainActivity activity;

    MainSearchListener(GlobalSearchMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(JSONObject json) {
        activity.historyAdapter.setRecommend(new SearchResult(json));
    }

    @Override
    public final void onArray(JSONArray array) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
