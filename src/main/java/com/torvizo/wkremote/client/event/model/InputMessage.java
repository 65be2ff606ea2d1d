package com.torvizo.wkremote.client.event.model;

/**
 * The TV asks for text input (UDP 2104); version is the TV helper's version.
 */
public final class InputMessage {
    /**
     * No constructor sets it, so it stays 0 until assigned.
     */
    public int version;
}
