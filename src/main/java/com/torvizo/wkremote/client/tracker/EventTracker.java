package com.torvizo.wkremote.client.tracker;

/**
 * Keeps the name of the app the TV reports in the foreground (message 2099) as the dogtag;
 * selecting a device clears it with track("", "").
 */
public final class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public String dogtag;

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String packageName, String name) {
        // Only the name is kept. The package name is not stored.
        dogtag = name;
    }
}
