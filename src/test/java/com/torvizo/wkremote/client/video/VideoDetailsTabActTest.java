/*
 * Robolectric tests drive the video section list into the details screen and check the grid's item
 * count, the extras the first item's click passes on, and the title, details, description and
 * episode count shown. setUp gives each test a fresh VideoStandIns and tearDown stops it.
 * openDetails blocks until the episodes have arrived, so later assertions read loaded data.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTabActTest {
    private VideoStandIns standIns;

    @Before
    public void setUp() throws Exception {
        // A new instance per test keeps no state from one test to the next.
        standIns = new VideoStandIns();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next setUp starts from a stopped
        // instance.
        standIns.stop();
    }

    /** A section's full list leads to a video's details: title, details, description and the episode strip. */
    @Test
    public void subListLeadsToDetailsWithEpisodes() throws Exception {
        Intent open = new Intent().putExtra("to", "/dianbo/list/tuzi/tv/hot")
                .putExtra("video_jumpto_titlename", "Popular").putExtra("video_jumpto_videochannel", "tuzi")
                .putExtra("video_content_type", "tv");
        SubvideoListActivity list = Robolectric.buildActivity(SubvideoListActivity.class, open).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_subvideo_list);
        // The adapter is set only after loading finishes, so reading it at once could hit null.
        VideoStandIns.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks position 0 with a null view and id 0. Robolectric records the started intent
        // rather than opening the screen, so the next line can fetch it.
        grid.performItemClick(null, 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("t1001", details.getStringExtra("vid"));

        VideoDetailsTabAct act = openDetails(details);
        assertEquals("Harbour Lights", ((TextView) act.findViewById(R.id.video_details_tab_name)).getText().toString());
        // Assumes the pager's first fragment is the DetailsFragment.
        DetailsFragment about = (DetailsFragment) act.pagerAdapter.fragments.get(0);
        assertTrue(about.detailsText.getText().toString().contains("Wang Tao"));
        assertTrue(about.descText.getText().toString().contains("A harbour pilot and a lighthouse keeper."));
        assertEquals(3, act.episodeList.getAdapter().getCount());
    }

    /** Opened without a channel, the full list still shows its videos. */
    @Test
    public void subListWithoutChannelShowsItsVideos() throws Exception {
        // Leaves out the title and channel extras the first test sets.
        Intent open = new Intent().putExtra("to", "/dianbo/list/tuzi/tv/hot").putExtra("video_content_type", "tv");
        SubvideoListActivity list = Robolectric.buildActivity(SubvideoListActivity.class, open).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_subvideo_list);
        VideoStandIns.waitFor(() -> grid.getAdapter() != null);
        assertEquals("Harbour Lights", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.tv_video_name)).getText().toString());
    }

    /** The details screen once the detail reply has arrived. */
    static VideoDetailsTabAct openDetails(Intent intent) throws InterruptedException {
        final VideoDetailsTabAct act = Robolectric.buildActivity(VideoDetailsTabAct.class, intent).setup().get();
        // Treats non-null episodes as the sign that the detail reply has arrived.
        VideoStandIns.waitFor(() -> act.videoData.episodes != null);
        return act;
    }
}
