package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The video tab: category tabs, section rows and the now-playing bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMainFragmentTest {
    private VideoStandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = new VideoStandIns();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** The categories of /dianbo/main1 become the tabs; a section's "More" opens its full list, a video its details. */
    @Test
    public void categoriesBecomeTabsAndSectionsLeadOn() throws Exception {
        FragmentActivity host = openTab();
        // Category names in reply order; the first one is the page that firstPage reads.
        assertEquals(Arrays.asList("TV series", "Movies"), VideoCategories.getInstance().names);
        ListView page = firstPage(host);
        // row 0 is the banner; then "New episodes" and its row, "Popular" and its row
        assertEquals(5, page.getAdapter().getCount());
        // Position 1 is the "New episodes" header, right after the banner.
        View header = page.getAdapter().getView(1, null, page);
        assertEquals("New episodes", ((TextView) header.findViewById(R.id.video_channel_header_title)).getText().toString());
        header.findViewById(R.id.video_channel_header_more).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(SubvideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("/dianbo/list/tuzi/tv/new", list.getStringExtra("to"));
        assertEquals("tuzi", list.getStringExtra("video_jumpto_videochannel"));

        // Row 4 is the row under "Popular"; cell 1 is its second video, t1002.
        openVideo(host, 4, 1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailsTabAct.class.getName(), details.getComponent().getClassName());
        assertEquals("t1002", details.getStringExtra("vid"));
        assertEquals("tv", details.getStringExtra("video_content_type"));
    }

    /** After a MoreTV video starts on the box, the tab's bar names it and a tap opens its control panel. */
    @Test
    public void nowPlayingBarOpensControlPanel() throws Exception {
        VideoDetailsTabAct details = VideoDetailsTabActTest.openDetails(new Intent().putExtra("vid", "m1001")
                .putExtra("itemname", "Harbour Lights").putExtra("from", "dsm").putExtra("srcpage", "dianbo"));
        details.findViewById(R.id.video_details_tab_player).performClick();
        // Once the panel has started, the box has answered, and the tab built next can show the
        // bar.
        VideoStandIns.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        FragmentActivity host = openTab();
        View bar = host.findViewById(R.id.video_control_layout1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Now playing: Harbour Lights", ((TextView) host.findViewById(R.id.control_video_context)).getText().toString());
        bar.performClick();
        assertEquals(VideoPlayerControlActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The video tab in a screen of its own, once its first category page shows. */
    static FragmentActivity openTab() throws InterruptedException {
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The tag "video" is how firstPage finds the tab again.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoMainFragment(), "video").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        VideoStandIns.waitFor(() -> firstPage(host) != null);
        return host;
    }

    /** The list of the first category's page, once it is there. */
    static ListView firstPage(FragmentActivity host) {
        Fragment tab = host.getSupportFragmentManager().findFragmentByTag("video");
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; position 0
        // is the first category.
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.video_pager + ":0");
        // Null until both the page and its view exist, so waitFor can poll on it.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.video_channel_list);
    }

    /** Taps the cell-th video of a row of the first category page. */
    static void openVideo(FragmentActivity host, int row, int cell) {
        ListView page = firstPage(host);
        View videos = page.getAdapter().getView(row, null, page);
        // Three cells per row, so cell must be 0 to 2.
        int[] cells = {R.id.video_channel_cell0, R.id.video_channel_cell1, R.id.video_channel_cell2};
        videos.findViewById(cells[cell]).performClick();
    }
}
