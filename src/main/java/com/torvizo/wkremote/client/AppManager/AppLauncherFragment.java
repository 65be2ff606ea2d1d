/*
 * Shows the apps of the connected remote device as a draggable grid with folders, and sends an
 * open or install request when an app is tapped. The app list, recommended apps and a white/black
 * list each arrive as event-bus events while the fragment is resumed. Each event replaces a field
 * and calls refreshGrid, which rebuilds gridItems from scratch: it ranks apps, places uninstalled
 * recommendations at index 8 and puts folders first. The inner adapter reads and edits that same
 * gridItems list. onCreateView must run before refreshGrid, because it creates the adapter and the
 * folder store that refreshGrid uses.
 */
package com.torvizo.wkremote.client.AppManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.DynamicGridAdapter;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.DynamicGridView;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.FolderItem;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.LauncherItem;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.TextHolder;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.net.request.OpenTask;
import com.torvizo.wkremote.client.event.request.WhiteBlackListLoader;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.video.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles grid taps and folder edits from the DynamicGridView it builds; top-button actions go to
 * a separate AppActionListener that receives this fragment.
 */
public final class AppLauncherFragment extends BaseFragment implements AdapterView.OnItemClickListener, DynamicGridView.FolderDataListener {

    /**
     * Refreshed from RemoteConfig in onCreateView and whenever a TextHolder event arrives; nothing
     * in this class reads it.
     */
    public String liveChannelName;
    /**
     * Per-package icon URLs that refreshGrid copies onto matching apps; onResume requests icons
     * from the app store only while this is null.
     */
    List<IconEntry> iconEntries;
    /**
     * True between onResume and onPause; showProgress and the empty-view update in
     * setUserVisibleHint do nothing while it is false.
     */
    private boolean resumed;
    /**
     * When an app has no icon URL of its own, packages in this array get a per-package URL on the
     * image host; see iconUrlFor.
     */
    private String[] specialIconPackages = { "com.baidu.tv.settings", "com.baidu.box.resourcemanager",
                                              "com.letv.lecloud.disk"
                                            };
    /**
     * When an app has no icon URL of its own, packages in this array all share one fixed icon URL
     * in iconUrlFor.
     */
    private String[] meleIconPackages = { "com.mele.settings", "com.softwinner.MeleFileManager",
                                              "com.mele.webnav", "com.android.onlineupgrade",
                                              "com.android.browser", "com.android.music"
                                            };
    /**
     * Apps from the last AppListEvent.Arrived; refreshGrid does nothing while this list is empty.
     */
    private List<AppItem> appList = new ArrayList();
    private DynamicGridView appGrid;
    private AppGridAdapter adapter;
    /**
     * Adapter data, with folders first and then top-level apps; refreshGrid inserts into it at
     * index 8 and at the front.
     */
    private List<LauncherItem> gridItems = new LinkedList();
    /**
     * Recommended apps from AppListResponse; refreshGrid recomputes their notInstalled flag.
     */
    private List<AppItem> recmdList = new ArrayList();
    /**
     * Reused system folder with id -1, refilled on every refreshGrid while a white/black list is
     * present.
     */
    private FolderItem headerFolder = new FolderItem();
    /**
     * Null until the first WhiteBlackList event; onResume starts a load only while it is null.
     */
    private WhiteBlackListLoader.WhiteBlackList whiteAndBlackList;
    private View emptyViewClickable;
    private View emptyViewClickable2;
    private ProgressBar progressBar;
    private ImageView picMiji;

    private ResponseListener recmdCallback = new SubItemsCallback(this);

    /**
     * Last launch-statistics task; a new one starts only when none is running, so a tap made
     * during a running report is not reported.
     */
    private AppStatTask launchTask;
    DynamicGridView.TopButtonCallback topBtnCallback = new AppActionListener(this);

    /**
     * Package names in priority order, loaded lazily from preferences; the entry at index i gives
     * a matching app sortRank i.
     */
    PriorityList priorityList;

    /**
     * Created in onCreateView; holds the user folders, the packages each one lists and the highest
     * folder id handed out so far.
     */
    private FolderItem.FolderStore folderManager;

    /**
     * Stores the list as one comma-joined string in the private preferences file that
     * loadPriorityList reads; loadPriorityList reads only the key prioritylist. apply() writes
     * asynchronously.
     */
    static void savePriorityList(AppLauncherFragment fragment, PriorityList list, String key) {
        SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("applauncherfragment", Context.MODE_PRIVATE).edit();
        editor.putString(key, list.toString());
        editor.apply();
    }

    /**
     * Schedules the score dialog after 125 ms; the resumed check in showProgress still applies.
     */
    static void showShortProgress(AppLauncherFragment fragment) {
        fragment.showProgress(125);
    }

    public static AppLauncherFragment newInstance() {
        return new AppLauncherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Subscribe
    public void OnlineConfigSuccess(TextHolder event) {
        liveChannelName = RemoteConfig.getInstance().getLiveChannelName();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // The grid is emptied on each resume and refilled by refreshGrid once the app list event
        // arrives.
        this.gridItems.clear();
        this.adapter.notifyDataSetChanged();
        // Registers the @Subscribe methods for app-list, recommendation, white/black-list and
        // config events; onPause unregisters them.
        EventBus.getInstance().register(this);
        if (this.whiteAndBlackList == null) {
            WhiteBlackListLoader.load(getActivity());
        }
        AppUpdateSettings.getInstance().setEnabled(false);
        AppListLoader.loadAppList(getActivity());
        UdpClient.getInstance();
        DeviceInfo deviceInfo =  UdpClient.getCurrentDevice();
        // Icons are fetched only for a device with an address and server info, and only while
        // iconEntries is still null.
        if ((deviceInfo != null) && (deviceInfo.address != null)
                && deviceInfo.serverInfo != null && iconEntries == null){
            AppStoreApi.getInstance(getActivity());
            AppStoreApi.loadAppIcon(deviceInfo.serverInfo.model, deviceInfo.serverInfo.hostName, recmdCallback);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The host is cast to MainActivity2. Its red dot is hidden, its video search button is
        // hidden when this page becomes visible, and the activity then updates its search and
        // history buttons.
        if (this.getActivity() != null) {
            ((MainActivity2)(this.getActivity())).modeSelectRedPoint.setVisibility(View.GONE);
            if(isVisibleToUser) {
                ((MainActivity2) this.getActivity()).videoSearchButton.setVisibility(View.GONE);
            }
            ((MainActivity2) this.getActivity()).isShowSearchBtn(((MainActivity2) this.getActivity()).videoSearchButton);
            ((MainActivity2) this.getActivity()).isShowHistoryBtn(((MainActivity2) this.getActivity()).videoHistoryLayout);
        }
        // The empty views stay visible unless a device with an address is connected and the grid
        // already holds items; a connected device with 0 grid items still shows them.
        if (resumed && isVisibleToUser) {
            AppUpdateSettings.getInstance().setEnabled(false);
            UdpClient.getInstance();
            DeviceInfo deviceInfo =  UdpClient.getCurrentDevice();
            if (deviceInfo != null && deviceInfo.address != null) {
                if(this.gridItems.size() > 0){
                    setEmptyViewsGone(true);
                }else{
                    setEmptyViewsGone(false);
                }
            }else{
                setEmptyViewsGone(false);
            }
        }
    }

    /**
     * Accepts null, so callers need no check after onDestroyView has cleared the view fields.
     */
    private static void setViewGone(View v, boolean gone) {
        if (v != null)
            if (gone)
                v.setVisibility(View.GONE);
            else
                v.setVisibility(View.VISIBLE);
    }

    /**
     * true hides the progress bar, both help views and the image, and clears the image; false
     * shows them all and sets the drawable again.
     */
    private void setEmptyViewsGone(boolean b) {
        if (b){
            setViewGone(this.progressBar, true);
            setViewGone(this.emptyViewClickable, true);
            setViewGone(this.emptyViewClickable2, true);
            setViewGone(this.picMiji, true);
            if (this.picMiji != null) this.picMiji.setImageResource(0);
        } else {
            setViewGone(this.progressBar, false);
            setViewGone(this.emptyViewClickable, false);
            setViewGone(this.emptyViewClickable2, false);
            setViewGone(this.picMiji, false);
            if (this.picMiji != null) this.picMiji.setImageResource(com.torvizo.wkremote.client.R.drawable.miji);
        }
    }

    private void setGridGone(boolean b){
        if(b){
            setViewGone(this.appGrid, true);
        }else{
            setViewGone(this.appGrid, false);
        }
    }

    @Override
    public String getPageName() {
        return "AppLauncherFragment";
    }

    @Override
    public void onPause() {
        // The bus is unregistered first, so no list event can call refreshGrid while paused; any
        // drag in progress is then stopped.
        EventBus.getInstance().unregister(this);
        this.appGrid.stopDrag();
        this.resumed = false;
        super.onPause();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(com.torvizo.wkremote.client.R.layout.fragment_app_launcher, container, false);

        appGrid = (DynamicGridView) root.findViewById(com.torvizo.wkremote.client.R.id.app_grid);
        appGrid.setOnItemClickListener(this);
        appGrid.setTopBtnCallBack(topBtnCallback);
        appGrid.setFolderDataChangedListener(this);
        emptyViewClickable =  root.findViewById(com.torvizo.wkremote.client.R.id.empty_view_clickable);
        emptyViewClickable2 = root.findViewById(com.torvizo.wkremote.client.R.id.empty_view_clickable2);
        progressBar = (ProgressBar) root.findViewById(com.torvizo.wkremote.client.R.id.progress_bar);
        picMiji = (ImageView) root.findViewById(com.torvizo.wkremote.client.R.id.pic_miji);
        // Both empty views share one HelpPageClickListener that is bound to this fragment.
        HelpPageClickListener helpPageClickListener = new HelpPageClickListener(this);
        emptyViewClickable.setOnClickListener(helpPageClickListener);
        emptyViewClickable2.setOnClickListener(helpPageClickListener);

        adapter = new AppGridAdapter(getActivity());
        appGrid.setAdapter(adapter);
        liveChannelName = RemoteConfig.getInstance().getLiveChannelName();
        // refreshGrid and onFolderDataChanged both use this store, so it must exist before either
        // of them runs.
        this.folderManager = new FolderItem.FolderStore(this.getActivity());
        return root;
    }

    @Override
    public void onDestroyView() {
        // Only the view references are cleared; adapter, gridItems and folderManager remain, and
        // setViewGone accepts the nulls.
        super.onDestroyView();
        appGrid = null;
        emptyViewClickable = null;
        emptyViewClickable2 = null;
        progressBar = null;
        picMiji = null;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        LauncherItem launcherItem = (LauncherItem) parent.getAdapter().getItem(position);
        // Taps on folders are ignored here.
        if (launcherItem instanceof FolderItem) {
            return;
        }
        AppItem app = (AppItem)launcherItem;
        String pkn = app.packageName;

        MobclickAgent.onEvent(getActivity(), "launch", pkn);

        // An installed app gets an open request to the current device. Any other app gets an
        // install request built from its category, package and title, and is marked installed
        // right away so the grid redraws it.
        if (!app.notInstalled) {
            OpenTask openTask = new OpenTask();
            UdpClient.getInstance();
            String packageOpenUrl = RemoteUrlBuilder.buildOpenAppUrl(UdpClient.getCurrentDevice(), pkn);
            openTask.send(packageOpenUrl);
            Toast toast = Toast.makeText(getActivity(), com.torvizo.wkremote.client.R.string.open_app_notify, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            MobclickAgent.onEvent(getActivity(), "TV_APP_LIST_OPEN_APP", pkn);
        } else {
            UdpClient.getInstance();
            String installUrl = RemoteUrlBuilder.buildInstallUrl(UdpClient.getCurrentDevice(), app.category, pkn, app.title, "");
            new InstallTask().start(new String[]{installUrl});
            if (app.notInstalled) {
                app.notInstalled = false;
                refreshGrid();
            }
            MobclickAgent.onEvent(getActivity(), "TV_APP_LIST_RECMD_INSTALL", pkn);
        }
        // Opening the app clears its update mark, so the red dot disappears on the next redraw.
        if (app.hasUpdate) {
            app.hasUpdate = false;
            refreshGrid();
        }
        if (launchTask == null || launchTask.status != AsyncTask.Status.RUNNING) {
            launchTask = new AppStatTask(getActivity(), "0", "2", new String[]{pkn});
            launchTask.start();
        }
        // Schedules the score dialog after 333 ms if the fragment is resumed.
        showProgress(333);
        // When the stored flag startappandintent is true, the host switches to its remote tab
        // after every open or install.
        boolean isopenstartnotify = com.torvizo.wkremote.client.PreferenceHelper.getPreferenceBoolean(getActivity(), "startappandintent", false);
        if (isopenstartnotify) {
            ((MainActivity2) getActivity()).selectRemoteTab();
        }
    }

    @Subscribe
    public void onAppListArrived(AppListEvent.Arrived event) {
        // The new list replaces appList. An empty list hides the grid and shows the empty views,
        // and refreshGrid then returns without touching gridItems.
        this.appList = event.apps;
        if(this.appList.size() > 0){
            setGridGone(false);
            setEmptyViewsGone(true);
        }else{
            setGridGone(true);
            setEmptyViewsGone(false);
        }
        refreshGrid();
    }

    @Subscribe
    public void onRecmdListArrived(AppListResponse event) {
        // Like onWhiteAndBlackArrived, this reruns refreshGrid, which returns early until the app
        // list has arrived.
        this.recmdList = event.items;
        refreshGrid();
    }

    @Subscribe
    public void onWhiteAndBlackArrived(WhiteBlackListLoader.WhiteBlackList event) {
        this.whiteAndBlackList = event;
        refreshGrid();
    }

    /**
     * Shows the score dialog through PreferenceUtil after delayMs milliseconds, and only while
     * resumed.
     */
    private void showProgress(int delayMs) {
        if (resumed)
            PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), delayMs);
    }

    /**
     * Parses the stored list only on the first call. If no activity is attached at that moment, an
     * empty list is cached and the stored list is not read later.
     */
    final void loadPriorityList() {
        if (priorityList == null) {
            String prefVal = "";
            if (getActivity() != null) {
                SharedPreferences pref = getActivity().getSharedPreferences("applauncherfragment", Context.MODE_PRIVATE);
                prefVal = pref.getString("prioritylist", "");
            }
            priorityList = PriorityList.parse(prefVal);
        }
    }

    /**
     * Counts apps ranked below the base rank, i.e. those from the priority list or the whitelist;
     * for example, 2 prioritized and 3 whitelisted apps give 5. After the rank sort no base-rank
     * app sits before this index, and the rank check in the folder loop skips any other app at or
     * after it.
     */
    private int countNewItems() {
        int ret = 0;
        if (gridItems.size() > 0) {
            for (LauncherItem item : gridItems) {
                if ((item instanceof AppItem) && (((AppItem) item).sortRank < 0x000BBBBC)) {
                    ret++;
                }
            }
        }
        return ret;
    }

    final void refreshGrid() {
        // Nothing is rebuilt until the app list has arrived, so earlier recommendation or
        // whitelist events only store their data.
        if (appList == null || appList.size() <= 0) {
            return;
        }

        loadPriorityList();
        // Rebuilt from appList every time, so the folder and recommendation entries from the last
        // pass are dropped.
        gridItems.clear();
        gridItems.addAll(appList);

        // Every app starts at the base rank; the passes below lower it for whitelisted and
        // prioritized packages, and a lower rank sorts earlier.
        for (LauncherItem item : gridItems) {
            if (item instanceof AppItem) {
                ((AppItem) item).sortRank = 0x000BBBBC;
                ((AppItem) item).notInstalled = false;
            }
        }

        if (whiteAndBlackList != null) {
            // Each whitelist entry keeps its position as order and the list is then sorted by
            // name, so every app can be found by binary search. The third entry, for example, gets
            // rank 0x000AAAAB + 2, below the base rank. If a name appears twice, which of its
            // orders is found is not defined.
            ArrayList<SortKey> wbList = new ArrayList<SortKey>(whiteAndBlackList.whiteList.size());
            int curIndex = 0;
            for (String one : whiteAndBlackList.whiteList) {
                SortKey key = new SortKey();
                key.name = one;
                key.order = curIndex;
                wbList.add(key);
                curIndex++;
            }
            Comparator<SortKey> comparator = new NameComparator();
            Collections.sort(wbList, comparator);

            for (LauncherItem item : gridItems) {
                if (item instanceof AppItem) {
                    int idx = Collections.binarySearch(wbList, new SortKey(((AppItem) item).packageName), comparator);
                    if (idx >= 0) {
                        SortKey found = wbList.get(idx);
                        ((AppItem) item).sortRank = found.order + 0x000AAAAB;
                    }
                }
            }
        }

        // Priority-list matches, compared case-insensitively, replace any whitelist rank with the
        // list index, so they sort first. A package listed twice keeps its later index: the list
        // a,b,a gives a rank 2.
        for (int i = 0; i < priorityList.size(); i++) {
            String pkn = priorityList.get(i);
            for (LauncherItem item : gridItems) {
                if (item instanceof AppItem) {
                    if (pkn.equalsIgnoreCase(((AppItem) item).packageName)) {
                        ((AppItem) item).sortRank = i;
                    }
                }
            }
        }

        // Recommendations are only considered when at least 8 apps are listed. gridItems is first
        // sorted by package name so binarySearch can find installed packages. Each recommended app
        // is flagged notInstalled when it is not found, and cleared when it is.
        if (recmdList.size() > 0 && gridItems.size() >= 8) {
            Comparator<LauncherItem> cmpr = new PackageNameComparator();

            // Collections.sort is stable, so the later rank sort keeps this name order among apps
            // of equal rank.
            Collections.sort(gridItems, cmpr);
            for (AppItem item : recmdList) {
                int idx = Collections.binarySearch(gridItems, item, cmpr);
                item.notInstalled = idx < 0;
            }
        }

        // Each server icon URL goes onto the first grid app whose package matches exactly; apps
        // without an entry keep whatever iconUrl they already had.
        if (iconEntries != null && !iconEntries.isEmpty()) {
            for (IconEntry entry : iconEntries) {
                for (LauncherItem item : gridItems) {
                    if (item instanceof AppItem) {
                        if (entry.packageName.equals(((AppItem) item).packageName)) {
                            ((AppItem) item).iconUrl = entry.iconUrl;
                            break;
                        }
                    }
                }
            }
        }
        // All ranks lie between 0 and 0x000CCCCC, so the subtraction in RankComparator can't
        // overflow; ties keep their current order because the sort is stable.
        Collections.sort(gridItems, new RankComparator());
        int insertedCountBeforeVisible = 0;
        if (recmdList.size() > 0 && gridItems.size() >= 8) {
            for (AppItem item : recmdList) {
                if (item.notInstalled) {
                    // Each insertion at index 8 pushes the earlier ones right, so uninstalled
                    // recommendations appear from position 8 in reverse recmdList order. The size
                    // check above keeps index 8 valid.
                    gridItems.add(8, item);
                    insertedCountBeforeVisible++;
                }
            }
        }

        List<AppItem> inFolderApps = new ArrayList<>();
        List<FolderItem> tmpFolders = new ArrayList<>();

        if (whiteAndBlackList != null) {
            // Apps ranked below the base rank (prioritized or whitelisted) and the inserted
            // recommendations stay on the top level. Every app at the base rank goes into the
            // header folder, also those sorted before the recommendations inserted at index 8.
            int newItemCount = countNewItems();

            // The header folder takes the store's system folder name and id -1, and is refilled
            // from scratch.
            headerFolder.title = this.folderManager.systemFolderName;
            headerFolder.folderId = -1;
            headerFolder.clearItems();
            for (int idx = newItemCount; idx < gridItems.size(); idx++) {
                LauncherItem launcherItem = gridItems.get(idx);
                if (launcherItem instanceof AppItem && ((AppItem) launcherItem).sortRank == 0x000BBBBC) {
                    headerFolder.addItem((AppItem) launcherItem);
                    inFolderApps.add((AppItem) launcherItem);
                }
            }
            tmpFolders.add(headerFolder);
        }

        // Each stored folder is refilled with the grid apps whose package it lists, and it is
        // shown only when at least one such app is in the grid.
        for (FolderItem folder : this.folderManager.getFolders()) {
            folder.clearItems();
            for (LauncherItem item : gridItems) {
                if (item instanceof AppItem) {
                    if (folder.containsPackage(((AppItem) item).packageName)) {
                        inFolderApps.add((AppItem) item);
                        folder.addItem((AppItem) item);
                    }
                }
            }
            if (folder.items.size() > 0) {
                tmpFolders.add(folder);
            }
        }
        // Folders are ordered by folderId, so the header folder with id -1 comes before stored
        // folders with larger ids. All folders go ahead of the apps, and every app placed in any
        // folder is removed from the top level.
        Collections.sort(tmpFolders, new FolderComparator());
        gridItems.addAll(0, tmpFolders);
        gridItems.removeAll(inFolderApps);
        adapter.notifyDataSetChanged();
        setGridGone(false);
    }

    @Override
    public void onFolderDataChanged() {
        // The FolderItems now in the grid, in grid order, become the store's folder list and are
        // saved before refreshGrid regroups the apps from them.
        if (this.folderManager != null) {
            FolderItem.FolderStore store = this.folderManager;
            List<FolderItem> newFolders = new ArrayList<>();
            for (LauncherItem item : gridItems) {
                if (item instanceof FolderItem) {
                    newFolders.add((FolderItem) item);
                }
            }
            store.folders.clear();
            store.folders.addAll(newFolders);

            this.folderManager.saveFolders();

            refreshGrid();
        }
    }

    /**
     * Pairs a package name with an icon URL that refreshGrid puts onto the matching app.
     */
    final class IconEntry {
        public String packageName;
        public String iconUrl;
    }

    /**
     * Adapter over gridItems that also lets the grid edit the list; each edit notifies the grid at
     * once.
     */
    private final class AppGridAdapter extends DynamicGridAdapter {

        private LayoutInflater inflater;

        @Override
        public Object getItem(int i) { return getItemAt(i); }

        public AppGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports no items once the fragment is detached from its activity.
            return (getActivity() != null) ?
                    gridItems.size() : 0;
        }

        @Override
        public void addItem(LauncherItem item) {
            gridItems.add(item);
            notifyDataSetChanged();
        }

        @Override
        public void removeItem(LauncherItem item) {
            gridItems.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public LauncherItem removeItemAt(int position) {
            LauncherItem launcherItem = gridItems.remove(position);
            notifyDataSetChanged();
            return launcherItem;
        }

        @Override
        public boolean combineItems(int position1, int position2) {
            if (position1 == position2) return false;
            LauncherItem item1 = getItemAt(position1);
            LauncherItem item2 = getItemAt(position2);

            if (item1 instanceof FolderItem || ((AppItem) item1).notInstalled) {
                return false;
            } else if (item2 instanceof FolderItem) {
                gridItems.remove(item1);
                ((FolderItem) item2).addItem((AppItem) item1);
                notifyDataSetChanged();
            } else {
                if ((((AppItem) item1).notInstalled) || (((AppItem) item2).notInstalled)) {
                    return false;
                }

                gridItems.remove(item1);
                gridItems.remove(item2);
                FolderItem folderItem = new FolderItem((AppItem) item1, (AppItem) item2);
                folderItem.title = getActivity().getResources().getString(com.torvizo.wkremote.client.R.string.folder_default_name);
                // The new id comes from incrementing the store's maxFolderId.
                folderItem.folderId = ++folderManager.maxFolderId;

                // The new folder goes right after the leading folders; with the header folder and
                // two user folders in front, it lands at index 3.
                int folderCount = 0;
                for (LauncherItem item : gridItems) {
                    if (item instanceof FolderItem) {
                        folderCount++;
                    }
                }
                gridItems.add(folderCount, folderItem);
                notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public LauncherItem getItemAt(int position) {
            // An out-of-range position gives null instead of throwing.
            if ((gridItems.size() > position) && (position >= 0)) {
                return gridItems.get(position);
            }
            return null;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused only when it carries a ViewHolder tag; otherwise item_app
            // is inflated and its child views are looked up once.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(com.torvizo.wkremote.client.R.layout.item_app, viewGroup, false);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.icon);
                holder.label = (TextView) view.findViewById(com.torvizo.wkremote.client.R.id.label);
                holder.upArrow = (ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.up);
                holder.redDot = (ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.red);
                holder.itemRoot = (RelativeLayout) view.findViewById(com.torvizo.wkremote.client.R.id.item_app_list_root);

                // folder related item
                holder.folderThumbnail = (RelativeLayout) view.findViewById(com.torvizo.wkremote.client.R.id.icon_folder_thumbnail);
                holder.thumbs.add((ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.thumb_top_left));
                holder.thumbs.add((ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.thumb_top_right));
                holder.thumbs.add((ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.thumb_bottom_left));
                holder.thumbs.add((ImageView) view.findViewById(com.torvizo.wkremote.client.R.id.thumb_bottom_right));

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            LauncherItem item = gridItems.get(i);
            if (item instanceof AppItem) {
                AppItem app = (AppItem) item;
                ImageLoader.getInstance().displayImage(iconUrlFor(app), holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.folderThumbnail.setVisibility(View.GONE);

                // Only priority-list ranks fall below 0x000AAAAA, since whitelist ranks start at
                // 0x000AAAAB and the base rank is higher, so the up arrow marks prioritized apps.
                if (app.sortRank < 0x000AAAAA) {
                    holder.upArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.upArrow.setVisibility(View.GONE);
                }
                if (app.hasUpdate) {
                    holder.redDot.setVisibility(View.VISIBLE);
                } else {
                    holder.redDot.setVisibility(View.GONE);
                }
                holder.label.setText(app.title);
                holder.iconDirty = false;
            } else {
                holder.label.setText(item.title);
                holder.redDot.setVisibility(View.GONE);
                holder.upArrow.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.folderThumbnail.setVisibility(View.VISIBLE);
                List<LauncherItem> apps = ((FolderItem) item).items;
                int size = apps.size();
                // A folder shows up to four member icons; unused slots are cleared so a recycled
                // view keeps no old icon.
                for (int j = 0;j < 4; j++) {
                    if (j < size) {
                        AppItem innerApp = (AppItem) apps.get(j);
                        ImageLoader.getInstance().displayImage(iconUrlFor(innerApp), holder.thumbs.get(j));
                    } else {
                        holder.thumbs.get(j).setImageDrawable(null);
                    }
                }
            }
            return view;
        }

        /**
         * Picks the first available icon URL: the app's iconUrl, then its fallbackIconUrl, then a
         * per-package URL for specialIconPackages, then one shared URL for meleIconPackages, and
         * otherwise the current device's icon URL from RemoteUrlBuilder. Entries of the first
         * array are lowercased before the compare but pkn is not.
         */
        private String iconUrlFor(AppItem app) {
            boolean inwhitelist = false;
            String pkn = app.packageName;
            String[] mitem = AppLauncherFragment.this.specialIconPackages;
            int len = mitem.length;
            for (int i = 0; i < len; i++) {
                String item = mitem[i];
                if (item.trim().toLowerCase().equals(pkn)) {
                    inwhitelist = true;
                    break;
                }
            }
            boolean isspecialdevice = false;
            String[] mspecialitem = AppLauncherFragment.this.meleIconPackages;
            int mspeciallen = mspecialitem.length;
            for (int i = 0; i < mspeciallen; i++) {
                String specialitem = mspecialitem[i];
                if (specialitem.trim().equals(pkn)) {
                    isspecialdevice = true;
                    break;
                }
            }
            String iconUrl;
            if (!TextUtils.isEmpty(app.iconUrl)) {
                iconUrl = app.iconUrl;
            } else if (!TextUtils.isEmpty(app.fallbackIconUrl)) {
                iconUrl = app.fallbackIconUrl;
            } else if (inwhitelist) {
                iconUrl = "http://img.example/pkg/icon/" + pkn + ".png";
            } else if (isspecialdevice) {
                iconUrl = "http://img.example/pkg/icon/com.mele.mele.png";
            } else {
                UdpClient.getInstance();
                iconUrl = RemoteUrlBuilder.buildIconUrl(UdpClient.getCurrentDevice(), app.packageName);
            }
            return iconUrl;
        }
    }

    /**
     * Orders folders by ascending folderId through subtraction.
     */
    public final static class FolderComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            FolderItem fe1 = (FolderItem) lhs;
            FolderItem fe2 = (FolderItem) rhs;
            return (fe1.folderId - fe2.folderId);
        }
    }

    /**
     * Orders apps by ascending sortRank; any pair that includes a non-app compares equal.
     */
    public final static class RankComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            LauncherItem ae1 = (LauncherItem) lhs;
            LauncherItem ae2 = (LauncherItem) rhs;
            if ((ae1 instanceof AppItem) && (ae2 instanceof AppItem)) {
                return ((AppItem) ae1).sortRank - ((AppItem) ae2).sortRank;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders apps by package name, ignoring case; any pair that includes a non-app compares equal.
     */
    public final static class PackageNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            LauncherItem ae1 = (LauncherItem) lhs;
            LauncherItem ae2 = (LauncherItem) rhs;
            if ((ae1 instanceof AppItem) && (ae2 instanceof AppItem)) {
                return ((AppItem) ae1).packageName.compareToIgnoreCase(((AppItem) ae2).packageName);
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders keys by name, ignoring case; refreshGrid must use the same comparator for sorting and
     * for binarySearch.
     */
    public final static class NameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            SortKey key1 = (SortKey) lhs;
            SortKey key2 = (SortKey) rhs;
            return key1.name.compareToIgnoreCase(key2.name);
        }
    }

    /**
     * Child views of one item_app cell, cached in the view's tag. thumbs holds the folder
     * thumbnails in top-left, top-right, bottom-left, bottom-right order, which matches the index
     * j in getView.
     */
    private final static class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView upArrow;
        ImageView redDot;
        RelativeLayout itemRoot;

        // folder related item
        RelativeLayout folderThumbnail;
        List<ImageView> thumbs = new ArrayList<>();
        boolean iconDirty;
    }

    /**
     * A whitelist package name with its position in the whitelist; the one-argument constructor
     * builds a search key whose order is unused.
     */
    public final static class SortKey {
        public String name = "";
        public int order = 0;

        public SortKey() {}

        public SortKey(String name) {
            this.name = name;
        }
    }

    /**
     * One app in the grid. packageName identifies it for ranking, folders and icons, and sortRank
     * orders the grid, with lower values first.
     */
    public final static class AppItem extends LauncherItem {

        public String packageName;
        public String className;
        public String versionName;
        public String category;
        public boolean selected;
        public boolean notInstalled;
        public boolean hasUpdate;
        public int sortRank;
        public String iconUrl;
        public String fallbackIconUrl;
        public long installTime;

        public AppItem() {
            // Starts above the base rank that refreshGrid gives installed apps, so a
            // recommendation that never goes through the ranking keeps this higher value.
            this.sortRank = 0x000CCCCC;
            this.viewType = 0;
        }
    }

    /**
     * Package names kept as one comma-separated string. parse splits on commas and skips empty
     * parts, and toString joins with commas but no trailing one: "a,,b" parses to [a, b] and
     * prints back as "a,b". A name that contains a comma would split in two.
     */
    public final static class PriorityList extends LinkedList<String> {

        public static PriorityList parse(String listExpression) {
            PriorityList list = new PriorityList();
            if (!TextUtils.isEmpty(listExpression)) {
                String[] items = listExpression.split(",");
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        list.add(item);
                    }
                }
            }
            return list;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            for (String item : this) {
                builder.append(item);
                builder.append(",");
            }

            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }

            return builder.toString();
        }
    }
}
