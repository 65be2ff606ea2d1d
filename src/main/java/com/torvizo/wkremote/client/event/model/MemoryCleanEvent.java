package com.torvizo.wkremote.client.event.model;

/**
 * Result of a memory clean on the TV (UDP 2101): available memory, and the packet's second value.
 */
public final class MemoryCleanEvent {
    /**
     * Both ints come from the packet as sent.
     */
    public int available;
    public int param2;

    public MemoryCleanEvent(int available, int param2) {
        this.available = available;
        this.param2 = param2;
    }
}
