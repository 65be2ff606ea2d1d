/*
 * Holds one parsed app-list reply: its status, its hash and the app items, which start as an empty
 * list.
 */
package com.torvizo.wkremote.client.AppManager;

import java.util.ArrayList;
import java.util.List;

public final class AppListResponse {
    public String hash;
    public String status;
    public List<AppLauncherFragment.AppItem> items = new ArrayList<>();
}
