/*
 * Opens the reminder's link, stored in info.value, in the in-app web view and logs an analytics
 * event. A tap does nothing while the context is gone, no reminder is loaded, or the link is
 * empty.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

final class RemindClickListener implements View.OnClickListener {
    final RemindCard card;

    RemindClickListener(RemindCard remindCard) {
        card = remindCard;
    }

    @Override
    public final void onClick(View v) {
        if (card.contextRef == null || card.contextRef.get() == null || card.info == null || TextUtils.isEmpty(card.info.value)) return;
        Context context = card.contextRef.get();
        Intent intent = new Intent(context, WuKongWebView.class);
        intent.putExtra("website", card.info.value);
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "mingpai_remind_show_click");
    }
}
