/*
 * Handles taps on the channel's banner flipper. It looks up the banner shown at the flipper's
 * current index. It then opens that banner's link in an in-app web view or opens a video details
 * screen, and logs an analytics event for whichever path ran. A banner whose jump value is neither
 * "web" nor "activity" does nothing.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.widget.WkImageFlipper;

final class BannerClickListener implements View.OnClickListener {
    final VideoChannelFragment.SectionAdapter owner;

    BannerClickListener(VideoChannelFragment.SectionAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view must be the flipper itself. Its current source index is used directly
        // as a position in the outer fragment's banner list, so the flipper's sources and that
        // list must stay in the same order.
        int index = ((WkImageFlipper)v).getCurrentSourceIndex();
        VideoData.Banner item = (VideoData.Banner) this.owner.outer.banners.get(index);
        if (item.jump.equals("web")) {
            // A web banner with an empty or null URL is ignored, and no analytics event is logged.
            if (!TextUtils.isEmpty(item.jumpUrl)) {
                Intent intent = new Intent(this.owner.outer.getActivity(), WuKongWebView.class);
                intent.putExtra("website", item.jumpUrl);
                this.owner.outer.startActivity(intent);
                MobclickAgent.onEvent(this.owner.outer.getActivity(), "video_banner_web");
            }
        } else if (item.jump.equals("activity")) {
            Intent intent = new Intent(this.owner.outer.getActivity(), VideoDetailsTabAct.class);
            intent.putExtra("vid", item.vid);
            intent.putExtra("itemname", item.itemName);
            intent.putExtra("pic", item.picSmall);
            intent.putExtra("from", item.from);
            intent.putExtra("intent", item.intent);
            // Every banner launch from here reports the same fixed source page.
            intent.putExtra("srcpage", "dianbo");
            intent.putExtra("video_content_type", VideoChannelFragment.getContentType(this.owner.outer));
            this.owner.outer.startActivity(intent);
            MobclickAgent.onEvent(this.owner.outer.getActivity(), "video_banner_activity", item.itemName);
        }
    }
}
