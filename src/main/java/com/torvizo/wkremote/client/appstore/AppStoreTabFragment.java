/*
 * Builds the app store screen as four tabs: hot apps, new apps, categories and the user's own
 * apps. Each tab switch and page view is reported to Umeng analytics. setUserVisibleHint tracks
 * whether the page is visible and also tells the hosting MainActivity2 whether to show its search
 * control. The userVisible flag it records decides the extra page-end call in onPause.
 */
package com.torvizo.wkremote.client.appstore;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.TitledTabFragment;
import com.torvizo.wkremote.client.widget.TitleIndicator.ScrolledTabInfo;

import java.util.List;

public final class AppStoreTabFragment extends TitledTabFragment {

    /**
     * Written only by setUserVisibleHint and read only in onPause, so it mirrors the most recent
     * visibility hint.
     */
    boolean userVisible = false;

    public static AppStoreTabFragment newInstance() {
        AppStoreTabFragment f = new AppStoreTabFragment();
        return f;
    }

    @Override
    public int initTabs(List<ScrolledTabInfo> tabs) {
        // Tab ids run from 0 to 3 in list order. The two AppListFragment pages differ only by the
        // 0 or 1 they are created with.
        tabs.add(new ScrolledTabInfo(0, getActivity().getString(R.string.appstore_tabtitle_hot), AppListFragment
                .newInstance(0)));
        tabs.add(new ScrolledTabInfo(1, getActivity().getString(R.string.appstore_tabtitle_new), AppListFragment
                .newInstance(1)));
        tabs.add(new ScrolledTabInfo(2, getActivity().getString(R.string.appstore_tabtitle_classify), ClassifyFragment
                .newInstance()));
        tabs.add(new ScrolledTabInfo(3, getActivity().getString(R.string.appstore_tabtitle_my), AppStoreMyAppFragment
                .newInstance()));
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The selected tab index goes out as the event value, so opening the categories tab logs
        // "2".
        MobclickAgent.onEvent(getActivity(), "PAGE_COUNTER_APP_STORE", String.valueOf(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AppStoreTabFragment");
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart("AppStoreTabFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppStoreTabFragment");
        if (userVisible) {
            MobclickAgent.onPageEnd("AppStoreTabFragment");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() is null while the fragment is detached, which is why both branches check
        // it. The cast assumes the host is always a MainActivity2.
        MainActivity2 activity = (MainActivity2) getActivity();
        if (isVisibleToUser) {
            if (activity != null) {
                activity.setVideoSearchVisible(true);
            }
            MobclickAgent.onPageStart("AppStoreTabFragment");
            userVisible = true;
        } else {
            if (activity != null) {
                activity.setVideoSearchVisible(false);
            }
            MobclickAgent.onPageEnd("AppStoreTabFragment");
            userVisible = false;
        }
    }
}
