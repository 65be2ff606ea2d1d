/*
 * Opens the sub-video list screen for the section stored as the clicked view's tag. It passes the
 * section's target and label along with the outer fragment's channel and content type, then logs a
 * title-bar click event with the channel name.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class SubvideoClickListener implements View.OnClickListener {
    final VideoChannelFragment.SectionAdapter owner;

    SubvideoClickListener(VideoChannelFragment.SectionAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A fragment with no activity drops the click, so no Intent is built with a null context.
        if (this.owner.outer.getActivity() == null) {
            return;
        }
        VideoCategories.Section section = (VideoCategories.Section)v.getTag();
        Intent intent = new Intent(this.owner.outer.getActivity(), SubvideoListActivity.class);
        intent.putExtra("to", section.target);
        intent.putExtra("video_jumpto_titlename", section.label);
        intent.putExtra("video_jumpto_videochannel", this.owner.outer.videoChannel);
        intent.putExtra("video_content_type", VideoChannelFragment.getContentType(this.owner.outer));
        this.owner.outer.startActivity(intent);
        MobclickAgent.onEvent(this.owner.outer.getActivity(), "title_bar_click", this.owner.outer.channelName);
    }
}
