/*
 * Exercises the global search screens in Robolectric against a CloudStandIn HTTP server, whose
 * address reaches the app through the api.host system property, and in one test against a
 * TvStandIn box. setUp loads the remote settings from /setting/init, waits until two live channels
 * are known, and makes the search history load again. Tests type into searchEdit and fire the
 * keyboard search action. waitFor then runs the main looper, advancing its clock, until the list
 * shows the expected adapter and row count. lastRequest and count read the request paths the cloud
 * server logged to check what the app asked for, and tearDown pauses, stops and destroys every
 * screen opened through open.
 */
package com.torvizo.wkremote.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Subscribe;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.SettingApi;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.search.result.AppItem;
import com.torvizo.wkremote.client.search.result.LiveItem;
import com.torvizo.wkremote.client.search.result.SearchResult;
import com.torvizo.wkremote.client.search.result.VideoItem;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/** The search screens against the cloud stand-in (with the settings it sends) and a box. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /**
     * Started on each test; requests() yields the paths with query strings that the app sent.
     */
    private CloudStandIn cloud;
    /**
     * Only liveChannelPlaysOnTv starts it, hence the null check in tearDown.
     */
    private TvStandIn tv;
    /**
     * Every controller built by open, so each can be taken down in tearDown.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Counts the SearchResult events onResult receives while this test object is registered on the
     * bus.
     */
    private int posted;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // Set before any API call is made, so the app's requests go to the local server.
        System.setProperty("api.host", cloud.url());
        Application app = RuntimeEnvironment.getApplication();
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // the video and live sources come from /setting/init, as on the main screen
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // The assignment inside the call sets RemoteConfig's context and hands the same
        // application to SettingApi.getInstance.
        SettingApi.getInstance(remoteConfig.context = app);
        // The init reply goes to remoteConfig.callback, and the wait below lasts until that has
        // filled two live channels.
        SettingApi.init(new ApiBase.JsonCallbackHandler(remoteConfig.callback));
        waitFor(() -> remoteConfig.getLiveChannels().size() == 2);
        // the history is read once per process
        SearchHistory.getInstance().loaded = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : opened) {
            c.pause().stop().destroy();
        }
        // Cleared so that the address of this stopped server does not outlive the test.
        System.clearProperty("api.host");
        if (tv != null) {
            tv.stop();
        }
        cloud.stop();
    }

    /** A search shows lives, videos and apps under their headers and goes first into the history. */
    @Test
    public void searchShowsLivesVideosAndApps() throws Exception {
        GlobalSearchMainActivity act = openMain();
        // The nine rows hold lives, videos and apps in that order: row 3 is a live, row 5 a video
        // and row 8 an app.
        ListAdapter results = search(act, "v", 9);
        // A search from the main screen sends src=tuzi and type=all along with the word.
        assertTrue(lastRequest("/search/m1").contains("n=v&src=tuzi&type=all"));
        assertEquals("Hunan TV", ((LiveItem) results.getItem(3)).name);
        assertEquals("Silver Lake", ((VideoItem) results.getItem(5)).itemName);
        assertEquals("VST Live", ((AppItem) results.getItem(8)).title);
        // The word just searched is at the front of the history.
        assertEquals("v", SearchHistory.getInstance().history.getFirst());
        // the tips asked while typing come for the word searched and are dropped
        waitFor(() -> lastRequest("/search/tips") != null);
        // 25 rounds of 20 ms, about half a second of looper clock and wall time, so a late tips
        // reply has time to arrive and be handled before the check.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Still the result adapter, not HintAdapter: the late tips did not replace the results.
        assertTrue(list(act).getAdapter() instanceof GlobalSearchAdapter);
    }

    /** With apps, videos are cut to 3; the video "more" opens the full list, which searches videos only. */
    @Test
    public void cutResultOpensFullListAndCancelClosesBoth() throws Exception {
        GlobalSearchMainActivity act = openMain();
        // "a" gives 10 rows; row 2 holds the video section's "more" link after the cut.
        ListAdapter results = search(act, "a", 10);
        results.getView(2, null, list(act)).findViewById(R.id.global_search_item_more).performClick();
        ShadowActivity.IntentForResult more = shadowOf(act).getNextStartedActivityForResult();
        // Started for a result with REQUEST_GLOBALSEARCH_MAIN, so the main screen can act on what
        // the sub screen returns.
        assertEquals(GlobalSearchSubActivity.REQUEST_GLOBALSEARCH_MAIN, more.requestCode);
        assertEquals("video", more.intent.getStringExtra(GlobalSearchSubActivity.INTENT_KEY_SUB_PAGE_TYPE));

        // Robolectric does not start the recorded intent itself, so the sub screen is opened here
        // with it.
        GlobalSearchSubActivity sub = open(GlobalSearchSubActivity.class, more.intent);
        ListView subList = (ListView) sub.findViewById(R.id.global_search_sub_default);
        assertEquals("a", sub.searchEdit.getText().toString());
        assertEquals(5, subList.getAdapter().getCount());
        // Still one m1 request: the sub screen showed the main screen's stored result without
        // searching again.
        assertEquals(1, count("/search/m1"));

        sub.searchEdit.setText("night");
        sub.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> subList.getVisibility() == View.VISIBLE && subList.getAdapter().getCount() == 2);
        // A search typed on the sub screen asks with type=video.
        assertTrue(lastRequest("/search/m1").contains("n=night&src=tuzi&type=video"));
        // the main screen's result stays for its other "more" link
        assertEquals(4, SearchState.getInstance().result.videos.size());

        sub.findViewById(R.id.global_search_sub_cancel).performClick();
        assertEquals(GlobalSearchSubActivity.RESULT_FINISH, shadowOf(sub).getResultCode());
        // Delivering RESULT_FINISH to the main screen by hand shows that it finishes as well.
        shadowOf(act).receiveResult(more.intent, GlobalSearchSubActivity.RESULT_FINISH, null);
        assertTrue(act.isFinishing());
    }

    /** A word nothing matches shows the empty page. */
    @Test
    public void noMatchShowsEmptyPage() throws Exception {
        GlobalSearchMainActivity act = openMain();
        act.searchEdit.setText("zzz");
        act.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView empty = (TextView) act.findViewById(R.id.global_search_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Only the empty page is visible; both the list and the loading view are hidden.
        assertEquals(View.GONE, list(act).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.global_search_loading).getVisibility());
    }

    /** A channel found alone is listed, and a tap plays it on the TV through its intent. */
    @Test
    public void liveChannelPlaysOnTv() throws Exception {
        tv = TvStandIn.start();
        // The box gets TvStandIn's port and version before it becomes the current device.
        DeviceInfo box = DeviceInfo.create(tv.address());
        box.port = TvStandIn.HTTP_PORT;
        box.version = TvStandIn.VERSION;
        DeviceManager.getInstance().setCurrentDevice(box);
        GlobalSearchMainActivity act = openMain();
        ListAdapter results = search(act, "cctv-5", 2);
        // Row 1 is the channel; the tap sends an "intent" request to the box.
        results.getView(1, null, list(act)).performClick();
        TvStandIn.Request request = tv.nextRequest("intent", 5000);
        // The JSON body names the app in "n" and carries the channel in Android intent URI form,
        // S.channel=cctv5; being a string extra.
        assertEquals("DSJ Live", new JSONObject(request.body).getString("n"));
        assertTrue(request.body, request.body.contains("S.channel=cctv5;"));
        assertEquals("Playing CCTV-5 Sports on the TV", ShadowToast.getTextOfLatestToast());
    }

    /** An app row opens the app's details, a video row the details of its first source. */
    @Test
    public void appAndVideoRowsOpenDetails() throws Exception {
        GlobalSearchMainActivity act = openMain();
        // "road" gives 4 rows; row 1 is a video and row 3 an app.
        ListAdapter results = search(act, "road", 4);
        results.getView(3, null, list(act)).performClick();
        Intent app = shadowOf(act).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), app.getComponent().getClassName());
        // The baoming extra carries the app row's com.example.racer.
        assertEquals("com.example.racer", app.getStringExtra("baoming"));

        results.getView(1, null, list(act)).performClick();
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoDetailsTabAct.class.getName(), video.getComponent().getClassName());
        // The video screen gets the first source's id and site, with search as the page it came
        // from.
        assertEquals("t1002", video.getStringExtra("vid"));
        assertEquals("tuzi", video.getStringExtra("from"));
        assertEquals("search", video.getStringExtra("srcpage"));
    }

    /** The recommendations list videos and apps; their "more" links return 4 (videos) and 3 (apps). */
    @Test
    public void recommendationsAndMoreLinksReturnToMainTabs() throws Exception {
        GlobalSearchMainActivity act = openMain();
        ListView list = list(act);
        // Before any search, the list shows 7 recommendation rows from the cloud server.
        waitFor(() -> list.getAdapter().getCount() == 7);
        ListAdapter history = list.getAdapter();
        // Row 2 is a video and row 6 an app; the clicks below use row 0 as the video title and row
        // 3 as the app title.
        assertEquals("Night Train", history.getItem(2));
        assertEquals("File Manager", history.getItem(6));
        View videoTitle = history.getView(0, null, list);
        // The video title row hides the app "more" link.
        assertEquals(View.GONE, videoTitle.findViewById(R.id.global_search_main_app_more).getVisibility());
        videoTitle.findViewById(R.id.global_search_video_more).performClick();
        // The link ends the screen and hands RESULT_SHOW_VIDEO_SUB to its caller.
        assertEquals(GlobalSearchSubActivity.RESULT_SHOW_VIDEO_SUB, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());

        // A second main screen, because the first is finishing.
        GlobalSearchMainActivity second = openMain();
        ListView secondList = list(second);
        waitFor(() -> secondList.getAdapter().getCount() == 7);
        secondList.getAdapter().getView(3, null, secondList).findViewById(R.id.global_search_main_app_more).performClick();
        assertEquals(GlobalSearchSubActivity.RESULT_SHOW_APP_SUB, shadowOf(second).getResultCode());
    }

    /** Tips follow the typing; a tapped tip is searched; an empty box goes back to the history. */
    @Test
    public void tipsWhileTypingAndTappedTipSearches() throws Exception {
        GlobalSearchMainActivity act = openMain();
        ListView list = list(act);
        // setText alone, with no search action: the text change asks for tips.
        act.searchEdit.setText("har");
        waitFor(() -> list.getAdapter() instanceof HintAdapter && list.getAdapter().getCount() == 1);
        assertTrue(lastRequest("/search/tips").contains("key=har&type=all"));
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping the tip searches its full text, with the space sent as + in the query.
        waitFor(() -> list.getAdapter() instanceof GlobalSearchAdapter && list.getAdapter().getCount() == 2);
        assertTrue(lastRequest("/search/m1").contains("n=Harbour+Lights"));

        // Clearing the box brings back HistoryAdapter and hides the delete button.
        act.findViewById(R.id.global_search_delete).performClick();
        assertTrue(list.getAdapter() instanceof HistoryAdapter);
        assertEquals(View.GONE, act.findViewById(R.id.global_search_delete).getVisibility());
    }

    /** The last 4 words, newest first and without repeats, are kept in the preferences and can be searched again. */
    @Test
    public void historyKeptInPreferences() throws Exception {
        // Built here rather than through open, because the test takes it down itself before
        // reading the preferences.
        ActivityController<GlobalSearchMainActivity> first = Robolectric.buildActivity(GlobalSearchMainActivity.class).setup();
        // While registered, onResult counts one SearchResult for each answered search.
        EventBus.getInstance().register(this);
        // Six searches, with "two" repeated.
        for (String word : new String[]{"one", "two", "three", "four", "two", "five"}) {
            first.get().searchEdit.setText(word);
            first.get().searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Waits for all six results before the screen is destroyed and the preferences are read.
        waitFor(() -> posted == 6);
        EventBus.getInstance().unregister(this);
        first.pause().stop().destroy();
        // One string, each word preceded by ___: five is newest, two moved up from its first
        // place, and one fell out as the fifth distinct word.
        assertEquals("___five___two___four___three", RuntimeEnvironment.getApplication()
                .getSharedPreferences("global_search_history", 0).getString("gloable_search_word", null));

        // Makes the new screen read the history from the preferences again.
        SearchHistory.getInstance().loaded = false;
        GlobalSearchMainActivity act = openMain();
        ListView list = list(act);
        // The history words sit in row 0; tapping one fills the box and searches it.
        TextView word = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.global_search_history1);
        assertEquals("two", word.getText().toString());
        word.performClick();
        assertEquals("two", act.searchEdit.getText().toString());
        // nothing matches "two"
        waitFor(() -> act.findViewById(R.id.global_search_empty).getVisibility() == View.VISIBLE);
        assertTrue(lastRequest("/search/m1").contains("n=two"));
    }

    @Subscribe
    public void onResult(SearchResult result) {
        // Counts every result posted, whichever search it answers.
        posted++;
    }

    private GlobalSearchMainActivity openMain() {
        return open(GlobalSearchMainActivity.class, new Intent());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static ListView list(GlobalSearchMainActivity act) {
        return (ListView) act.findViewById(R.id.global_search_default);
    }

    /** Searches as the keyboard's search key does and waits for the result list. */
    private static ListAdapter search(GlobalSearchMainActivity act, String word, int rows) throws InterruptedException {
        EditText edit = act.searchEdit;
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = list(act);
        // Waits for a visible list with GlobalSearchAdapter and exactly this row count; any other
        // adapter or count keeps it waiting until the timeout fails the test.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() instanceof GlobalSearchAdapter
                && list.getAdapter().getCount() == rows);
        return list.getAdapter();
    }

    private String lastRequest(String path) {
        // Returns the last logged request whose path starts with path, or null if there is none,
        // so callers can also wait for a first one.
        String last = null;
        for (String r : cloud.requests()) {
            if (r.startsWith(path)) {
                last = r;
            }
        }
        return last;
    }

    private long count(String path) {
        // Counts every logged request under path, for example to prove that no second search was
        // made.
        return cloud.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    /** Runs the main looper, with its clock, until the condition holds (the replies arrive on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 10 s, checking before each round so a condition that already holds returns
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
