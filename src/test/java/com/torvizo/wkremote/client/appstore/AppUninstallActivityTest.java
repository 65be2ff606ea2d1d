/*
 * Drives the uninstall screen under Robolectric against a local TvStandIn server and a
 * CloudStandIn server, and checks the list layout and both uninstall paths. setUp points the app's
 * HTTP client, image loader and current device at these servers before it builds the activity. It
 * then waits until the list has loaded and every row has a child view, because the tests reach
 * rows through getChildAt. Each test clicks an uninstall button, drives the dialog that opens,
 * reads the request the TV server received, then waits for the list to shrink. rows() maps the
 * adapter to row titles, and waitFor polls while draining the main looper so that background
 * results land.
 */
package com.torvizo.wkremote.client.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The uninstall screen against the TV stand-in, which has the helper, TV Safe, Settings (preloaded,
 * hidden by its plain name) and here a preloaded app with a Chinese name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class AppUninstallActivityTest {

    /**
     * Title of the extra preloaded app added in setUp; rows() returns it at index 3, after the
     * preloaded title row at index 2.
     */
    private static final String PRELOADED = "影视中心";
    private TvStandIn tv;
    private CloudStandIn cloud;
    private AppUninstallActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        // The final true marks the app as preloaded, which the list order in the tests bears out:
        // it sits after the title row, and its uninstall goes through the version check.
        tv.addApp("com.example.preloaded", PRELOADED, "1.0", 1, true);
        // the stats of an uninstall go to the cloud
        cloud = CloudStandIn.start(0);
        // The app takes its cloud base URL from api.host, so this must be set before the activity
        // starts; tearDown clears it so it does not carry into other test classes.
        System.setProperty("api.host", cloud.url());
        // The HTTP client and image loader are singletons that must be initialised before the
        // activity loads the list and its icons; a fresh temp directory keeps cached responses
        // from earlier runs out of this one.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        DeviceInfo device = DeviceInfo.create(tv.address());
        // The device's port must match the TV server's HTTP port, since the address alone does not
        // carry it.
        device.port = TvStandIn.HTTP_PORT;
        UdpClient.setCurrentDevice(device);
        activity = Robolectric.buildActivity(AppUninstallActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.app_uninstall_listview);
        // Waiting for both a user app and the preloaded app, and for the child count to equal the
        // item count, means every row has been laid out, so getChildAt(i) is position i; the tall
        // screen set in @Config lets all four rows fit.
        waitFor(() -> rows().contains(PRELOADED) && rows().contains("TV Safe") && list.getChildCount() == list.getCount());
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        // The null checks let tearDown run even when setUp failed before a server started.
        if (cloud != null) {
            cloud.stop();
        }
        if (tv != null) {
            tv.stop();
        }
    }

    /** User apps, then the preloaded title and the preloaded apps; the helper has no uninstall button. */
    @Test
    public void listsUserAppsThenPreloadedApps() {
        assertEquals("[TV Helper, TV Safe, Preloaded apps, " + PRELOADED + "]", rows().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.uninstall_btn).getVisibility());
        // Row 1 is TV Safe, whose version field shows its size in megabytes.
        assertEquals("Size: 1.0 MB", ((TextView) list.getChildAt(1).findViewById(R.id.version)).getText().toString());
    }

    /** A user app is uninstalled after the dialog (here also clearing its data), and the list loses it. */
    @Test
    public void uninstallUserAppRefreshesList() throws Exception {
        // Row 1 is a user app, so its button opens uninstall_dialog directly, with no version
        // check.
        list.getChildAt(1).findViewById(R.id.uninstall_btn).performClick();
        // Draining the looper commits the dialog fragment so findFragmentByTag can find it.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("uninstall_dialog");
        assertEquals("Uninstall \"TV Safe\"?", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) dialog.getView().findViewById(R.id.uninstall_clean_data)).setChecked(true);
        dialog.getView().findViewById(R.id.btn_ok).performClick();

        // Blocks up to 5 seconds for the TV server to record the uninstall request; the ticked
        // clean-data box arrives as isclean=true.
        TvStandIn.Request uninstall = tv.nextRequest("uninstall", 5000);
        assertEquals("com.qihoo.tvsafe", uninstall.params.get("pkg"));
        assertEquals("true", uninstall.params.get("isclean"));
        // After the uninstall the list reloads without TV Safe, while the preloaded section stays.
        waitFor(() -> rows().toString().equals("[TV Helper, Preloaded apps, " + PRELOADED + "]"));
    }

    /** A preloaded app needs helper 158 (asked from the TV), then a confirmation; the list then loses it. */
    @Test
    public void uninstallPreloadedAppAfterVersionCheck() throws Exception {
        // Row 3 is the preloaded app; its button first asks the TV for the helper version.
        list.getChildAt(3).findViewById(R.id.uninstall_btn).performClick();
        assertTrue(tv.nextRequest("getversion", 5000) != null);
        // The safety dialog opens only after the version answer arrives from another thread, so
        // this polls instead of idling once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("app_uninstall_safety") != null);
        // One more idle lets the fragment create its view before getView is called on it.
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("app_uninstall_safety");
        confirm.getView().findViewById(R.id.btn_ok).performClick();

        TvStandIn.Request uninstall = tv.nextRequest("uninstallsystemspp", 5000);
        assertEquals("com.example.preloaded", uninstall.params.get("pkgname"));
        // The request also carries the app's install path as appdir.
        assertEquals("/system/app/com.example.preloaded-1.apk", uninstall.params.get("appdir"));
        // With its only preloaded app gone, the title row disappears too, leaving two rows.
        waitFor(() -> rows().toString().equals("[TV Helper, TV Safe]"));
        assertEquals("The preloaded app was uninstalled", ShadowToast.getTextOfLatestToast());
    }

    /** A helper older than 158 is offered an update instead of the uninstall. */
    @Test
    public void preloadedAppNeedsHelper158() throws Exception {
        // The TV server now reports 157, one below the 158 the preloaded path needs.
        tv.version = 157;
        list.getChildAt(3).findViewById(R.id.uninstall_btn).performClick();
        // promptdialog is the update offer; the next assertion checks that the safety dialog never
        // opened.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("promptdialog") != null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("app_uninstall_safety"));
    }

    /**
     * Reads titles from the adapter rather than from the child views, so it works before the rows
     * are laid out.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // type 0 is the preloaded title row
            rows.add(list.getAdapter().getItemViewType(i) == 0 ? activity.getString(R.string.box_system_app)
                    : ((AppItem) list.getItemAtPosition(i)).title);
        }
        return rows;
    }

    /**
     * Runs every task queued on Robolectric's paused main looper, which does not run by itself.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition every 20 ms for up to 10 seconds, idling the main looper on each round
     * so results posted by network threads are delivered; on timeout the assertion fails with
     * "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
