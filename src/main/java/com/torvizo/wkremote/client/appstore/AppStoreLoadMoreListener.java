/*
 * When the list reaches its bottom, asks the app-store API for apps of the activity's current type
 * at its current page index. Results go to a new ClassifyAppsCallback bound to that activity.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

final class AppStoreLoadMoreListener implements BottomLoadListView.LoadMoreCallback {
    final AppStoreClassifyItem activity;

    AppStoreLoadMoreListener(AppStoreClassifyItem appStoreClassifyItem) {
        this.activity = appStoreClassifyItem;
    }

    @Override
    public final void onLoadMore() {
        AppStoreApi.getInstance(this.activity);
        AppStoreApi.loadAppsByType(this.activity.pageIndex, this.activity.classifyType, this.activity.new ClassifyAppsCallback());
    }
}
