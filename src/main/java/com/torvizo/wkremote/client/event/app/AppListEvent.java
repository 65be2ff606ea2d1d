/*
 * Holds the bus event that carries the TV's installed apps, posted by AppUpdateSettings and handed
 * again to late subscribers.
 */
package com.torvizo.wkremote.client.event.app;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;

import java.util.List;

public final class AppListEvent {

    /**
     * The apps installed on the TV.
     */
    public static final class Arrived {
        public List<AppLauncherFragment.AppItem> apps;

        public Arrived(List<AppLauncherFragment.AppItem> apps) {
            this.apps = apps;
        }
    }
}
