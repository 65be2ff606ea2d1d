/*
 * Keeps the details screen's page indicator in step with its ViewPager by marking each newly
 * selected page; scroll and scroll-state callbacks do nothing.
 */
package com.torvizo.wkremote.client.appstore;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final AppDetailsActivity activity;

    PageChangeListener(AppDetailsActivity appDetailsActivity) {
        activity = appDetailsActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public final void onPageSelected(int position) {
        activity.pageIndicator.selectPoint(position);
    }
}
