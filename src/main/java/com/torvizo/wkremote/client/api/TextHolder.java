/*
 * Mutable holder for one string whose public value field callers can read and replace.
 */
package com.torvizo.wkremote.client.api;

public final class TextHolder {

    public String value = "";

    public TextHolder(String text) {
        super();
        value = text;
    }

}
