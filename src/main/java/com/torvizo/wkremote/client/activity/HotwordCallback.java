/*
 * Receives the keyword API's JSON array, appends each string to the activity's hotwords list, then
 * refreshes the hotword list and checks the hotword tab. Object responses and failures are
 * ignored.
 */
package com.torvizo.wkremote.client.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class HotwordCallback implements ApiBase.ResponseListener {
    final TvInputActivity activity;

    HotwordCallback(TvInputActivity tvInputActivity) {
        this.activity = tvInputActivity;
    }

    @Override
    public final void onObject(JSONObject result) {
    }

    @Override
    public final void onArray(JSONArray result) {
        // An empty array leaves both the list and the selected tab unchanged.
        if (result.length() != 0) {
            for (int i = 0, size = result.length(); i < size; i++) {
                try {
                    // An element that throws is logged and skipped, and the remaining elements are
                    // still added.
                    String e = (String) result.getString(i);
                    activity.hotwords.add(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            activity.hotwordAdapter.notifyDataSetChanged();//cause redraw view
            // The check reaches TvInputActivity.onCheckedChanged, which shows the hotword list and
            // hides the history list.
            activity.hotwordRadio.setChecked(true);//cause callback
        }
    }

    @Override
    public final void onFailure(Throwable e) {
    }
}
