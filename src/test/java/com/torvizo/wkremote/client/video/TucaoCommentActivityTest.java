/*
 * Tests the comment detail screen against a CloudStandIn server reached through api.host. setUp
 * opens the screen with the extras a list tap would pass and polls the main looper until
 * detail.shareInfo is set. The tests then check the replies loaded by that point, the WeChat share
 * path with its toast and analytics event, and a pull for older replies that finds none.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class TucaoCommentActivityTest {

    private CloudStandIn cloud;
    private TucaoCommentActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // Set before the screen is built, so its first requests go to the local server.
        System.setProperty("api.host", cloud.url());
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        // as TucaoItemClickListener opens it for post 1 of thread 1
        Intent intent = new Intent().putExtra("INTENT_KEY_TID", "1").putExtra("INTENT_KEY_DID", "1")
                .putExtra("INTENT_KEY_COMMENT", "The storm scene is great").putExtra("INTENT_KEY_REMARK_NUM", 2);
        activity = Robolectric.buildActivity(TucaoCommentActivity.class, intent).setup().get();
        // Waits up to 10 s; on timeout the loop ends without failing, and the test's own
        // assertions report the problem.
        long end = System.currentTimeMillis() + 10000;
        while (activity.detail.shareInfo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        cloud.stop();
    }

    /** The replies come from /tucao/getcomment; sharing the comment to WeChat ends in the success toast. */
    @Test
    public void shareCompletesAndReachesTheCaller() {
        // Two replies, matching the INTENT_KEY_REMARK_NUM of 2 passed in setUp.
        assertEquals(2, activity.detail.newReplies.size());
        assertEquals("Too loud for me", activity.detail.newReplies.get(0).content);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        // The dialog is added through a fragment transaction; running pending transactions makes
        // it findable by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TsukkomiShareDialog");
        dialog.getView().findViewById(R.id.dialog_tsukkomi_weixin).performClick();
        // Runs the share's posted work before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.tucao_share_successed), ShadowToast.getTextOfLatestToast());
        // MobclickAgent.events holds the event names logged during the test.
        assertTrue(com.umeng.analytics.MobclickAgent.events.contains("share_single_comment_weixin_successed"));
    }

    /** Pulling at the end asks for replies older than the oldest shown; with none left it says so. */
    @Test
    public void noOlderRepliesSaysSo() throws Exception {
        // The listener is built here and called directly in place of a pull gesture.
        new TucaoCommentRefreshListener(activity).onRefresh(activity.pullToRefresh);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for any toast to appear.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.tucao_no_more_data), ShadowToast.getTextOfLatestToast());
        // Still two: the empty reply added nothing.
        assertEquals(2, activity.detail.newReplies.size());
    }
}
