/*
 * Opens the update log screen with the new version and its change log from the card's updateInfo,
 * then logs an analytics event. It relies on updateInfo being set; the card is only shown after
 * isAvailable, which requires it.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.mingpai.UpdateLogActivity;

final class UpdateLogClickListener implements View.OnClickListener {
    final UpdateCard card;

    UpdateLogClickListener(UpdateCard updateCard) {
        card = updateCard;
    }

    @Override
    public final void onClick(View v) {
        if (card.contextRef == null || card.contextRef.get() == null) return;
        Context context = card.contextRef.get();
        Intent intent = new Intent(context, UpdateLogActivity.class);
        intent.putExtra("INTENT_KEY_VERSION", card.updateInfo.version);
        intent.putExtra("INTENT_KEY_LOG", card.updateInfo.updateLog);
        context.startActivity(intent);
        MobclickAgent.onEvent(card.contextRef.get(), "mingpai_update_click");
    }
}
