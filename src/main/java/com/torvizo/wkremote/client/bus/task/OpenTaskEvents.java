package com.torvizo.wkremote.client.bus.task;

/**
 * Holder for the bus event that answers an open-app request.
 */
public final class OpenTaskEvents {

    /**
     * Result of asking the TV to open an app.
     */
    public static final class OpenResultEvent {
        public boolean success;

        public OpenResultEvent(boolean success) {
            this.success = success;
        }
    }
}
