package com.torvizo.wkremote.client.hdlive;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Live replies: the channel list of /zhibo/cshow and the programme days of /zhibo/gshow.
 */
public final class HDModel {

    /** Event posted on the EventBus with every channel list reply. */
    public static final class ChannelList {
        /**
         * Starts empty, so subscribers can loop over it without a null check.
         */
        public List<Channel> channels = new ArrayList<>();
    }

    /** A channel, the start time and name of the programme on air, and what each player needs. */
    public static final class Channel {
        /**
         * Compared with wkid of history rows to refresh their programme on air.
         */
        public String wkid;
        public String name;
        public String time;
        public String show;
        public String icon;
        public String intent;
        public String dsj;
        public String dsm;
        public String vst;

        /** The channel as the launcher and the live history take it. */
        public HDClassifyItem toClassifyItem() {
            // The programme start time is not carried over; only the show name becomes
            // currentShow.
            HDClassifyItem item = new HDClassifyItem();
            item.wkid = wkid;
            item.name = name;
            item.currentShow = show;
            item.icon = icon;
            item.intent = intent;
            item.dsj = dsj;
            item.dsm = dsm;
            item.vst = vst;
            return item;
        }
    }

    /** One day of a channel's programmes. */
    public static final class Group {
        /**
         * The day this group covers, shown as the child row title.
         */
        public String time;
        public List<Program> items = new ArrayList<>();
    }

    /**
     * Shown as time, two spaces, name, one programme per line.
     */
    public static final class Program {
        public String time;
        public String name;
    }
}
