/*
 * Plain holder for one setting's key and value, its state defaulting to "on".
 */
package com.torvizo.wkremote.client.mingpai.settings;

public final class MingpaiSettings {
    public String state = "on";
    public String key;
    public String value;
}
