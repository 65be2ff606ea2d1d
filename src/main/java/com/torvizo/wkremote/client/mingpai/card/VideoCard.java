/*
 * Card that offers the current video for playback. The body is the video's title, with a fixed
 * play label and icon, and a tap hands the video to VideoClickListener. Its key is the title, so
 * showing a card with the same title again changes nothing, while a new title replaces the listed
 * card.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.video.player.VideoControlInfo;

public final class VideoCard extends MingpaiCard {
    /**
     * Assigned from outside before show; while it is null or has an empty title, the card is
     * unavailable.
     */
    public VideoControlInfo video;
    private View.OnClickListener clickListener = new VideoClickListener(this);
    public VideoCard(Context context) {
        super(context);
    }

    @Override
    public final String getKey() {
        return video != null ? video.title : null;
    }

    @Override
    public final int getType() {
        return 272;
    }

    @Override
    public final String getLeftText() {
        return contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.mingpai_left_play_video) : "";
    }

    @Override
    public final int getLeftIconRes() {
        return R.drawable.mingpai_bofang;
    }

    @Override
    public final String getContextText() {
        return video == null ? "" : video.title;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public final boolean isAvailable() {
        return !TextUtils.isEmpty(getContextText()) && contextRef != null && contextRef.get() != null;
    }
}
