/*
 * Runs the app store screens in Robolectric against a CloudStandIn for the store API and APK links
 * and a TvStandIn for the box's apps and its install and open requests. setUp starts both servers,
 * points api.host at the cloud, gives CachedHttpClient a fresh temporary DiskCache and initializes
 * ImageLoader. It also makes the TV, on its HTTP port, UdpClient's current device. host() attaches
 * fragments to a bare FragmentActivity. Network results arrive from other threads, so tests poll
 * with waitFor, and row() turns a list position into its child view past headers and scrolling.
 */
package com.torvizo.wkremote.client.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Subscribe;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.event.task.AppUpdateChecker;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.BottomLoadListView;
import com.torvizo.wkremote.client.widget.TitleIndicator;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The store tab, its lists, categories, "mine", details and search, against the cloud and TV
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so every row of the lists is laid out
@Config(qualifiers = "w480dp-h2000dp")
public class AppStoreTest {

    private CloudStandIn cloud;
    private TvStandIn tv;
    /**
     * Filled by onTvApps while the test is registered on EventBus; the mine test waits until it
     * lists the TV's apps.
     */
    private AppListEvent.Arrived tvApps;

    @Before
    public void setUp() throws Exception {
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        cloud = CloudStandIn.start(0);
        // Set after the cloud has picked its port, cleared in tearDown, and overridden by the
        // failing-list test.
        System.setProperty("api.host", cloud.url());
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        // Universal Image Loader must be initialized before an adapter asks it to display an icon,
        // otherwise it throws.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        DeviceInfo device = DeviceInfo.create(tv.address());
        // The store's TV requests use this port, so it must match the port TvStandIn serves HTTP
        // on.
        device.port = TvStandIn.HTTP_PORT;
        UdpClient.setCurrentDevice(device);
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        cloud.stop();
        tv.stop();
    }

    /** The tab shows hot, new, categories and mine; tapping a title turns the pager to it. */
    @Test
    public void tabShowsFourPagesAndTitleTapTurnsPage() throws Exception {
        FragmentActivity activity = host(AppStoreTabFragment.newInstance());
        TitleIndicator indicator = (TitleIndicator) activity.findViewById(R.id.pagerindicator);
        // Four titles (hot, new, categories, mine), so index 2 is Categories.
        assertEquals(4, indicator.getChildCount());
        assertEquals("Categories", ((TextView) indicator.getChildAt(2).findViewById(R.id.tab_title)).getText().toString());

        // Tapping a title turns the pager to that page and selects the title. The categories grid
        // is then found through the pager once its fragment has loaded three entries.
        indicator.getChildAt(2).performClick();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        waitFor(() -> pager.findViewById(R.id.appstore_classify_grid) != null
                && ((GridView) pager.findViewById(R.id.appstore_classify_grid)).getCount() == 3);
    }

    /** The hot list comes in hot order with the topic on top; its end asks for start=30, which ends the paging. */
    @Test
    public void hotListShowsTopicAndPagesOn() throws Exception {
        AppListFragment fragment = AppListFragment.newInstance(0);
        FragmentActivity activity = host(fragment);
        ListView list = (ListView) activity.findViewById(R.id.apphot_list);
        // pageIndex 1 means the first page has arrived. Position 0 is the topic header, so
        // position 1 is the first app in hot order.
        waitFor(() -> fragment.pageIndex == 1 && list.getAdapter() != null);
        assertEquals("Tuzi Video", ((AppStoreItem) list.getItemAtPosition(1)).appTitle);

        // The second page request, start=30&num=30 on /appstore/hot1, goes out without the test
        // scrolling.
        waitFor(() -> cloud.requests().stream().anyMatch(r -> r.startsWith("/appstore/hot1") && r.contains("&start=30&num=30")));
        // Once that answer is handled, the list still holds six rows besides the header and
        // pageIndex stays 1, so the second page added nothing and paging ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getCount() - list.getHeaderViewsCount());
        assertEquals(1, fragment.pageIndex);

        // The topic header opens AppStoreClassifyItem with the topic's key and title as extras.
        list.findViewById(R.id.appstore_headview_img).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStoreClassifyItem.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("app_classify_key", 0));
        assertEquals("Weekend games", topic.getStringExtra("app_classify_TITLE"));
    }

    /** A list the cloud does not answer stops showing the loading view. */
    @Test
    public void failedFirstPageHidesLoading() throws Exception {
        // The /gone suffix makes the first page request fail.
        System.setProperty("api.host", cloud.url() + "/gone");
        FragmentActivity activity = host(AppListFragment.newInstance(1));
        View loading = activity.findViewById(R.id.ll_loading_progressbar);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // Only the loading view goes away; the list itself stays visible even though it has no
        // rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apphot_list).getVisibility());
    }

    /** Open for an app on the TV, install for one that is not (its bar follows 2105), details by package. */
    @Test
    public void rowsOpenInstallWithProgressAndDetails() throws Exception {
        // This app is installed on the TV, so its row is expected to offer Open while the others
        // offer Install.
        tv.addApp("com.example.tuzi", "Tuzi Video", "3.0", 30, false);
        FragmentActivity activity = host(AppListFragment.newInstance(0));
        ListView list = (ListView) activity.findViewById(R.id.apphot_list);
        // Seven children means the header plus six rows, all laid out on the tall screen. Waiting
        // for Open to be visible ensures the TV's app list has been applied to the rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7
                && row(list, 0).findViewById(R.id.appmng_selected_item_open).getVisibility() == View.VISIBLE);

        row(list, 0).findViewById(R.id.appmng_selected_item_open).performClick();
        assertEquals("com.example.tuzi", tv.nextRequest("open", 5000).params.get("pkg"));

        // Row 2 is an app the TV lacks. Its install request carries the package and the APK URL on
        // the cloud.
        row(list, 2).findViewById(R.id.appmng_selected_item_install).performClick();
        TvStandIn.Request install = tv.nextRequest("install", 5000);
        assertEquals("com.example.racer", install.params.get("pkg"));
        assertEquals(cloud.url() + "/apk/com.example.racer.apk", install.params.get("url"));
        // The progress report uses the same URL the install request carried, and the row's bar is
        // expected to show that 40.
        tv.sendDownloadProgress(install.params.get("url"), 40);
        waitFor(() -> row(list, 2).findViewById(R.id.install_progress).getVisibility() == View.VISIBLE);
        assertEquals(40, ((ProgressBar) row(list, 2).findViewById(R.id.install_progress)).getProgress());

        // The details button opens AppDetailsActivity with the package in the baoming extra.
        row(list, 2).findViewById(R.id.appmng_selected_item_describe).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.racer", details.getStringExtra("baoming"));
    }

    /** A web-page row (linkType 1) has no buttons and opens its page. */
    @Test
    public void adRowOpensItsPage() throws Exception {
        FragmentActivity activity = host(AppListFragment.newInstance(0));
        ListView list = (ListView) activity.findViewById(R.id.apphot_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7);
        // Row 5 is the web-page entry. INVISIBLE keeps the install button's space but hides it,
        // and the describe button opens an ACTION_VIEW intent on the page URL.
        View ad = row(list, 5);
        assertEquals("Weekend deals", ((TextView) ad.findViewById(R.id.appmng_selected_item_name)).getText().toString());
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.appmng_selected_item_install).getVisibility());

        ad.findViewById(R.id.appmng_selected_item_describe).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(cloud.url() + "/page/deals", page.getDataString());
    }

    /** A category opens its own list, paged by type. */
    @Test
    public void categoryOpensItsAppList() throws Exception {
        FragmentActivity activity = host(ClassifyFragment.newInstance());
        GridView grid = (GridView) activity.findViewById(R.id.appstore_classify_grid);
        // Three categories. performItemClick on position 1 picks the second, whose key is 2.
        waitFor(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("app_classify_key", 0));

        AppStoreClassifyItem games = Robolectric.buildActivity(AppStoreClassifyItem.class, intent).setup().get();
        assertEquals("Games", games.getTitle().toString());
        ListView list = (ListView) games.findViewById(R.id.apphot_list);
        // Waiting for the BottomLoadListView's loading flag to clear ensures the page load has
        // finished. Only then are the count of 2 and pageIndex 1 read.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2 && !((BottomLoadListView) list).loading);
        assertEquals("Road Racer", ((AppStoreItem) list.getItemAtPosition(0)).appTitle);
        assertEquals(1, games.pageIndex);
    }

    /** Mine lists the TV's apps the store has newer; update one and update all send installs; the footer opens the TV's apps. */
    @Test
    public void mineListsUpdatesAndInstallsThem() throws Exception {
        tv.addApp("com.example.tuzi", "Tuzi Video", "3.0", 30, false);
        tv.addApp("com.example.files", "Files", "5.1", 51, false);
        // Enabling update checks leads to the TV's app list being posted on EventBus. The test
        // waits until the list includes com.example.files and then unregisters so no later event
        // overwrites tvApps.
        EventBus.getInstance().register(this);
        AppUpdateSettings.getInstance().setEnabled(true);
        waitFor(() -> tvApps != null && tvApps.apps.stream().anyMatch(a -> "com.example.files".equals(a.packageName)));
        EventBus.getInstance().unregister(this);
        AppUpdateChecker.getInstance().lastHost = null;

        FragmentActivity activity = host(AppStoreMyAppFragment.newInstance());
        ListView list = (ListView) activity.findViewById(R.id.appstore_myapp_list);
        // Three rows: a top row with update-all, the one app the store has newer, and a footer
        // with the more button. Files at 5.1 does not appear.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        assertEquals("Tuzi Video", ((TextView) list.getChildAt(1).findViewById(R.id.appstore_selected_item_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.appstore_selected_item_update).performClick();
        assertEquals("com.example.tuzi", tv.nextRequest("install", 5000).params.get("pkg"));
        list.getChildAt(0).findViewById(R.id.appstore_myapp_btn_allupdate).performClick();
        // Update-all sends an install for the single updatable app, with its APK URL on the cloud.
        assertEquals(cloud.url() + "/apk/com.example.tuzi.apk", tv.nextRequest("install", 5000).params.get("url"));

        list.getChildAt(2).findViewById(R.id.appstore_mine_app_more).performClick();
        assertEquals(AppUninstallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Otto calls this for each AppListEvent.Arrived while the test is registered, and the latest
     * event replaces the earlier one.
     */
    @Subscribe
    public void onTvApps(AppListEvent.Arrived event) {
        tvApps = event;
    }

    /** Details of a package: its data, the screenshot pager with dots, install on the TV. */
    @Test
    public void detailsShowAppAndInstallOnTv() throws Exception {
        // The details screen is keyed by package name in the baoming extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class).putExtra("baoming", "com.example.racer");
        AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.app_details_name);
        waitFor(() -> "Road Racer".equals(name.getText().toString()));
        // A single screenshot gives a one-page pager, and a non-null pageIndicator shows the dots
        // were created.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.app_details_pager)).getAdapter().getCount());
        assertNotNull(activity.pageIndicator);

        activity.findViewById(R.id.app_details_install).performClick();
        assertEquals("com.example.racer", tv.nextRequest("install", 5000).params.get("pkg"));
    }

    /** Hot keywords show while the query is empty; a keyword searches and lists the matches. */
    @Test
    public void searchByKeyword() throws Exception {
        AppStoreSearchActivity activity = Robolectric.buildActivity(AppStoreSearchActivity.class).setup().get();
        GridView keywords = (GridView) activity.findViewById(R.id.appstore_search_keywords);
        // Three hot keywords show while the query is empty.
        waitFor(() -> keywords.getChildCount() == 3);

        // Picking a keyword hides the keyword grid, shows the search button and runs the search,
        // which is expected to return one match.
        keywords.performItemClick(keywords.getChildAt(0), 0, 0);
        assertEquals(View.GONE, keywords.getVisibility());
        assertEquals(View.VISIBLE, activity.searchButton.getVisibility());
        ListView results = (ListView) activity.findViewById(R.id.appstore_search_list);
        waitFor(() -> results.getCount() == 1);
        assertEquals("Tuzi Video", ((AppStoreItem) results.getItemAtPosition(0)).appTitle);
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out children from the first visible one, so the header count
        // is added and the first visible position subtracted. For example, one header and no
        // scrolling make row 2 child 3.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /**
     * executePendingTransactions runs the commit at once, so the fragment's views exist when host
     * returns.
     */
    private static FragmentActivity host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller.get();
    }

    /**
     * Polls every 20 ms, idling the main looper so callbacks posted from network threads run, and
     * fails with "timed out" after 10 seconds. The condition is checked first, so one that already
     * holds passes at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
