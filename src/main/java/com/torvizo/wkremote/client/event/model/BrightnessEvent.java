package com.torvizo.wkremote.client.event.model;

/**
 * Brightness message of the TV (UDP 2102), carrying the packet's two values.
 */
public final class BrightnessEvent {
    /**
     * The packet's two values, in the packet's order.
     */
    public int param1;
    public int param2;

    public BrightnessEvent(int param1, int param2) {
        this.param1 = param1;
        this.param2 = param2;
    }
}
