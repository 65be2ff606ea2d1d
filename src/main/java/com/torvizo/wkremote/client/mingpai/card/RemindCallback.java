/*
 * Receives the server's remind reply for a RemindCard. A remind object fills the card's settings
 * and shows the card when it is switched on. A missing object or a switched-off reminder removes
 * any listed card of type 275, the type RemindCard returns. Array replies and failures are ignored
 * and leave the list as it is.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.mingpai.MingpaiManager;
import com.torvizo.wkremote.client.mingpai.settings.MingpaiSettings;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemindCallback implements ApiBase.ResponseListener {
    final RemindCard card;

    RemindCallback(RemindCard remindCard) {
        card = remindCard;
    }

    @Override
    public final void onObject(JSONObject response) {
        if (card.contextRef == null || card.contextRef.get() == null) return;
        Context context = card.contextRef.get();
        JSONObject infoJson = response.optJSONObject("remind");
        if (infoJson == null) {
            MingpaiManager.getInstance().removeItemById(275);
        } else {
            // info, url and info_switch go into key, value and state; optString returns an empty
            // string for an absent field, so state is not null.
            card.info = new MingpaiSettings();
            card.info.key = infoJson.optString("info");
            card.info.value = infoJson.optString("url");
            card.info.state = infoJson.optString("info_switch");
            if (card.isAvailable()) {
                card.show();
                MobclickAgent.onEvent(context, "mingpai_remind_show");
            } else {
                MingpaiManager.getInstance().removeItemById(275);
            }
        }
    }

    @Override
    public final void onArray(JSONArray response) {

    }

    @Override
    public final void onFailure(Throwable e) {

    }
}
