package com.torvizo.wkremote.client.search;

import android.text.TextUtils;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tips of /search/tips for the sub screen's hint panel, dropped like the main screen's when the box
 * is empty again or holds the word just searched.
 */
final class SubResultListener implements ApiBase.ResponseListener {
    final GlobalSearchSubActivity activity;

    SubResultListener(GlobalSearchSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(JSONObject json) {
    }

    @Override
    public final void onArray(JSONArray array) {
        String text = activity.searchEdit.getText().toString().trim();
        // This uses the sub screen's own lastKeyword. Tips for the word just searched are dropped,
        // as are tips for an empty box.
        if (TextUtils.isEmpty(text) || text.equals(activity.lastKeyword)) {
            return;
        }
        // The same word list conversion as the main screen.
        activity.hintAdapter.setData(MainResultListener.words(array));
        activity.showPanel(GlobalSearchSubActivity.PANEL_HINT);
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
