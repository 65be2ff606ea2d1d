/*
 * Builds the first view of a video's tucao thread for TucaoFragment: the whole reply becomes the
 * fragment's TucaoThread, its "data" object goes to applyData, and the list is redrawn. A null
 * reply, a detached fragment or a parse error leaves the fragment unchanged; failures and array
 * replies are ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoTucaoLoadCallback implements ApiBase.ResponseListener {
    final TucaoFragment owner;

    VideoTucaoLoadCallback(TucaoFragment f) {
        owner = f;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (json != null) {
            if (owner.getActivity() != null) {
                try {
                    owner.thread = new TucaoThread(json);
                    // optJSONObject yields null when "data" is absent, and that null is passed on
                    // to applyData.
                    JSONObject data = json.optJSONObject("data");
                    owner.applyData(data);
                    owner.refreshList();
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonobject) {
    }

    @Override
    public final void onFailure(Throwable e) {
    }

}
