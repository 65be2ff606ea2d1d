package com.torvizo.wkremote.client.bus.task;

/**
 * Holder for the bus event that reports a live-channel request.
 */
public final class ChannelEvents {

    public enum State {
        SUCCESS, UNKNOWN
    }

    /**
     * Result of asking the TV to open a live channel.
     */
    public static final class ChannelResult {
        public State state;

        public ChannelResult(State state) {
            this.state = state;
        }
    }
}
