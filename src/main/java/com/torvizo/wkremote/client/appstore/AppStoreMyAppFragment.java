/*
 * Lists the device's apps that have a newer version in the app store. When the device app list
 * arrives, it keeps the apps and asks for store data on their packages. It reuses the checker's
 * cached result instead when the device host has not changed. When store data arrives, it keeps
 * each store app whose version is higher than the installed one and shows it with the device's own
 * icon and title. Event handlers run only while the fragment is resumed, and they skip the list
 * when its view is gone.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.event.task.AppUpdateChecker;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AppStoreMyAppFragment extends BaseFragment {
    private MyAppAdapter adapter;
    private ListView listView;
    /**
     * Rebuilt on each update result and handed to the adapter as its items.
     */
    private List<AppStoreItem> appList;
    /**
     * Allows only digits and dots, including the empty string; any other version text is never
     * treated as newer.
     */
    private Pattern versionPattern = Pattern.compile("^[0-9.]*$");
    /**
     * The last app list from the device; update results are ignored until it is set.
     */
    private List<AppLauncherFragment.AppItem> localApps;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_appstore_myapp, container, false);
        this.adapter = new MyAppAdapter(getActivity());
        this.listView = (ListView) v.findViewById(R.id.appstore_myapp_list);
        this.listView.setAdapter(this.adapter);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.listView = null;
        // Clearing these makes the event handlers skip updating the list after the view is gone.
        this.adapter = null;
    }

    @com.squareup.otto.Subscribe
    public final void onDownLoadArrived(DownloadEvent downloadEvent) {
        if (this.adapter != null) {
            MyAppAdapter myAppAdapter = this.adapter;
            // The event is stored on the adapter before the refresh, so the rows redraw with the
            // new progress.
            myAppAdapter.downloadEvent = downloadEvent;
            myAppAdapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    public final void onAppListArrived(AppListEvent.Arrived appListEvent) {
        if (appListEvent != null && appListEvent.apps.size() > 0) {
            this.localApps = new ArrayList<>();
            List<String> packageNames = new ArrayList<>();
            for (AppLauncherFragment.AppItem appItem : appListEvent.apps) {
                this.localApps.add(appItem);
                packageNames.add(appItem.packageName);
            }
            if (packageNames.size() > 0) {
                AppUpdateChecker checker = AppUpdateChecker.getInstance();
                FragmentActivity activity = getActivity();
                if (activity != null && packageNames.size() != 0) {
                    String hostAddress = null;
                    UdpClient.getInstance();
                    DeviceInfo currentDevice = UdpClient.getCurrentDevice();
                    if (currentDevice != null && currentDevice.address != null) {
                        hostAddress = currentDevice.address.getHostAddress();
                    }
                    boolean sameHost;
                    // A host counts as the same when a host was stored before and the current one
                    // is either empty or equal to it. For example, a stored host and no current
                    // device still count as the same. Any other case stores the new host.
                    if (!TextUtils.isEmpty(checker.lastHost) && (TextUtils.isEmpty(hostAddress) || hostAddress.equals(checker.lastHost))) {
                        sameHost = true;
                    } else {
                        checker.lastHost = hostAddress;
                        sameHost = false;
                    }
                    // the cached result is reused while the device stays the same
                    if (sameHost && checker.lastResult != null && checker.lastResult.apps != null) {
                        // Reposting the cached result makes onCheckAppStoreUpdateArrived rebuild
                        // the list without a network request.
                        EventBus.getInstance().post(checker.lastResult);
                    } else {
                        AppStoreApi.getInstance(activity);
                        AppStoreApi.loadMyApps(activity, packageNames, checker.new UpdateCallback());
                    }
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public final void onCheckAppStoreUpdateArrived(AppUpdateChecker.UpdateResult updateResult) {
        // A result is used only when it has apps and the device list has already arrived.
        if (updateResult != null && updateResult.apps != null && updateResult.apps.size() != 0 && this.localApps != null && updateResult.apps != null && updateResult.apps.size() > 0) {
            if (this.appList == null) {
                this.appList = new ArrayList<>();
            } else {
                // The same list object is reused and cleared, since the adapter may already hold
                // it.
                this.appList.clear();
            }
            UdpClient.getInstance();
            DeviceInfo currentDevice = UdpClient.getCurrentDevice();
            for (AppStoreItem appStoreItem : updateResult.apps) {
                for (AppLauncherFragment.AppItem appItem : this.localApps) {
                    // The local item's className is used as the installed version string and
                    // compared with the store's versionName.
                    if (appStoreItem.packageName.equals(appItem.packageName) && isNewerVersion(appItem.className, appStoreItem.versionName)) {
                        AppStoreItem appStoreItem2 = new AppStoreItem();
                        // The icon comes from the device by package name rather than from the
                        // store icon URL.
                        appStoreItem2.iconUrl = RemoteUrlBuilder.buildIconUrl(currentDevice, appItem.packageName);
                        appStoreItem2.appTitle = appItem.title;
                        appStoreItem2.sizeText = appStoreItem.sizeText;
                        appStoreItem2.summary = appStoreItem.summary;
                        appStoreItem2.versionName = appStoreItem.versionName;
                        appStoreItem2.downloadUrl = appStoreItem.downloadUrl;
                        appStoreItem2.packageName = appStoreItem.packageName;
                        this.appList.add(appStoreItem2);
                    }
                }
            }
            // Without a view, the filtered list is kept but not shown.
            if (this.adapter != null && this.listView != null) {
                MyAppAdapter myAppAdapter = this.adapter;
                myAppAdapter.items = this.appList;
                myAppAdapter.notifyDataSetChanged();
            }
        }
    }

    // true when the dotted numeric version "available" is higher than "installed"
    private boolean isNewerVersion(String installed, String available) {
        boolean newer = false;
        if (this.versionPattern.matcher(installed).matches() && this.versionPattern.matcher(available).matches()) {
            // Segments are compared from the left, and the first unequal pair decides the result.
            // For example, installed "1.2" against available "1.10" compares 2 with 10, so the
            // result is true.
            String[] split = installed.split("[.]");
            String[] split2 = available.split("[.]");
            int i = 0;
            while (i < split.length && i < split2.length) {
                // An empty segment, as in "1..2" or an empty version, gives false.
                if (TextUtils.isEmpty(split[i]) || TextUtils.isEmpty(split2[i])) {
                    return newer;
                }
                try {
                    int parseInt = Integer.parseInt(split[i]);
                    int parseInt2 = Integer.parseInt(split2[i]);
                    if (parseInt == parseInt2) {
                        i++;
                        continue;
                    }
                    if (parseInt < parseInt2) {
                        newer = true;
                    }
                    return newer;
                } catch (Exception e) {
                    // A segment too large for an int, such as "99999999999", fails to parse and
                    // gives false.
                    return newer;
                }
            }
            // When all shared segments are equal, more segments means newer. For example, "1.2"
            // against "1.2.1" is true, while "1.2.1" against "1.2" is false.
            if (split.length < split2.length) {
                newer = true;
            }
        }
        return newer;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Opening this screen clears the update hint.
        AppUpdateSettings.getInstance().setUpdateHint(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events reach this fragment
        // only while it is in the foreground.
        EventBus.getInstance().register(this);
    }

    @Override
    public final void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    public static AppStoreMyAppFragment newInstance() {
        return new AppStoreMyAppFragment();
    }
}
