/*
 * Loads a tucao comment's detail into TucaoCommentActivity: the whole reply is parsed as a
 * TucaoDetail and the list is redrawn, only while the activity is resumed. Parse errors and
 * request failures are ignored, leaving the previous detail in place.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoCommentCallback implements ApiBase.ResponseListener {
    final TucaoCommentActivity activity;

    TucaoCommentCallback(TucaoCommentActivity tucaoCommentActivity) {
        activity = tucaoCommentActivity;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (activity.resumed) {
            try {
                activity.detail = new TucaoDetail(json);
                activity.refreshList();
            } catch (JSONException e) {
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
