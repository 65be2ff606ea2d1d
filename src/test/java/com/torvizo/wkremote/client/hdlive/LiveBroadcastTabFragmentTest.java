/*
 * Robolectric tests for LiveBroadcastTabFragment, run against a CloudStandIn and a TvStandIn.
 * setUp makes a DeviceInfo for the TV server the current device through UdpClient before the tab
 * is hosted, so a tapped channel has somewhere to go. page finds a child fragment of the tab by
 * class, and channelList waits until that page's list has rows. waitFor is static and
 * package-visible, and HistoryFragmentTest reuses it.
 */
package com.torvizo.wkremote.client.hdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.CloudStandIn;
import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTabFragmentTest {

    private CloudStandIn cloud;
    private TvStandIn tv;
    private ActivityController<FragmentActivity> host;
    private LiveBroadcastTabFragment tab;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
        DeviceInfo box = DeviceInfo.create(tv.address());
        // The box gets the TV server's HTTP port and version before UdpClient.setCurrentDevice, so
        // the tab sees a complete device.
        box.port = TvStandIn.HTTP_PORT;
        box.version = TvStandIn.VERSION;
        UdpClient.setCurrentDevice(box);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab = new LiveBroadcastTabFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // Runs the commit at once, so tab.getView() is not null when a test starts.
        host.get().getSupportFragmentManager().executePendingTransactions();
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        tv.stop();
        cloud.stop();
        // Servers are stopped before the activity is destroyed; the api.host property is cleared
        // first.
        host.pause().stop().destroy();
    }

    /** The all-channels page lists the channels of /zhibo/cshow with the programme on air. */
    @Test
    public void channelListShows() throws Exception {
        ListView list = channelList();
        // The channel list holds three channels; row 1 is the second of them.
        assertEquals(3, list.getCount());
        // A fresh row is built with no convertView, so its name field reflects only row 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("CCTV-5 Sports", ((TextView) row.findViewById(R.id.lb_all_contextlist_name)).getText().toString());
    }

    /** A tapped channel plays on the TV (through its intent) and is first on the history page. */
    @Test
    public void playedChannelReachesTvAndHistoryPage() throws Exception {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.dblive_pager);
        // Moving to item 1 before the tap and back to 0 afterwards changes the visible page;
        // page() looks fragments up by class, not by pager index.
        pager.setCurrentItem(1);
        // Row 0 is the channel whose wkid is cctv1, as the TV request checked next shows.
        channelList().performItemClick(null, 0, 0);

        // Waits up to 10000 for the TV's "intent" request; in Intent URI form a string extra is
        // written S.key=value;, so the body carries channel=cctv1.
        assertTrue(tv.nextRequest("intent", 10000).body.contains("S.channel=cctv1;"));
        pager.setCurrentItem(0);
        HistoryFragment history = (HistoryFragment) page(HistoryFragment.class);
        // The channel just played is group 0 of the history adapter, which lists the newest entry
        // first.
        assertEquals("CCTV-1", history.adapter.getGroup(0).name);
    }

    private ListView channelList() throws Exception {
        final ListView list = (ListView) page(ChannelListFragment.class).getView().findViewById(R.id.lv_channel_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        return list;
    }

    private Fragment page(Class<?> type) {
        // Idles the main looper first, so pending fragment transactions and pager page creation
        // have run before the child fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test with the requested class when no child fragment matches.
        throw new AssertionError("no page " + type);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pause, so a condition that already holds costs no
        // sleep.
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Idling the main looper lets posted callbacks and UI updates run; the 20 ms sleep
            // gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One final check after the loop decides the result, so a condition met exactly at the
        // deadline still passes.
        assertTrue("timed out", condition.call());
    }
}
