/*
 * Switches the parent video fragment to the tab mapped to the clicked section's target, then logs
 * the click with the channel name.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class TitleBarClickListener implements View.OnClickListener {
    final VideoChannelFragment.SectionAdapter owner;

    TitleBarClickListener(VideoChannelFragment.SectionAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        VideoCategories.Section section = (VideoCategories.Section) v.getTag();
        // The cast requires the parent to be a VideoMainFragment. With no parent at all, only the
        // event is logged.
        VideoMainFragment parentFragment = (VideoMainFragment)this.owner.outer.getParentFragment();
        if (parentFragment != null) {
            // Page 1 is used when there is no map or no entry for the target. A mapped value is
            // parsed from its string form, so a stored 3 selects page 3.
            int arg = 1;
            if (parentFragment.tabIndexMap != null && parentFragment.tabIndexMap.containsKey(section.target)) {
                arg = Integer.parseInt(parentFragment.tabIndexMap.get(section.target).toString());
            }
            parentFragment.selectPage(arg);
        }
        MobclickAgent.onEvent(this.owner.outer.getActivity(), "title_bar_click", this.owner.outer.channelName);
    }
}
