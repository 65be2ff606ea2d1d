package com.torvizo.wkremote.client.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The apps of one category (or topic), paged by 30 like the hot list. Extras: app_classify_key
 * (the type), app_classify_TITLE and app_classify_STAT (the stats source of the rows).
 */
public final class AppStoreClassifyItem extends AboutActivity {
    /**
     * The next page's index: it advances only after a non-empty page, so a failure or an empty
     * page leaves it where it was.
     */
    int classifyType;
    // the next page to request
    int pageIndex = 0;
    private BottomLoadListView listView;
    private LinearLayout loadingView;
    private AppStoreListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_store_hot_fragment);
        Intent intent = getIntent();
        classifyType = intent.getIntExtra("app_classify_key", 0);
        setTitle(intent.getStringExtra("app_classify_TITLE"));
        listView = (BottomLoadListView) findViewById(R.id.apphot_list);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading_progressbar);
        adapter = new AppStoreListAdapter(this);
        // The stats source is set before any rows exist, so every row carries it.
        adapter.statSource = intent.getStringExtra("app_classify_STAT");
        BottomLoadListView.LoadMoreCallback loadMoreListener = new AppStoreLoadMoreListener(this);
        listView.setOnLoadListener(loadMoreListener);
        // Marks a load as running before the first request. showList clears the mark on every
        // reply and on failure.
        listView.loading = true;
        loadMoreListener.onLoadMore();
        // Loads the TV's installed apps so the rows can show their install state. The list is
        // fresh only if an uninstall has marked it changed.
        AppUpdateSettings.getInstance().setEnabled(false);
    }

    @com.squareup.otto.Subscribe
    public final void onAppListArrived(AppListEvent.Arrived event) {
        adapter.setInstalledApps(event.apps);
    }

    @com.squareup.otto.Subscribe
    public final void onDownLoadArrived(DownloadEvent event) {
        adapter.setDownloadProgress(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering lets the bus's producer hand over the last app list at once. A screen opened
        // after the list arrived does not wait for another load.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * The first page attaches the adapter, later pages are appended; an empty page ends the paging.
     */
    final class ClassifyAppsCallback implements ResponseListener {

        @Override
        public void onObject(JSONObject data) {
            List<AppStoreItem> items = TopicParser.parseItems(data);
            if (items.size() == 0) {
                listView.setLoadStatus(0);
            } else if (adapter.getCount() == 0) {
                adapter.setItems(items);
                listView.setAdapter(adapter);
                pageIndex++;
            } else {
                adapter.appendItems(items);
                pageIndex++;
            }
            showList();
        }

        @Override
        public void onArray(JSONArray jsonArray) {
        }

        @Override
        public void onFailure(Throwable throwable) {
            // pageIndex is unchanged, so the next load-more asks for the same page again.
            showList();
        }
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.loading = false;
    }
}
