package com.torvizo.wkremote.client.bus.task;

/**
 * Holds the event ResultToast posts after each TV command.
 */
public final class HttpActionEvents {

    /**
     * Result of a TV command; messageRes is the string resource to show, 0 for none.
     */
    public static final class HttpActionResult {
        public int messageRes;

        public HttpActionResult(int messageRes) {
            this.messageRes = messageRes;
        }
    }
}
