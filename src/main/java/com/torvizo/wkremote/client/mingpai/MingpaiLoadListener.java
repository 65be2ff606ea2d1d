/*
 * Turns the server's push reply into on-screen cards. Each object in the reply's subitems array is
 * copied field by field into a PushInfo, wrapped in a PushCard built on the loader's context,
 * shown, and counted with a Umeng event. Array replies and failures are ignored.
 */
package com.torvizo.wkremote.client.mingpai;

import android.content.Context;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.mingpai.card.PushCard;
import com.torvizo.wkremote.client.mingpai.settings.PushInfo;

import org.json.JSONArray;
import org.json.JSONObject;

final class MingpaiLoadListener implements ApiBase.ResponseListener {
    final MingpaiLoader loader;

    MingpaiLoadListener(MingpaiLoader loader) {
        this.loader = loader;
    }

    @Override public final void onObject(JSONObject response) {
        // MingpaiLoader holds the context only weakly; once the activity has been collected, the
        // whole reply is dropped.
        if (loader.contextRef != null && loader.contextRef.get() != null) {
            JSONArray subitems = response.optJSONArray("subitems");
            if (subitems != null) {
                Context c = loader.contextRef.get();
                for (int i = 0; i < subitems.length(); i++) {
                    JSONObject itemjs = subitems.optJSONObject(i);
                    // Null entries are skipped. Missing keys come through as "" from optString and
                    // as 0 from optInt, so a card may show empty fields.
                    if (itemjs != null) {
                        PushInfo info = new PushInfo();
                        info.url = itemjs.optString("jumpurl");
                        info.title = itemjs.optString("title");
                        info.id = itemjs.optInt("mpid");
                        // The server's clicks count becomes the card's maximum show count.
                        info.maxShowCount = itemjs.optInt("clicks");
                        info.backgroundColor = itemjs.optString("background");
                        info.icon = itemjs.optString("lefticon");
                        info.iconSource = itemjs.optString("lefticontype");
                        info.leftText = itemjs.optString("lefttext");
                        info.leftTextColor = itemjs.optString("lefttextcolor");
                        info.rightText = itemjs.optString("righttext");
                        info.rightTextColor = itemjs.optString("righttextcolor");
                        info.rightAction = itemjs.optString("rightaction");
                        info.rightUrl = itemjs.optString("rightjumpurl");
                        info.contextTextColor = itemjs.optString("infocolor");
                        info.contextText = itemjs.optString("info");
                        info.action = itemjs.optString("action");

                        // One card is made per item, and nothing here limits how many are shown.
                        PushCard card = new PushCard(c);
                        card.info = info;
                        card.show();
                        com.umeng.analytics.MobclickAgent.onEvent(c, "mingpai_tuisong_show");
                    }
                }
            }
        }
    }

    @Override public final void onArray(JSONArray array) {

    }

    @Override public final void onFailure(Throwable throwable) {

    }

}
