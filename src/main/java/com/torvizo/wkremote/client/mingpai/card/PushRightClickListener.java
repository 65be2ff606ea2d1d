/*
 * Handles a tap on a push card's right text. The click is counted against the push id just as a
 * card tap is, and the card is dismissed when the limit is reached. Then action back dismisses the
 * card, action web opens rightUrl in the in-app web view, and any other action adds nothing beyond
 * the count and the analytics event.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

final class PushRightClickListener implements View.OnClickListener {
    final PushCard card;

    PushRightClickListener(PushCard pushCard) {
        card = pushCard;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the card tap, an empty push URL does not stop the count here.
        if (card.contextRef == null || card.contextRef.get() == null || card.info == null) return;
        if (card.contextRef != null && card.contextRef.get() != null && card.info != null) {
            SharedPreferences sharedPreferences = card.contextRef.get().getSharedPreferences("preference", Context.MODE_PRIVATE);
            String key = "pushmingpaiid_" + card.info.id;
            int count = sharedPreferences.getInt(key, 0) + 1;
            sharedPreferences.edit().putInt(key, count).apply();
            if (!card.isAvailable()) {
                card.dismiss();
            }
        }
        Context context = card.contextRef.get();
        // back reaches dismiss even if the limit check above has already removed the card; dismiss
        // only acts on a card still in the list.
        if ("back".equals(card.info.rightAction)) {
            card.dismiss();
        } else if ("web".equals(card.info.rightAction) && !TextUtils.isEmpty(card.info.rightUrl)) {
            Intent intent = new Intent(context, WuKongWebView.class);
            intent.putExtra("website", card.info.rightUrl);
            context.startActivity(intent);
        }
        MobclickAgent.onEvent(context, "mingpai_tuisong_right_click");

    }
}
