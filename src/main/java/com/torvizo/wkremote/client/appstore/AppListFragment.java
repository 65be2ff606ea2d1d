/*
 * Shows one paged app list, either hot or new apps depending on the type passed to newInstance.
 * onCreateView resets the page counter and requests page 0. Each response goes to AppListCallback,
 * which fills or extends the adapter, adds an optional topic header once and advances pageIndex.
 * LoadMoreListener asks for the next page when the list reaches the bottom. Installed-app and
 * download events from the event bus reach the adapter only between onResume and onPause, while
 * the fragment is registered.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListFragment extends BaseFragment {
    /**
     * Next page to request; it starts at 0 and goes up by one only after a non-empty page arrives.
     */
    int pageIndex = 0;
    /**
     * 0 requests hot apps and 1 requests new apps; any other value makes no request at all.
     */
    int listType;
    private BottomLoadListView listView;
    private AppStoreListAdapter adapter;
    private LinearLayout loadingView;
    DisplayImageOptions imageOptions;
    /**
     * Created with the fragment, so it keeps pointing at this instance when the view is recreated;
     * it reads listType and pageIndex each time the list hits bottom.
     */
    private BottomLoadListView.LoadMoreCallback loadMoreListener = new LoadMoreListener(this);

    public static AppListFragment newInstance(int type) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("argument_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When the key is absent, listType stays 0, so the hot list is shown.
        if (arguments.containsKey("argument_type")) {
            listType = arguments.getInt("argument_type");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.app_store_hot_fragment, container, false);
        listView = (BottomLoadListView) view.findViewById(R.id.apphot_list);
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading_progressbar);
        adapter = new AppStoreListAdapter(getActivity());
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.cacheOnDisk(true);
        optionBuilder.cacheInMemory(false);
        optionBuilder.resetViewBeforeLoading(true);
        imageOptions = optionBuilder.build();
        listView.setOnLoadListener(loadMoreListener);
        // Hides the list behind the progress view until the first page arrives or fails; both
        // callback paths call showLoading(false).
        if (adapter.getCount() == 0) {
            showLoading(true);
        }
        // Clears the page state and adapter data so a recreated view starts again from page 0
        // instead of appending to old rows.
        pageIndex = 0;
        adapter.installedApps = null;
        adapter.items = null;
        adapter.notifyDataSetChanged();

        if (listType == 0) {
            AppStoreApi.getInstance(getActivity());
            AppStoreApi.loadHotApps(pageIndex, new AppListCallback(this));
        } else if (1 == listType) {
            AppStoreApi.getInstance(getActivity());
            AppStoreApi.loadNewApps(pageIndex, new AppListCallback(this));
        }
        // 设置列表统计来源
        final String source = (listType == 1 ? "15" : "16");
        // Only type 1 gets "15"; type 0 and any other value get "16".
        adapter.statSource = source;
        AppUpdateSettings.getInstance().setEnabled(false);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        listView = null;
        loadingView = null;
        adapter = null;
    }

    private void showLoading(boolean value) {
        // Returns early once onDestroyView has nulled the views, so late callbacks do not touch
        // them.
        if (listView == null || loadingView == null) return;
        if (value) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onStart() {
        super.onStart();
    }

    @com.squareup.otto.Subscribe
    public final void onAppListArrived(AppListEvent.Arrived appListEntryMgr) {
        // Copies the event's apps into a new list, or passes null when the event is null or the
        // list is empty, so the adapter does not keep the event's own list object.
        List<AppItem> apps = null;
        if (appListEntryMgr != null && appListEntryMgr.apps.size() > 0) {
            apps = new ArrayList<AppItem>();
            for (AppItem app : appListEntryMgr.apps) {
                apps.add(app);
            }
        }
        adapter.setInstalledApps(apps);
    }

    @com.squareup.otto.Subscribe
    public final void onDownLoadArrived(DownloadEvent dlState) {
        // Skips the update once onDestroyView has cleared the adapter.
        if (adapter != null) {
            adapter.setDownloadProgress(dlState);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers for AppListEvent.Arrived and DownloadEvent deliveries; this pairs with the
        // unregister call in onPause.
        EventBus.getInstance().register(this);
    }

    @Override
    public final void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
        // Calls the handler directly with null after unregistering, so the adapter gets
        // setDownloadProgress(null) as its last download update.
        onDownLoadArrived(null);
    }

    /**
     * Handles one page response. It holds the fragment through a weak reference, so a pending
     * request does not keep a closed fragment alive, and it drops results once the view is gone.
     */
    static final class AppListCallback implements ResponseListener {

        private WeakReference<AppListFragment> fragmentRef;

        public AppListCallback(AppListFragment fragment) {
            this.fragmentRef = new WeakReference<AppListFragment>(fragment);
        }

        @Override
        public final void onArray(JSONArray jsonArray) {

        }

        @Override
        public final void onObject(JSONObject jsonObject) {
            AppListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isViewCreated()) return;
            List<AppStoreItem> items = TopicParser.parseItems(jsonObject);
            AppStoreAppInfo topicInfo = TopicParser.parseTopic(jsonObject);
            // 没有更多应用时设置加载状态
            if (items.size() == 0) {
                fragment.listView.setLoadStatus(0);
                fragment.showLoading(false);
            } else {  // next page
                fragment.showLoading(false);
                // An empty adapter marks the first page: this branch sets the items, builds the
                // topic header and attaches the adapter, while later pages only append.
                if (fragment.adapter.getCount() == 0) {
                    fragment.adapter.setItems(items);
                    if (topicInfo != null) {
                        BottomLoadListView list = fragment.listView;
                        View headView = null;
                        // The header is built only when the topic has an image URL; a topic
                        // without one adds no header.
                        if (!TextUtils.isEmpty(topicInfo.iconUrl)) {
                            com.umeng.analytics.MobclickAgent.onEvent(fragment.getActivity(), "appstore_topic_show");
                            headView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.appstore_headview, list, false);
                            ImageLoader.getInstance().displayImage(topicInfo.iconUrl, ((ImageView) headView.findViewById(R.id.appstore_headview_img)), fragment.imageOptions);
                            headView.setTag(topicInfo);
                            headView.setOnClickListener(fragment.topicClickListener);
                        }
                        // Checking the header count keeps a second header from being added if
                        // another first page arrives.
                        if (headView != null && fragment.listView.getHeaderViewsCount() == 0) fragment.listView.addHeaderView(headView);
                    }
                    fragment.listView.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.appendItems(items);
                }
                // Clearing the flag lets the next bottom scroll trigger a load. For example, after
                // page 0 arrives pageIndex becomes 1, so the next load asks for page 1.
                fragment.listView.loading = false;
                fragment.pageIndex++;
            }
        }

        @Override
        public final void onFailure(Throwable throwable) {
            AppListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isViewCreated()) return;
            // On failure pageIndex is left unchanged, so the next load-more asks for the same page
            // again.
            fragment.showLoading(false);
            fragment.listView.loading = false;
        }
    }

    /**
     * One listener is shared by every topic header; it reads the topic from the view tag that
     * onObject sets.
     */
    View.OnClickListener topicClickListener = new TopicClickListener(this);
}
