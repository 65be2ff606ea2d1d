/*
 * Tests playing a video on the box from the details screen, using the cloud and TvStandIn from
 * VideoStandIns. One path opens the video tab, taps a video and then its play button. The other
 * builds the details screen of a "dsm" video directly and picks an episode from its strip. Each
 * test checks the request the box receives and the history row stored for the vid, using helpers
 * from VideoMainFragmentTest and VideoDetailsTabActTest.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoLauncherTest {
    private VideoStandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = new VideoStandIns();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** A video opened from the tab plays on the box through the helper's intent action and lands in the history. */
    @Test
    public void videoFromTabPlaysOnBoxAndLandsInHistory() throws Exception {
        FragmentActivity host = VideoMainFragmentTest.openTab();
        // Row 2, cell 0 of the first category page is the video the history lookup below expects,
        // t1001.
        VideoMainFragmentTest.openVideo(host, 2, 0);
        // The tab only records the started intent, so the details screen is built from it.
        VideoDetailsTabAct act = VideoDetailsTabActTest.openDetails(shadowOf(host).getNextStartedActivity());
        act.findViewById(R.id.video_details_tab_player).performClick();
        TvStandIn.Request request = standIns.tv.nextRequest("intent", 5000);
        assertNotNull(request);
        assertEquals("Tuzi Video", new JSONObject(request.body).getString("n"));
        VideoHistoryModel history = VideoHistoryManager.findLatestByVid(act, "t1001");
        assertEquals("Harbour Lights", history.videoName);
    }

    /** A MoreTV episode picked in the strip goes to the helper's more_tv action, and the control panel opens. */
    @Test
    public void moreTvEpisodePlaysAndOpensControlPanel() throws Exception {
        VideoDetailsTabAct act = VideoDetailsTabActTest.openDetails(new Intent().putExtra("vid", "m1001")
                .putExtra("itemname", "Harbour Lights").putExtra("from", "dsm").putExtra("srcpage", "dianbo"));
        // Position 1 is the second episode in the strip, whose sid is m1001-2.
        act.episodeList.performItemClick(null, 1, 1);
        TvStandIn.Request request = standIns.tv.nextRequest("more_tv", 5000);
        assertEquals("m1001-2", request.params.get("linkData"));
        // The panel starts only after the request is handled, so the looper runs until it appears;
        // peeking leaves the intent in place for the next line to read.
        VideoStandIns.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent panel = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayerControlActivity.class.getName(), panel.getComponent().getClassName());
        // The history row keeps the sid of the episode that was picked.
        assertEquals("m1001-2", VideoHistoryManager.findLatestByVid(act, "m1001").episodesSid);
    }
}
