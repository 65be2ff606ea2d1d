package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.video.player.VideoPlayState;

/**
 * Starts playback of the card's video. Does nothing without a live context or a non-empty video
 * id.
 */
final class VideoClickListener implements View.OnClickListener {
    final VideoCard card;

    VideoClickListener(VideoCard videoCard) {
        card = videoCard;
    }

    @Override
    public final void onClick(View v) {
        if (card.contextRef == null || card.contextRef.get() == null || card.video == null || TextUtils.isEmpty(card.video.videoId)) return;
        Context context = card.contextRef.get();
        VideoPlayState.getInstance().play(context, card.video);
        MobclickAgent.onEvent(context, "control_panel_in_video_control");
    }
}
