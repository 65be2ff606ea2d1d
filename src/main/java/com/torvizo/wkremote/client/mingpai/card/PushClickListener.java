/*
 * Handles a tap on a push card. It counts the click against the push id, dismisses the card once
 * the count reaches its limit, then opens the push URL in the in-app web view and logs an
 * analytics event. A tap on a push without a URL is ignored entirely and is not counted.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

final class PushClickListener implements View.OnClickListener {
    final PushCard card;

    PushClickListener(PushCard pushCard) {
        card = pushCard;
    }

    @Override
    public final void onClick(View v) {
        if (card.contextRef == null || card.contextRef.get() == null || card.info == null || TextUtils.isEmpty(card.info.url)) return;
        if (card.contextRef != null && card.contextRef.get() != null && card.info != null) {
            SharedPreferences sharedPreferences = card.contextRef.get().getSharedPreferences("preference", Context.MODE_PRIVATE);
            String key = "pushmingpaiid_" + card.info.id;
            // A missing counter reads as 0, so the first click stores 1.
            int count = sharedPreferences.getInt(key, 0) + 1;
            sharedPreferences.edit().putInt(key, count).apply();
            // The page still opens after the card has been dismissed for reaching its limit.
            if (!card.isAvailable()) {
                card.dismiss();
            }
        }
        Context context = card.contextRef.get();
        Intent intent = new Intent(context, WuKongWebView.class);
        intent.putExtra("website", card.info.url);
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "mingpai_tuisong_show_click");
    }
}
