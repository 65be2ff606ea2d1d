/*
 * Drives the app from LoadingScreenActivity into MainActivity2 under Robolectric, with
 * CloudStandIn answering API calls through the "api.host" system property and TvStandIn acting as
 * the box when a test needs one. Tests share state through the "preference" SharedPreferences,
 * DeviceManager's and UdpClient's current device and the NotificationHelper singleton, so setUp
 * clears the singletons and tearDown closes the screen before stopping the servers. The helpers
 * open the screen, pass the "checklegaldialog" warning with its cancel button, and idle the main
 * looper after each click so posted work has run before asserting. started, nextView and
 * startedForResult drain Robolectric's queue of started intents until they reach the wanted one,
 * so any intent they pass over is gone for later calls.
 */
package com.torvizo.wkremote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.activity.LoadingScreenActivity;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.core.request.UninstallRequest;
import com.torvizo.wkremote.client.data.request.ResultToast;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.event.task.ChannelTask;
import com.torvizo.wkremote.client.hdlive.LiveBroadcastTabFragment;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.net.request.OpenTask;
import com.torvizo.wkremote.client.notify.NotificationHelper;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.search.GlobalSearchMainActivity;
import com.torvizo.wkremote.client.search.GlobalSearchSubActivity;
import com.torvizo.wkremote.client.video.VideoHistoryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The start and the main screen, against the cloud stand-in and the TV stand-in. The app is not
 * the official package, so every test begins behind the genuineness warning and goes on with
 * "Continue" as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class MainActivity2Test {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private TvStandIn tv;
    /**
     * This is main's activity, set by openWarned; the view and dialog helpers read it, so they
     * work only after a screen has been opened.
     */
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // Set before any activity is built so that the app's requests reach CloudStandIn's URL.
        System.setProperty("api.host", cloud.url());
        TvStandIn.loopbackWifi();
        // one app per process: no TV chosen yet
        ReflectionHelpers.setField(DeviceManager.getInstance(), "currentDevice", null);
        // and the notification remote starts afresh with this test's app
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
    }

    @After
    public void tearDown() {
        // The screen is closed first, while CloudStandIn and TvStandIn are still running.
        close();
        System.clearProperty("api.host");
        // Only some tests start a TV, hence the null check.
        if (tv != null) {
            tv.stop();
        }
        cloud.stop();
    }

    /**
     * Pauses, stops and destroys in lifecycle order; resetting main makes a second call, such as
     * tearDown's after a test already closed, do nothing.
     */
    private void close() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /**
     * This is the file that holds the splash keys, the tab switches, the launch count and the
     * tutorial flags, so tests can seed and read it directly.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    /** The tab switches as the cloud's last answer stored them. */
    private static void switches(String video, String live, String appstore) {
        // commit() writes synchronously, so the values are in place before the next activity reads
        // them.
        preferences().edit().putString("sw_video", video).putString("sw_live", live)
                .putString("sw_appstore", appstore).commit();
    }

    private static void idle() {
        // Runs everything already posted to the main looper without moving its clock; timed work
        // such as the three-second device-list check needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen, which shows the genuineness warning. */
    private MainActivity2 openWarned(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // warning has been requested by the time idle() returns.
        main = Robolectric.buildActivity(MainActivity2.class, intent).setup();
        activity = main.get();
        idle();
        return activity;
    }

    /** Opens the main screen and goes on past the warning with "Continue". */
    private MainActivity2 open(Intent intent) {
        openWarned(intent);
        // btn_cancel is the warning's "Continue"; it dismisses the dialog and leaves the main
        // screen usable.
        dialog("checklegaldialog").getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        return activity;
    }

    private MainActivity2 open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
    }

    /**
     * Returns null when no fragment has the tag; tests use this to check that a dialog is gone or
     * never appeared.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Titles are listed in child order, which is also the page order that shownTab checks against.
     */
    private List<String> tabs() {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            titles.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The checked tab's title; the pager shows the page at that tab's position. */
    private String shownTab() {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.tabs);
        RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        // Fails when the checked tab and the pager's page disagree, so every shownTab call also
        // checks that they stay in step.
        assertEquals(group.indexOfChild(checked), ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        return checked.getText().toString();
    }

    /** Runs the main looper for a second, drawing frames so that the drawer's slide settles. */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Takes intents off from's queue until one names screen's class, and returns null when the
     * queue runs out. A second call therefore finds only a later start, which the skipped-splash
     * test relies on.
     */
    private Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(screen.getName())));
        return intent;
    }

    /** The next page the main screen asked to view (ACTION_VIEW). */
    private Intent nextView() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }

    /**
     * Works like started, but over activities started for a result, so that the request code can
     * be checked.
     */
    private ShadowActivity.IntentForResult startedForResult(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !started.intent.getComponent().getClassName().equals(screen.getName())));
        return started;
    }

    /**
     * Fills port, version, name, host name and model from TvStandIn's constants so the app treats
     * address as that box; the caller decides whether to make it current.
     */
    private DeviceInfo box(java.net.InetAddress address) {
        DeviceInfo device = DeviceInfo.create(address);
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        device.name = TvStandIn.NAME;
        device.serverInfo = new ServerInfo();
        device.serverInfo.hostName = TvStandIn.HOSTNAME;
        device.serverInfo.model = TvStandIn.MODEL;
        return device;
    }

    /** The launcher opens the main screen; once the cloud has set a splash it shows it first. */
    @Test
    public void launcherShowsSplashTheCloudSetThenMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent names LoadingScreenActivity, so every cold start passes through the
        // splash screen.
        assertEquals(LoadingScreenActivity.class.getName(), launch.getComponent().getClassName());
        // first start: no splash stored, straight to the main screen with the two fixed tabs
        Activity splash = Robolectric.buildActivity(LoadingScreenActivity.class, launch).setup().get();
        // With no splash stored, the splash screen finishes during setup() and has already started
        // the main screen.
        assertTrue(splash.isFinishing());
        open(started(splash, MainActivity2.class));
        assertEquals(List.of("Remote", "TV apps"), tabs());
        assertEquals("Remote", shownTab());
        // the cloud's answer stores the tab switches and the splash
        await(() -> preferences().contains("LOADING_SCREEN_URI_FROM_166"));
        // The stored splash is an image on the cloud's own host, which the next start shows.
        assertEquals(cloud.url() + "/img/splash.png", preferences().getString("LOADING_SCREEN_URI_FROM_166", null));
        // Closing here makes the second build a fresh launch that reads the stored preferences.
        close();

        // next start: the splash shows for 5 s, then the main screen with the cloud's tabs
        splash = Robolectric.buildActivity(LoadingScreenActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.img_loading_screen).isShown());
        // idleFor moves the looper clock forward five seconds, firing the splash timer without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        open(started(splash, MainActivity2.class));
        // All three switches from the cloud's answer are on, which gives all five tabs in this
        // order.
        assertEquals(List.of("Remote", "Videos", "Live", "TV apps", "App store"), tabs());
    }

    /** A splash whose deadline has passed is not shown. */
    @Test
    public void expiredSplashIsSkipped() {
        // The deadline is in seconds and set 60 s ago: at 1,000,000 s now it stores 999,940, which
        // has passed, so the splash screen finishes at once.
        preferences().edit().putString("LOADING_SCREEN_SWITCH_FROM_166", "on")
                .putString("LOADING_SCREEN_URI_FROM_166", cloud.url() + "/img/splash.png")
                .putLong("LOADING_SCREEN_DEADLINE_FROM_166", System.currentTimeMillis() / 1000 - 60).commit();
        Activity splash = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNotNull(started(splash, MainActivity2.class));
    }

    /** Skipping the splash opens the main screen once; its timer opens no second one. */
    @Test
    public void skippedSplashOpensTheMainScreenOnce() {
        preferences().edit().putString("LOADING_SCREEN_SWITCH_FROM_166", "on")
                .putString("LOADING_SCREEN_URI_FROM_166", cloud.url() + "/img/splash.png")
                .putLong("LOADING_SCREEN_DEADLINE_FROM_166", System.currentTimeMillis() / 1000 + 60).commit();
        Activity splash = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        splash.findViewById(R.id.tv_finish_curr_page).performClick();
        // The full five seconds let the splash timer fire after the skip; the second started()
        // call below must then find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(started(splash, MainActivity2.class));
        assertNull(started(splash, MainActivity2.class));
    }

    /** Not the official package: the warning comes on every resume; its OK opens the official download. */
    @Test
    public void unofficialCopyIsWarnedOnEveryResume() {
        openWarned(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        DialogFragment warning = dialog("checklegaldialog");
        // Because the warning is not cancelable, back or an outside touch cannot dismiss it; only
        // its buttons do.
        assertFalse(warning.isCancelable());
        assertEquals("Warning", ((TextView) warning.getDialog().findViewById(R.id.tv_title)).getText().toString());
        warning.getDialog().findViewById(R.id.btn_ok).performClick();
        // OK starts an ACTION_VIEW for the download page and removes the dialog.
        assertEquals("http://static1.vendor.example/downloadpage/index.html", nextView().getDataString());
        idle();
        assertNull(dialog("checklegaldialog"));

        // A pause and resume brings up a new warning, which is passed with Continue this time.
        main.pause().resume();
        idle();
        dialog("checklegaldialog").getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertNull(dialog("checklegaldialog"));
        assertEquals("Remote", shownTab());
    }

    /** Tabs follow the switches; watch history's "all channels" opens the live tab by its type. */
    @Test
    public void tabsFollowSwitchesAndAreSelectedByType() {
        // Video is off while live and app store are on; with the two fixed tabs this gives four.
        switches("off", "on", "on");
        open();
        assertEquals(List.of("Remote", "Live", "TV apps", "App store"), tabs());
        ((RadioGroup) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        idle();
        assertEquals("TV apps", shownTab());
        ((RadioGroup) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        idle();

        // as VideoHistoryActivity's "all channels" row reopens the main screen
        main.pause();
        // The extra arrives through newIntent and takes effect on resume. The test expects it to
        // pick the Live tab and to set the live tab's own pager to item 1.
        main.newIntent(new Intent(activity, MainActivity2.class).putExtra("CURRENT_TAB_INDEX", 1));
        main.resume();
        idle();
        assertEquals("Live", shownTab());
        LiveBroadcastTabFragment live = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveBroadcastTabFragment) {
                live = (LiveBroadcastTabFragment) f;
            }
        }
        assertEquals(1, ((ViewPager) live.getView().findViewById(R.id.dblive_pager)).getCurrentItem());
        // The extra is removed once used, so a later resume does not switch tabs again.
        assertFalse(activity.getIntent().hasExtra("CURRENT_TAB_INDEX"));
    }

    /** Drawer, mode popup, device list (title) and watch history from the action bar. */
    @Test
    public void actionBarButtons() {
        open();
        click(R.id.menu_open_drawer);
        settle();
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // Opening the drawer hides the red dot on its button.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_open_drawer_redpoint).getVisibility());
        click(R.id.menu_open_drawer);
        settle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT));

        click(R.id.menu_mode_select);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The mode popup is the latest PopupWindow shown, and its list has five entries.
        assertEquals(5, ((ListView) popup.getContentView()).getAdapter().getCount());

        click(R.id.left_icon_text);
        // Tapping the title asks DeviceFragmentActivity for a result under request code 100, the
        // same code the automatic open uses.
        assertEquals(100, startedForResult(DeviceFragmentActivity.class).requestCode);
        click(R.id.menu_video_history);
        assertNotNull(started(activity, VideoHistoryActivity.class));
    }

    /** Search is asked for result 5: "more apps" opens the store tab and "more videos" the video tab, by type. */
    @Test
    public void searchResultOpensTabByType() {
        switches("on", "off", "on");
        open();
        click(R.id.menu_videosearch_select);
        ShadowActivity.IntentForResult search = startedForResult(GlobalSearchMainActivity.class);
        assertEquals(5, search.requestCode);
        // The result arrives with no data intent, so only the result code decides which tab is
        // shown.
        shadowOf(activity).receiveResult(search.intent, GlobalSearchSubActivity.RESULT_SHOW_APP_SUB, null);
        idle();
        assertEquals("App store", shownTab());
        shadowOf(activity).receiveResult(search.intent, GlobalSearchSubActivity.RESULT_SHOW_VIDEO_SUB, null);
        idle();
        // Both targets are found by type, not position; Videos exists here only because its switch
        // is on.
        assertEquals("Videos", shownTab());
    }

    /** With no TV after 3 s the device list opens; the TV chosen there names the title and is connected. */
    @Test
    public void chosenTvNamesTheTitleAndIsConnected() throws Exception {
        open();
        // Three seconds with no current device make the main screen open the device list by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.IntentForResult list = startedForResult(DeviceFragmentActivity.class);
        assertEquals(100, list.requestCode);

        tv = TvStandIn.start();
        DeviceInfo chosen = box(tv.address());
        // The device is made current before the result arrives, because the result carries no data
        // and the screen reads the chosen TV from UdpClient.
        UdpClient.setCurrentDevice(chosen);
        shadowOf(activity).receiveResult(list.intent, DeviceFragmentActivity.RESULT_DEVICE_SELECTED, null);
        TextView title = (TextView) activity.findViewById(R.id.title);
        // The title is checked with no idle in between, so it must change while the result is
        // delivered.
        assertEquals(TvStandIn.NAME, title.getText().toString());
        // the protocol lookup after 500 ms, the hello after 1 s (the box's answer replaces the device)
        await(() -> cloud.requests().stream().anyMatch(r -> r.startsWith("/box/protocol")));
        // The clock is moved on to the hello, after which tv.nextPacket(2073, 5000) must return a
        // packet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(tv.nextPacket(2073, 5000));
        // The box's answer puts a new object in place of the current device, so the check compares
        // identity, not equality.
        await(() -> UdpClient.getCurrentDevice() != chosen);

        // A name the TV sends later renames the title without a new choice.
        tv.sendName("Bedroom box");
        await(() -> "Bedroom box".equals(title.getText().toString()));
    }

    /** Push intents: "6" the live tab (by type, video hidden), "9" the app's details, no key nothing. */
    @Test
    public void pushIntentsAreRouted() {
        switches("off", "on", "on");
        // um_message_flag marks a push; key "6" opens Live even though the video tab is hidden.
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                .putExtra("um_message_flag", true).putExtra("key", "6"));
        assertEquals("Live", shownTab());

        main.newIntent(new Intent(activity, MainActivity2.class).putExtra("um_message_flag", true)
                .putExtra("key", "9").putExtra("baoming", "com.example.tv"));
        // Key "9" starts AppDetailsActivity and passes the "baoming" extra on unchanged.
        assertEquals("com.example.tv", started(activity, AppDetailsActivity.class).getStringExtra("baoming"));

        // A push with no key leaves the shown tab as it was and starts nothing.
        main.newIntent(new Intent(activity, MainActivity2.class).putExtra("um_message_flag", true));
        idle();
        assertEquals("Live", shownTab());
        assertNull(started(activity, AppDetailsActivity.class));
    }

    /** The TV's answers to open, install, uninstall, channel and clean commands are toasted. */
    @Test
    public void taskResultsAreToasted() throws Exception {
        // The TV is started and made current before the screen opens, so the commands below reach
        // it.
        tv = TvStandIn.start();
        DeviceInfo device = box(tv.address());
        UdpClient.setCurrentDevice(device);
        open();

        new InstallTask().start(RemoteUrlBuilder.buildInstallUrl(device, "http://127.0.0.1/a.apk", "com.example.new", "New", "1"));
        await(() -> "Installing on the TV".equals(ShadowToast.getTextOfLatestToast()));
        // The same install is sent twice; the test expects TvStandIn's second answer to produce
        // the already-installed toast.
        new InstallTask().start(RemoteUrlBuilder.buildInstallUrl(device, "http://127.0.0.1/a.apk", "com.example.new", "New", "1"));
        await(() -> "Already installed on the TV".equals(ShadowToast.getTextOfLatestToast()));
        new UninstallRequest().send("com.example.new", "false");
        await(() -> "Uninstalled".equals(ShadowToast.getTextOfLatestToast()));
        new ChannelTask(activity).start("cctv5");
        await(() -> "Channel opened on the TV".equals(ShadowToast.getTextOfLatestToast()));
        new ResultToast(R.string.clean_cache_msg_success, R.string.clean_cache_msg_faild)
                .execute(RemoteUrlBuilder.buildCleanCacheUrl(device));
        await(() -> activity.getString(R.string.clean_cache_msg_success).equals(ShadowToast.getTextOfLatestToast()));

        // With the TV stopped the open request fails, and that failure is toasted as well.
        tv.stop();
        tv = null;
        new OpenTask().send(RemoteUrlBuilder.buildOpenAppUrl(device, "com.example.tv"));
        await(() -> "The app could not be opened on the TV".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Launches count towards the rating prompt; at 950 it asks, and five stars opens the market once. */
    @Test
    public void ratingPromptAfterMuchUse() {
        open();
        // The first launch stores 5, below the prompt's threshold, so no rating dialog appears.
        assertEquals(5, preferences().getInt("scorevaluekey", 0));
        assertNull(dialog("first_dialog"));
        close();

        // Seeding 950 reaches the prompt on the next open without 190 launches at 5 each.
        preferences().edit().putInt("scorevaluekey", 950).commit();
        open();
        // Five stars starts an ACTION_VIEW for this package's market page.
        dialog("first_dialog").getDialog().findViewById(R.id.tv_five_start).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextView().getDataString());
        close();

        // After five stars the prompt is not shown on the next open, even though the count has
        // passed 950.
        open();
        assertNull(dialog("first_dialog"));
    }

    /** Once a TV is known each tab shows its tutorial the first time only. */
    @Test
    public void firstTimeTutorials() throws Exception {
        // No TV is started: the tutorials need only a current device, not a box that answers.
        UdpClient.setCurrentDevice(box(java.net.InetAddress.getByName("127.0.0.3")));
        open();
        assertNotNull(dialog("main"));
        ((RadioGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        idle();
        assertNotNull(dialog("tv"));
        close();

        // The second open sees the flags stored by the first, so neither tutorial appears again.
        open();
        assertNull(dialog("main"));
        ((RadioGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        idle();
        assertNull(dialog("tv"));
    }
}
