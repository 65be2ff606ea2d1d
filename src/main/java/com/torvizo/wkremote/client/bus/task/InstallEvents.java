package com.torvizo.wkremote.client.bus.task;

/**
 * Holder for the TV's reply to an install request, kept as text.
 */
public final class InstallEvents {

    /**
     * Reply of the TV to an install request, e.g. containing "enqueued", "inqueue" or "installed".
     */
    public static final class InstallResultEvent {
        public String message;

        public InstallResultEvent(String message) {
            this.message = message;
        }
    }
}
