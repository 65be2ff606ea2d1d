package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

/**
 * Requests the next page for an AppListFragment when its list reaches the bottom, using the
 * fragment's current listType and pageIndex. AppListCallback raises pageIndex after each non-empty
 * page, so repeated calls step through the pages.
 */
final class LoadMoreListener implements BottomLoadListView.LoadMoreCallback {
    final AppListFragment fragment;

    LoadMoreListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore() {
        if (fragment.listType == 0) {
            AppStoreApi.getInstance(fragment.getActivity());
            AppStoreApi.loadHotApps(fragment.pageIndex, new AppListFragment.AppListCallback(fragment));
        } else if (1 == fragment.listType) {
            AppStoreApi.getInstance(fragment.getActivity());
            AppStoreApi.loadNewApps(fragment.pageIndex, new AppListFragment.AppListCallback(fragment));
        }
    }
}
