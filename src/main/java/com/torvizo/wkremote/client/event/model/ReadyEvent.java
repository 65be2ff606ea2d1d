package com.torvizo.wkremote.client.event.model;

/**
 * The TV helper reports that it is ready (UDP 2100).
 */
public final class ReadyEvent {
}
