/*
 * Robolectric tests for HistoryFragment, each driving one saved channel through the fragment's
 * expandable list. historyWith saves the channel into LiveChannelHistory, hosts a fresh
 * HistoryFragment in a FragmentActivity and returns its list. A test then taps group 0 and polls
 * with the shared LiveBroadcastTabFragmentTest.waitFor until the asynchronous load settles. setUp
 * starts a CloudStandIn and publishes its URL as api.host, and tearDown undoes both and runs the
 * activity down.
 */
package com.torvizo.wkremote.client.hdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private CloudStandIn cloud;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // Set before any fragment exists, and cleared in tearDown so that later tests in the same
        // JVM do not inherit this server's URL.
        System.setProperty("api.host", cloud.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        cloud.stop();
        // host is assigned only in historyWith, so every test calls historyWith before this runs.
        host.pause().stop().destroy();
    }

    /** Tapping a channel of the history loads its programmes (/zhibo/gshow) and opens them by day. */
    @Test
    public void channelProgrammesShow() throws Exception {
        final ExpandableListView list = historyWith("cctv5", "CCTV-5 Sports");
        // Flat position 0 is the header of group 0, the single channel saved by historyWith.
        list.performItemClick(null, 0, 0);
        // The group opens only after the programme load returns, so the test polls instead of
        // asserting at once.
        LiveBroadcastTabFragmentTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.isGroupExpanded(0);
            }
        });

        // Builds child 0 of group 0 straight from the adapter with no convertView, so the day's
        // row can be read without laying the list out.
        View day = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // Three programmes for the day, one per line, each written as the time, two spaces, then
        // the title.
        assertEquals("08:00  Football Review\n14:00  Table Tennis\n21:00  Basketball Live",
                ((TextView) day.findViewById(R.id.lv_history_programmes)).getText().toString());
    }

    /** A channel the cloud does not know stops the spinner, shows the error and stays closed. */
    @Test
    public void failedProgrammeLoadShowsError() throws Exception {
        final ExpandableListView list = historyWith("gone", "Closed Channel");
        list.performItemClick(null, 0, 0);
        // The expected toast is read from the string resource, so the check follows any change to
        // its wording.
        final String error = RuntimeEnvironment.getApplication().getString(R.string.lv_load_error);
        LiveBroadcastTabFragmentTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertFalse(list.isGroupExpanded(0));
        assertEquals(View.GONE, host.get().findViewById(R.id.lv_history_loading).getVisibility());
    }

    private ExpandableListView historyWith(String wkid, String name) {
        HDClassifyItem item = new HDClassifyItem();
        item.wkid = wkid;
        item.name = name;
        // Saved before the activity and fragment exist, so the channel is already in the history
        // when the fragment first shows.
        LiveChannelHistory.saveHistory(RuntimeEnvironment.getApplication(), item);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HistoryFragment.newInstance()).commit();
        // Runs the commit now, so the fragment's view and R.id.lv_history_list exist before
        // findViewById.
        host.get().getSupportFragmentManager().executePendingTransactions();
        return (ExpandableListView) host.get().findViewById(R.id.lv_history_list);
    }
}
