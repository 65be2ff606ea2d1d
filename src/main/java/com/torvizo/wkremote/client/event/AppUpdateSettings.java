package com.torvizo.wkremote.client.event;

import android.text.TextUtils;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.torvizo.diag.StorageInfo;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.ExecutorProvider;
import com.torvizo.wkremote.client.bus.task.UninstallEvents;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.manager.UdpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV's installed apps as the screens see them. setEnabled loads the helper's list
 * (?action=list) in the background and posts it as AppListEvent.Arrived; a screen that registers on
 * the bus later is handed the last list at once. An uninstall's result loads the list again.
 */
public final class AppUpdateSettings {
    /**
     * Created eagerly. The constructor registers on the bus, so the uninstall subscriber and the
     * producer work from the first use.
     */
    private static final AppUpdateSettings instance = new AppUpdateSettings();
    /**
     * Written on the executor thread and read by the producer on the main thread.
     */
    private volatile AppListEvent.Arrived appListEvent;
    private boolean updateHint;
    /**
     * The TV's last storage heartbeat (UDP 2103), kept by the remote pads for the speed ball.
     */
    public StorageInfo storageInfo;
    /**
     * Set when the TV's apps have changed (an uninstall was asked for), so the next load skips any
     * cached reply.
     */
    public volatile boolean appListChanged;

    private AppUpdateSettings() {
        EventBus.getInstance().register(this);
    }

    public static AppUpdateSettings getInstance() {
        return instance;
    }

    /**
     * Asks the current TV for its app list; expire adds a timestamp so no cached reply is used.
     * Without a current TV nothing is asked.
     */
    public void setEnabled(boolean expire) {
        UdpClient.getInstance();
        // A pending change forces a fresh load once, even when expire is false.
        final String url = RemoteUrlBuilder.buildListUrl(UdpClient.getCurrentDevice(), expire || appListChanged);
        // With no current TV, appListChanged stays set for the next attempt.
        if (TextUtils.isEmpty(url)) return;
        // The flag is cleared as soon as the load is queued.
        appListChanged = false;
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String reply = HttpHelper.httpGet(url);
                // With no reply nothing is posted, and the last list stays.
                if (reply == null) return;
                List<AppItem> apps = new ArrayList<AppItem>();
                try {
                    // One object per app: packageName, title, versionName, apkPath (under
                    // /system/app for preloaded apps) and size in bytes.
                    JSONArray array = new JSONArray(reply);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        AppItem app = new AppItem();
                        app.packageName = json.optString("packageName");
                        app.title = json.optString("title");
                        // the screens read the installed version from className, the apk path
                        // from versionName and the size from installTime
                        app.className = json.optString("versionName");
                        app.versionName = json.optString("apkPath");
                        app.installTime = json.optLong("size");
                        apps.add(app);
                    }
                } catch (JSONException e) {
                    // One malformed entry drops the whole reply. Nothing is posted, and the
                    // previous list stays.
                    return;
                }
                AppListEvent.Arrived arrived = new AppListEvent.Arrived(apps);
                // The list is stored before posting, so a screen that registers later is handed
                // the same list.
                appListEvent = arrived;
                EventBus.getInstance().post(arrived);
            }
        });
    }

    @Subscribe
    public void onUninstallResult(UninstallEvents.UninstallResult result) {
        // Every result reloads the list, FAILURE and UNKNOWN included.
        setEnabled(false);
    }

    /**
     * Forgets the last list, which belongs to the TV used before.
     */
    public void clearAppList() {
        // The producer then returns null, so new subscribers get no list until the next load.
        appListEvent = null;
    }

    @Produce
    public AppListEvent.Arrived produceAppList() {
        return appListEvent;
    }

    public void setUpdateHint(boolean show) {
        updateHint = show;
    }
}
