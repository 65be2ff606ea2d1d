/*
 * Installs the downloaded update package when the card's right text is tapped. If no file is found
 * for updateInfo, the tap only logs the analytics event. Nothing happens without a live context or
 * update info.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

final class UpdateDownloadClickListener implements View.OnClickListener {
    final UpdateCard card;

    UpdateDownloadClickListener(UpdateCard updateCard) {
        card = updateCard;
    }

    @Override
    public final void onClick(View v) {
        if (card.contextRef == null || card.contextRef.get() == null || card.updateInfo == null) return;
        Context context = card.contextRef.get();
        File downloadedFile = com.umeng.update.UpdateAgent.getDownloadedFile(context, card.updateInfo);
        if (downloadedFile != null && downloadedFile.exists()) com.umeng.update.UpdateAgent.startInstall(context, downloadedFile);
        MobclickAgent.onEvent(card.contextRef.get(), "mingpai_update_right_click");
    }
}
