package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the reply to a sent comment into message 1 (sent, status 0) or 2 (failed) for the
 * activity's handler.
 */
final class SendResponseListener implements ApiBase.ResponseListener {
    final SendTucaoActivity activity;

    SendResponseListener(SendTucaoActivity sendTucaoActivity) {
        activity = sendTucaoActivity;
    }

    @Override
    public final void onObject(JSONObject json) {
        // Only an object with status 0 counts as sent; a missing status reads as -1 and fails, and
        // so does a null reply.
        activity.handler.sendEmptyMessage(json != null && json.optInt("status", -1) == 0 ? 1 : 2);
    }

    @Override
    public final void onArray(JSONArray json) {
        // An array reply is never a success.
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public final void onFailure(Throwable e) {
        activity.handler.sendEmptyMessage(2);
    }
}
