/*
 * Tests the comment screen of a video, TucaoFragment, in a bare FragmentActivity, together with
 * SendTucaoActivity, which writes a comment. setUp points "api.host" at a CloudStandIn, gives the
 * shared CachedHttpClient an empty temporary disk cache, loads LikeStore, attaches the fragment
 * and waits until its thread is set. The tests then work on that thread: sending a comment and
 * finding it on a reload, the send button's length rule, and liking a comment. waitFor keeps
 * running the main looper so that posted work can complete while it polls.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.LikeStore;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class TucaoFragmentTest {

    private CloudStandIn cloud;
    private FragmentActivity host;
    private TucaoFragment fragment;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // The cloud's address goes into a JVM-wide property, so tearDown clears it again.
        System.setProperty("api.host", cloud.url());
        // Each test starts from a new, empty cache directory.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        // the details screen loads the likes in onResume
        LikeStore.getInstance().load(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = TucaoFragment.newInstance("Harbour Lights", "t1001", "tuzi", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // This runs the add now, so the fragment is attached before the wait begins.
        host.getSupportFragmentManager().executePendingTransactions();
        // Every test reads fragment.thread, so setup returns only after it has been set, or fails
        // with "timed out" after 10 s.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.thread != null;
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing the property stops the next test from inheriting this cloud's address.
        System.clearProperty("api.host");
        cloud.stop();
    }

    /** A comment sent from the input row's screen is on top of the list once the screen returns. */
    @Test
    public void writtenCommentIsReadBackOnNextLoad() throws Exception {
        // The count before sending is three, which is why the wait below expects four.
        assertEquals(3, fragment.thread.newComments.size());
        // Row 0 is the input row; the click starts the writer for a result, and the intent carries
        // the thread id as "tid".
        row(0).findViewById(R.id.video_tucao_list_input).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("1", request.intent.getStringExtra("tid"));

        // Robolectric only records the request, so the writer is built from the captured intent
        // and gets the same extras.
        ActivityController<SendTucaoActivity> send = Robolectric.buildActivity(SendTucaoActivity.class, request.intent).setup();
        final SendTucaoActivity writer = send.get();
        // The leading and trailing spaces check that the stored content is trimmed.
        writer.inputText.setText("  The lighthouse keeper is great  ");
        writer.sendButton.performClick();
        // Each check also advances the main looper by one second, so delayed work started by the
        // send can run until the writer finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                return writer.isFinishing();
            }
        });
        // The result is RESULT_CANCELED with no data, yet the list is still expected to grow to
        // four.
        shadowOf(host).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.thread.newComments.size() == 4;
            }
        });

        assertEquals("The lighthouse keeper is great", fragment.thread.newComments.get(0).content);
    }

    /** Text that is only spaces, or longer than 140 characters, leaves the send button without action. */
    @Test
    public void sendNeedsOneTo140Characters() {
        Intent intent = new Intent().putExtra("tid", "1");
        SendTucaoActivity writer = Robolectric.buildActivity(SendTucaoActivity.class, intent).setup().get();
        writer.inputText.setText("ok");
        // Checking for listeners tests whether the button is active without sending anything.
        assertTrue(writer.sendButton.hasOnClickListeners());
        writer.inputText.setText("   ");
        assertFalse(writer.sendButton.hasOnClickListeners());
        // new char[141] holds 141 '\0' characters; replace turns them into 141 'a's, one more than
        // the limit.
        writer.inputText.setText(new String(new char[141]).replace('\0', 'a'));
        assertFalse(writer.sendButton.hasOnClickListeners());
    }

    /** Tapping a comment's like marks it, counts it and keeps it in LikeStore across a reload. */
    @Test
    public void likeIsStored() throws Exception {
        View row = row(6); // input, hot title, the hot post (id 1, 4 likes), new title, posts 3, 2, 1
        // Before the tap, the hot post shows 4 likes.
        assertEquals("4", ((android.widget.TextView) row.findViewById(R.id.video_tucao_list_content_like)).getText().toString());
        row.findViewById(R.id.video_tucao_list_content_like_layout).performClick();

        assertEquals("5", ((android.widget.TextView) row.findViewById(R.id.video_tucao_list_content_like)).getText().toString());
        // A save followed by a load makes isLiked answer from the state that was written, not only
        // from memory.
        LikeStore.getInstance().save(host);
        LikeStore.getInstance().load(host);
        assertTrue(LikeStore.getInstance().isLiked("1"));
        // After a reload, the liked hot comment comes back with expanded set.
        fragment.refresh();
        assertTrue(fragment.thread.hotComments.get(0).expanded);
    }

    /**
     * The position counts adapter rows, and the list's header views are added to it; passing null
     * as the convertView gives a new view each call, built from the current data.
     */
    private View row(int position) {
        ListView list = fragment.pullToRefresh.getRefreshableView();
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * The condition is checked before each pass, then the loop idles the looper and sleeps 20 ms,
     * for up to 10 s; the last assert checks once more, so a condition that turns true at the
     * deadline still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
