/*
 * Sends an analytics event each time the video pager selects a tab, with the title taken from the
 * owning fragment.
 */
package com.torvizo.wkremote.client.video;

import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the category tab the user turns to, labelled with its title.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final VideoMainFragment fragment;

    PageChangeListener(VideoMainFragment videoMainFragment) {
        fragment = videoMainFragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // No event is sent while the fragment is detached, or when the titles are missing or too
        // few. For example, position 3 with three titles is skipped.
        if (fragment.getActivity() != null && fragment.tabTitles != null && fragment.tabTitles.size() > position) {
            MobclickAgent.onEvent(fragment.getActivity(), "video_tab_select", fragment.tabTitles.get(position));
        }
    }
}
