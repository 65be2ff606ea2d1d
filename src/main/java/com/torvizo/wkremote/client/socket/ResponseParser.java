package com.torvizo.wkremote.client.socket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numbers out of the JSON text of the box's 20000 and 20100 frames. The text may carry
 * the frame header and other bytes around the JSON, so the values are found by name.
 */
public final class ResponseParser {

    /**
     * The store id ("mid") of a 20000 frame; 0 when absent.
     */
    public static int parseStoreId(String text) {
        return parseInt(text, "mid", 0);
    }

    /**
     * The install state ("appStatus") of a 20100 frame; -1 when absent.
     */
    public static int parseAppStatus(String text) {
        return parseInt(text, "appStatus", -1);
    }

    /**
     * The open result ("result") of a 20100 frame; -1 when absent.
     */
    public static int parseResult(String text) {
        return parseInt(text, "result", -1);
    }

    private static int parseInt(String text, String name, int absent) {
        // The first match wins. Only unquoted integers match, so "mid":"5" counts as absent. A
        // value beyond int range makes parseInt throw.
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?\\d+)").matcher(text);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : absent;
    }
}
