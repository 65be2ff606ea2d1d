package com.torvizo.wkremote.client.hdlive;

import android.content.Context;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.MyApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Live channels played from the phone, kept in the HDClassifyItem table: one row per channel,
 * stamped with the time it was last played. Nothing is read or stored until the app database is
 * ready.
 */
public final class LiveChannelHistory {

    /** The four channels played last, newest first; the history screen has four slots. */
    public static List<HDClassifyItem> getHistory(Context context) {
        // Before the database is ready, the history is an empty list rather than null.
        if (!MyApp.getInstance(context).databaseReady.get()) {
            return new ArrayList<HDClassifyItem>();
        }
        // Sorted by the play stamp, newest first, limited to four rows.
        return HDClassifyItem.find(HDClassifyItem.class, null, null, null, "PLAYER_DATE DESC", "4");
    }

    /** Stores the channel as played now, replacing its older row. */
    public static void saveHistory(Context context, HDClassifyItem item) {
        if (!MyApp.getInstance(context).databaseReady.get()) {
            return;
        }
        // Rows match by name, not wkid, so two channels with the same name share one row. The
        // delete comes first so only the fresh row stays.
        HDClassifyItem.deleteAll(HDClassifyItem.class, "NAME = ?", item.name);
        // This stamp orders getHistory.
        item.playerDate = new Date();
        item.save();
    }
}
