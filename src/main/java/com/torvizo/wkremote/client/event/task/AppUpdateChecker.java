package com.torvizo.wkremote.client.event.task;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.appstore.AppStoreItem;
import com.torvizo.wkremote.client.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Store versions of the TV's apps (/appstore/my1), kept for the TV at lastHost so the "mine" page
 * does not ask again for the same box.
 */
public final class AppUpdateChecker {
    /**
     * Built eagerly and never replaced, so every caller shares one lastHost and one lastResult.
     */
    private static final AppUpdateChecker instance = new AppUpdateChecker();
    public String lastHost;
    public UpdateResult lastResult;

    public static AppUpdateChecker getInstance() {
        return instance;
    }

    /**
     * The reply is {"status":0,"data":[store app, ...]}; the result is kept and posted.
     */
    public final class UpdateCallback implements ApiBase.ResponseListener {

        @Override
        public void onObject(JSONObject json) {
            UpdateResult result = new UpdateResult();
            JSONArray data = json.optJSONArray("data");
            // A reply without a "data" array yields an empty result, which is still stored and
            // posted.
            for (int i = 0; data != null && i < data.length(); i++) {
                result.apps.add(new AppStoreItem(data.optJSONObject(i)));
            }
            // Stored before posting, so a subscriber that reads lastResult already sees this
            // reply.
            lastResult = result;
            EventBus.getInstance().post(result);
        }

        @Override
        public void onArray(JSONArray jsonArray) {
        }

        @Override
        public void onFailure(Throwable throwable) {
        }
    }

    public static final class UpdateResult {
        public List<AppStoreItem> apps = new ArrayList<AppStoreItem>();
    }
}
