/*
 * Checks LiveChannelHistory's ordering and cap by saving six named channels and reading the list
 * back.
 */
package com.torvizo.wkremote.client.hdlive;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelHistoryTest {

    /** Playing a channel again moves its one row to the front; the history gives four at most. */
    @Test
    public void oneRowPerChannelNewestFirstFourAtMost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saves are kept at least 5 ms apart; after A B C D E B the distinct names newest first
        // are B, E, D, C, A.
        for (String name : new String[]{"A", "B", "C", "D", "E", "B"}) {
            HDClassifyItem item = new HDClassifyItem();
            item.name = name;
            LiveChannelHistory.saveHistory(app, item);
            Thread.sleep(5);
        }

        List<HDClassifyItem> history = LiveChannelHistory.getHistory(app);
        // Capping that list at four gives B, E, D, C, so A drops out and index 3 is C.
        assertEquals(4, history.size());
        assertEquals("B", history.get(0).name);
        assertEquals("E", history.get(1).name);
        assertEquals("C", history.get(3).name);
    }
}
