package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.search.result.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The keyword and result of the main screen's last search, kept for the sub screen, and the two
 * listeners of /search/m1. Both post a SearchResult on the event bus, an empty one on failure so the
 * loading panel ends; only the main listener keeps it as result.
 */
public final class SearchState {
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static SearchState instance;

    public String keyword;
    public SearchResult result;
    /**
     * Only the main listener stores the result, so the sub screen can show the main screen's last
     * search. Sub searches are just posted.
     */
    public final ApiBase.ResponseListener mainListener = new ResultListener(true);
    public final ApiBase.ResponseListener subListener = new ResultListener(false);

    private SearchState() {
    }

    public static SearchState getInstance() {
        if (instance == null) {
            instance = new SearchState();
        }
        return instance;
    }

    private final class ResultListener implements ApiBase.ResponseListener {
        private final boolean keep;

        ResultListener(boolean keep) {
            this.keep = keep;
        }

        // the reply is {"status":..,"data":{"video":..,"appstore":..,"live":..}}
        @Override
        public void onObject(JSONObject json) {
            // A missing or non-object "data" makes optJSONObject return null.
            post(new SearchResult(json.optJSONObject("data")));
        }

        @Override
        public void onArray(JSONArray array) {
            // An array reply is treated like a failure and gives an empty result.
            post(new SearchResult());
        }

        @Override
        public void onFailure(Throwable throwable) {
            post(new SearchResult());
        }

        private void post(SearchResult searchResult) {
            if (keep) {
                // Stored before posting, so result already holds this search when the event goes
                // out.
                result = searchResult;
            }
            EventBus.getInstance().post(searchResult);
        }
    }
}
