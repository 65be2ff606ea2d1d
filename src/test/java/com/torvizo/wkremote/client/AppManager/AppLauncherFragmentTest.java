/*
 * Hosts AppLauncherFragment in a bare FragmentActivity and drives its grid through item clicks and
 * synthetic long-press drags. UdpClient's current device points at a new TvStandIn each test, and
 * api.host points at one CloudStandIn shared by the whole class. Assertions read the adapter's
 * titles and items, the TV server's recorded requests, the latest toast, and two SharedPreferences
 * files. start waits until both lists are merged and every item has a child view, which cell and
 * drag need. Each test gets a new TV server and disk cache. The cloud is started on first use and
 * stopped in stopCloud.
 */
package com.torvizo.wkremote.client.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.DynamicGridAdapter;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.FolderItem;
import com.torvizo.wkremote.client.AppManager.dynamicgrid.LauncherItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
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
 * The launcher tab against the TV and cloud stand-ins. The cloud's white list holds the helper and
 * TV Safe, so the grid is [System apps folder (Settings), TV Helper, TV Safe].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AppLauncherFragmentTest {

    // one cloud for the class
    private static CloudStandIn cloud;
    private TvStandIn tv;
    private DeviceInfo device;
    /**
     * Set by host; tests read fragment state such as iconEntries from it.
     */
    private AppLauncherFragment fragment;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        // Static and started only once, so the cloud's request log collects requests from every
        // test in the class.
        if (cloud == null) {
            cloud = CloudStandIn.start(0);
        }
        System.setProperty("api.host", cloud.url());
        // A new cache directory per test, so no reply cached by an earlier test is served.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        device = DeviceInfo.create(tv.address());
        // Requests go to the TV server's HTTP port.
        device.port = TvStandIn.HTTP_PORT;
        UdpClient.setCurrentDevice(device);
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty("api.host");
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /** The TV's apps arrive as a grid: white-listed apps in list order, the rest in the system folder. */
    @Test
    public void gridShowsTvAppsWithWhiteListAndSystemFolder() throws Exception {
        FragmentActivity activity = start();
        assertEquals("[System apps, TV Helper, TV Safe]", titles().toString());
        FolderItem system = (FolderItem) item(0);
        assertEquals(-1, system.folderId);
        assertEquals("Settings", system.items.get(0).title);
        // With apps present the help view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view_clickable).getVisibility());
    }

    /** Tapping an installed app opens it on the TV. */
    @Test
    public void tapOpensAppOnTv() throws Exception {
        start();
        // Position 1 is TV Helper, so its package is what the open request must carry; nextRequest
        // waits up to 5000 ms.
        grid.performItemClick(cell(1), 1, 1);
        assertEquals("com.torvizo.wkhelper", tv.nextRequest("open", 5000).params.get("pkg"));
        assertEquals("Opening the app on the TV", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With 8 apps the cloud's recommendations come on top, not in the system folder; tapping one
     * installs it, and once installed it is not shown again as a recommendation.
     */
    @Test
    public void tapOnRecommendationInstallsItOnce() throws Exception {
        // Five new apps plus Settings, TV Helper and TV Safe make 8 apps.
        for (int i = 1; i <= 5; i++) {
            tv.addApp("com.example.app" + i, "App " + i, "1.0", 1, false);
        }
        start();
        waitFor(() -> titles().contains("Tuzi Video"));
        assertEquals("[System apps, TV Helper, TV Safe, File Manager, VST Live, Tuzi Video]", titles().toString());
        // The five new apps are not on the white list, so they join Settings in the system folder:
        // 1 + 5 = 6.
        assertEquals(6, ((FolderItem) item(0)).items.size());

        // Position 5 is Tuzi Video, the last recommendation.
        grid.performItemClick(cell(5), 5, 5);
        TvStandIn.Request install = tv.nextRequest("install", 5000);
        assertEquals("com.example.tuzi", install.params.get("pkg"));
        assertEquals("Tuzi Video", install.params.get("appname"));
        assertEquals(cloud.url() + "/apk/com.example.tuzi.apk", install.params.get("url"));

        AppUpdateSettings.getInstance().setEnabled(false);
        // Once installed on the TV, the app joins the system folder (6 becomes 7) and drops out of
        // the recommendations.
        waitFor(() -> ((FolderItem) item(0)).items.size() == 7);
        assertEquals("[System apps, TV Helper, TV Safe, File Manager, VST Live]", titles().toString());
    }

    /** The cloud's icons (/appstore/appicon) replace the TV's own for the apps they name. */
    @Test
    public void cloudIconsAreUsed() throws Exception {
        // The model and host name go into the icon request as m and h, which the last assertion
        // checks.
        device.serverInfo = new ServerInfo();
        device.serverInfo.model = TvStandIn.MODEL;
        device.serverInfo.hostName = TvStandIn.HOSTNAME;
        start();
        // Icons come in a separate request, so the test waits for iconEntries first and then for
        // the item's url to change.
        waitFor(() -> fragment.iconEntries != null);
        waitFor(() -> (cloud.url() + "/img/settings.png").equals(((AppLauncherFragment.AppItem) ((FolderItem) item(0)).items.get(0)).iconUrl));
        assertTrue(cloud.requests().stream().anyMatch(r -> r.startsWith("/appstore/appicon") && r.contains("&m=MiBOX3&h=tvbox")));
    }

    /** Dropping an app on the top bar's left half pins it (kept in prefs); again, unpins it. */
    @Test
    public void topBarPinsAndUnpins() throws Exception {
        start();
        // Dragging TV Safe (position 2) to the left half moves it right after the system folder
        // and saves its package as the priority list.
        drag(cell(2), topBar(true));
        assertEquals("[System apps, TV Safe, TV Helper]", titles().toString());
        assertEquals("com.qihoo.tvsafe", prefs("applauncherfragment").getString("prioritylist", null));
        // Position 1 now holds the pinned app, which shows its up marker.
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.up).getVisibility());

        drag(cell(1), topBar(true));
        assertEquals("[System apps, TV Helper, TV Safe]", titles().toString());
        // Unpinning the last app leaves an empty string stored, not a removed key.
        assertEquals("", prefs("applauncherfragment").getString("prioritylist", null));
    }

    /** Dropping an app on the top bar's right half asks to uninstall it; the grid then loses it. */
    @Test
    public void topBarUninstallsAndGridRefreshes() throws Exception {
        FragmentActivity activity = start();
        // The right half of the bar asks before uninstalling; the dialog appears under
        // uninstall_dialog.
        drag(cell(2), topBar(false));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("uninstall_dialog");
        assertEquals("Uninstall \"TV Safe\"", ((android.widget.TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_ok).performClick();

        TvStandIn.Request uninstall = tv.nextRequest("uninstall", 5000);
        assertEquals("com.qihoo.tvsafe", uninstall.params.get("pkg"));
        // The clean-data box was left unchecked, so isclean is "false".
        assertEquals("false", uninstall.params.get("isclean"));
        // The grid updates only after the list is fetched again, so the test polls.
        waitFor(() -> titles().toString().equals("[System apps, TV Helper]"));
        // the list is asked for again past any cache
        assertTrue(tv.requests().stream().anyMatch(r -> "list".equals(r.action) && r.params.containsKey("r")));
    }

    /** Dropping one app on another makes a folder; it opens on a tap and keeps a new name. */
    @Test
    public void dropOnAppMakesFolderThatOpensAndRenames() throws Exception {
        FragmentActivity activity = start();
        // Dropping TV Safe on TV Helper's center merges them; the saved pkgs list the dropped app
        // first, then the target.
        drag(cell(2), center(cell(1)));
        assertEquals("[System apps, Folder]", titles().toString());
        assertTrue(prefs("launcher_folder").getString("launcherdata", "").contains("\"pkgs\":\"com.qihoo.tvsafe,com.torvizo.wkhelper\""));

        grid.performItemClick(cell(1), 1, 1);
        idle();
        GridView folder = (GridView) activity.findViewById(R.id.dynamic_grid_folder);
        assertEquals(2, folder.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.folder_title)).setText(" Tools ");
        assertEquals("[System apps, Tools]", titles().toString());
        assertTrue(prefs("launcher_folder").getString("launcherdata", "").contains("\"fname\":\"Tools\""));
    }

    /** Dragging an app out of a two-app folder leaves one, so the folder is dissolved. */
    @Test
    public void dragOutOfFolderDissolvesIt() throws Exception {
        FragmentActivity activity = start();
        drag(cell(2), center(cell(1)));
        grid.performItemClick(cell(1), 1, 1);
        idle();
        GridView folder = (GridView) activity.findViewById(R.id.dynamic_grid_folder);
        View container = activity.findViewById(R.id.folder);
        // One container height below its center lies outside the open folder, so a drop there
        // counts as dragging out.
        int[] below = center(container);
        below[1] += container.getHeight();

        drag(folder, folder.getChildAt(0), below);
        // A folder left with one app closes, so its grid view is gone.
        assertNull(activity.findViewById(R.id.dynamic_grid_folder));
        assertEquals("[System apps, TV Helper, TV Safe]", titles().toString());
        // The saved data keeps an empty folders array.
        assertTrue(prefs("launcher_folder").getString("launcherdata", "").contains("\"folders\":[]"));
    }

    /** Nothing is dropped into the system folder, and nothing is dragged out of it. */
    @Test
    public void systemFolderRefusesDropsAndDragsOut() throws Exception {
        FragmentActivity activity = start();
        // Position 0 is the system folder, and a drop on it is refused with a toast.
        drag(cell(2), center(cell(0)));
        assertEquals("Apps cannot be moved into the system apps folder", ShadowToast.getTextOfLatestToast());
        assertEquals("[System apps, TV Helper, TV Safe]", titles().toString());

        grid.performItemClick(cell(0), 0, 0);
        idle();
        GridView folder = (GridView) activity.findViewById(R.id.dynamic_grid_folder);
        View container = activity.findViewById(R.id.folder);
        int[] below = center(container);
        below[1] += container.getHeight();
        drag(folder, folder.getChildAt(0), below);
        assertEquals("System apps cannot be moved out of their folder", ShadowToast.getTextOfLatestToast());
        // The drag out was refused too, so Settings stays the folder's only item.
        assertEquals(1, ((FolderItem) item(0)).items.size());
    }

    /** A TV without apps hides the grid and shows the help, which opens the help page. */
    @Test
    public void emptyListShowsHelpPage() throws Exception {
        // The TV server's own uninstall action removes each default app before the fragment asks
        // for the list; reading a byte waits for each reply.
        for (String pkg : new String[]{"com.torvizo.wkhelper", "com.android.settings", "com.qihoo.tvsafe"}) {
            try (InputStream in = new URL("http://127.0.0.1:" + TvStandIn.HTTP_PORT + "/?action=uninstall&pkg=" + pkg).openStream()) {
                in.read();
            }
        }
        // host, not start, because start waits for titles that never arrive here.
        FragmentActivity activity = host();
        waitFor(() -> grid.getVisibility() == View.GONE);
        View help = activity.findViewById(R.id.empty_view_clickable);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WuKongWebView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("website").endsWith("?os=android&v=1&page=applauncher"));
    }

    // ---- helpers ----

    private FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = AppLauncherFragment.newInstance();
        // Committed and executed at once so the fragment's views exist for findViewById.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        grid = (GridView) activity.findViewById(R.id.app_grid);
        return activity;
    }

    /** Hosts the tab and waits for the TV's list and the white list. */
    private FragmentActivity start() throws Exception {
        FragmentActivity activity = host();
        // Child count must equal item count so cell can find a view for every position.
        waitFor(() -> titles().contains("System apps") && titles().contains("TV Safe") && grid.getChildCount() == grid.getAdapter().getCount());
        return activity;
    }

    private LauncherItem item(int position) {
        return ((DynamicGridAdapter) grid.getAdapter()).getItemAt(position);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(item(i).title);
        }
        return titles;
    }

    private View cell(int position) {
        // Idle first so pending layout passes run and the children are current.
        idle();
        // GridView children cover only the visible rows, so the position is shifted by the first
        // visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static int[] center(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Window coordinates, the same space drag and event use.
        return new int[]{xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
    }

    /** A point above the grid (the top bar), on its left or right half. */
    private int[] topBar(boolean left) {
        int[] xy = new int[2];
        grid.getLocationInWindow(xy);
        // Ten pixels above the grid's top edge, a quarter or three quarters across its width.
        return new int[]{left ? grid.getWidth() / 4 : grid.getWidth() * 3 / 4, xy[1] - 10};
    }

    private void drag(View cell, int[] to) {
        drag(grid, cell, to);
    }

    /** Holds the cell until the grid's long press starts the drag, moves and lifts at the window point "to". */
    private static void drag(GridView grid, View cell, int[] to) {
        int[] origin = new int[2];
        grid.getLocationInWindow(origin);
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, center(cell), origin));
        // Waiting past the tap and long-press timeouts, plus 50 ms, lets the grid's long press
        // fire and start the drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        // A single move straight to the target, then the lift at the same point.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to, origin));
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to, origin));
        idle();
    }

    /** An event at a window point, given to the grid in its own coordinates. */
    private static MotionEvent event(int action, int[] at, int[] origin) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        // Converts window coordinates to the grid's own. With the grid at window (0, 120), the
        // point (240, 100) becomes (240, -20), above the grid, which is the top-bar case.
        event.offsetLocation(-origin[0], -origin[1]);
        return event;
    }

    private static android.content.SharedPreferences prefs(String name) {
        // Read through the same application, so values the fragment wrote are visible here.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked before each wait, so a condition that never holds fails with
            // "timed out" after about ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
