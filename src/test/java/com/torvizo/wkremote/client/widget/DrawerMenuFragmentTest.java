package com.torvizo.wkremote.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvizo.wkremote.client.Control.GamePadModeActivity;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.NavigationDrawerFragment;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.ScreenshotActivity;
import com.torvizo.wkremote.client.SettingsActivity;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.appstore.AppUninstallActivity;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.pushscreen.PustScreenMainActivity;
import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.videohistory.VideoHistoryShareActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The main screen's right drawer: its rows and the pages of drawer buttons, each button against
 * the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class DrawerMenuFragmentTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private TvStandIn tv;
    private DeviceInfo device;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
        TvStandIn.loopbackWifi();
        // a fresh manager, on the default (UDP) control
        ReflectionHelpers.setStaticField(ControlManager.class, "instance", null);
        device = DeviceInfo.create(tv.address());
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        device.name = TvStandIn.NAME;
        // The client exists before the device is set on it.
        UdpClient.getInstance();
        UdpClient.setCurrentDevice(device);
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        idle();
        // Every test starts with the drawer open.
        activity.findViewById(R.id.menu_open_drawer).performClick();
        idle();
    }

    @After
    public void tearDown() {
        // Null when setUp failed before the screen was built.
        if (main != null) {
            main.pause().stop().destroy();
        }
        System.clearProperty("api.host");
        tv.stop();
        cloud.stop();
    }

    /** Runs the main looper for a second, drawing frames so that the drawer's slide settles. */
    private void idle() {
        // Ten steps of 100 ms.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private boolean drawerOpen() {
        return ((PushDrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT);
    }

    private NavigationDrawerFragment drawer() {
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /** The buttons of every drawer page, as their adapters make them. */
    private List<Button> buttons() {
        NavigationDrawerFragment drawer = drawer();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.drawer_menu_pager);
        List<Button> buttons = new ArrayList<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            Fragment fragment = drawer.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.drawer_menu_pager + ":" + page);
            GridView grid = (GridView) fragment.getView();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                buttons.add((Button) grid.getAdapter().getView(i, null, grid).findViewById(R.id.btn_menu));
            }
        }
        return buttons;
    }

    private void tap(int labelRes) {
        String label = activity.getString(labelRes);
        for (Button button : buttons()) {
            // contentEquals because getText returns a CharSequence.
            if (label.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        fail("no drawer button " + label);
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent intent;
        // Skips, and so uses up, the intents for other screens and those without a component; null
        // ends the loop.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())));
        assertNotNull(screen.getSimpleName() + " not started", intent);
        return intent;
    }

    /** The dialog with this tag, shown from the activity or (power off) from the drawer. */
    private DialogFragment dialog(String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            // The power-off dialog lives in the drawer's child fragment manager.
            dialog = (DialogFragment) drawer().getChildFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** The drawer opens with its two pages of nine buttons; its rows lead to their screens. */
    @Test
    public void drawerShowsItsPagesAndRows() {
        assertTrue(drawerOpen());
        List<String> labels = new ArrayList<>();
        for (Button button : buttons()) {
            labels.add(button.getText().toString());
        }
        // Labels in page order, the first page before the second.
        assertEquals("[Uninstall apps, Screenshot, Game pad, Power off, Child lock, Fast clean, Clean cache, TV files, Push to TV]",
                labels.toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.drawer_menu_pager)).getAdapter().getCount());

        int[] rows = {R.id.drawer_setting, R.id.drawer_about, R.id.feedback, R.id.achievement};
        Class<?>[] screens = {SettingsActivity.class, AboutActivity.class, WuKongWebView.class, VideoHistoryShareActivity.class};
        // Each row starts its screen, in the order of the two arrays.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.share).performClick();
        // Share shows a dialog, not a screen.
        dialog("CustomizeShareDialog");
    }

    /** Screenshot opens the screen that shows the TV's capture. */
    @Test
    public void screenshotShowsTheTvScreen() throws Exception {
        tap(R.string.screenshot_title);
        ScreenshotActivity screen = Robolectric.buildActivity(ScreenshotActivity.class, started(ScreenshotActivity.class))
                .setup().get();
        // The screen asks the box for a capture.
        assertNotNull(tv.nextRequest("screencap", 5000));
        ImageView image = (ImageView) screen.findViewById(R.id.screenshot_image);
        // The image is set only after the capture reply arrives.
        await(() -> image.getDrawable() != null);
    }

    /**
     * Power off on a helper of 126 or more asks through the tips dialog and the helper powers the
     * box off; 3 s later the helper no longer answers, which reads as success. An older helper gets
     * the plain confirm that sends the power key.
     */
    @Test
    public void powerOffThroughTipsDialogOrPowerKey() throws Exception {
        tap(R.string.menu_power_off);
        dialog("power_off").getDialog().findViewById(R.id.btn_ok).performClick();
        assertNotNull(tv.nextRequest("poweroff", 5000));
        idle();
        assertFalse(drawerOpen());
        // Moves the clock forward the 3 s, so the later check runs; the get_icon request is that
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(tv.nextRequest("get_icon", 5000));
        await(() -> activity.getString(R.string.toast_power_off_success).equals(ShadowToast.getTextOfLatestToast()));

        // Below 126, so the next power off takes the plain confirm.
        device.version = 120;
        tap(R.string.menu_power_off);
        dialog("first_dialog").getDialog().findViewById(R.id.btn_ok).performClick();
        // With the default UDP control the key goes out as a packet on port 2081.
        assertEquals(26, tv.nextPacket(2081, 5000).param1);
    }

    /** Child lock: each time in the dialog goes to the helper with its timer code. */
    @Test
    public void childLockSendsTheChosenTime() throws Exception {
        int[] buttons = {R.id.btn_childlock_new, R.id.btn_childlock_quarter, R.id.btn_childlock_halfhour, R.id.btn_childlock_hour};
        // In button order: new to "0", quarter to "-2", half hour to "1", hour to "2".
        String[] timers = {"0", "-2", "1", "2"};
        for (int i = 0; i < buttons.length; i++) {
            // The drawer button is tapped again for each choice, so the dialog opens anew each
            // time.
            tap(R.string.child_lock_title);
            dialog("childlock_dialog").getDialog().findViewById(buttons[i]).performClick();
            assertEquals(timers[i], tv.nextRequest("childlock", 5000).params.get("timer"));
        }
        await(() -> activity.getString(R.string.toast_child_lock_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fast clean goes out once in 10 s; clean cache sends its command and closes the drawer. */
    @Test
    public void fastCleanAndCleanCache() throws Exception {
        tap(R.string.menu_fast_clean);
        assertEquals("false", tv.nextRequest("clean", 5000).params.get("qihu"));
        // A second tap within 10 s only shows the toast.
        tap(R.string.menu_fast_clean);
        assertEquals(activity.getString(R.string.txt_no_need_clean), ShadowToast.getTextOfLatestToast());
        // Waits 500 ms to make sure no second clean request arrives.
        assertNull(tv.nextRequest("clean", 500));

        tap(R.string.clean_cache_title);
        assertNotNull(tv.nextRequest("clean_cache", 5000));
        assertFalse(drawerOpen());
        await(() -> activity.getString(R.string.clean_cache_msg_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A box found only by the port scan (type 5) has no helper: clean, clean cache, screenshot and
     * child lock do nothing, and a Xiaomi box is offered the helper's install instead.
     */
    @Test
    public void portScannedBoxGetsNoHelperCommands() throws Exception {
        // Type 5 is the port-scanned box, without the helper.
        device.type = 5;
        tap(R.string.menu_fast_clean);
        tap(R.string.clean_cache_title);
        tap(R.string.screenshot_title);
        tap(R.string.child_lock_title);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("childlock_dialog"));
        // Drains every started intent, so a screenshot screen started at any point is caught.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), next.toString().contains(ScreenshotActivity.class.getName()));
        }
        Thread.sleep(500);
        for (TvStandIn.Request request : tv.requests()) {
            assertFalse(request.toString(), request.action.startsWith("clean"));
        }

        // The same box as a Xiaomi one gets the install offer instead.
        device.platform = DeviceType.P_XIAOMI;
        tap(R.string.menu_fast_clean);
        dialog("choice");
    }

    /** TV files asks the helper to open (or install) the file manager on the TV. */
    @Test
    public void fileManagerOpensOnTheTv() throws Exception {
        tap(R.string.drawer_menu_file_manager);
        TvStandIn.Request intent = tv.nextRequest("intent", 5000);
        assertEquals("POST", intent.method);
        // Matches the body's exact spacing after the colon.
        assertTrue(intent.body, intent.body.contains("\"p\": \"com.xiaobaifile.tv\""));
        await(() -> activity.getString(R.string.txt_open_file_manager_on_tv).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Push to TV, game pad and uninstall open their screens; uninstall without a box picks one first. */
    @Test
    public void pushGamePadAndUninstallOpenTheirScreens() {
        tap(R.string.ic_touping);
        started(PustScreenMainActivity.class);

        tap(R.string.txt_gamepad);
        started(GamePadModeActivity.class);
        assertFalse(drawerOpen());

        tap(R.string.ic_app_uninstall);
        started(AppUninstallActivity.class);
        // Clears the current device, so uninstall first opens the device picker.
        ReflectionHelpers.setField(DeviceManager.getInstance(), "currentDevice", null);
        tap(R.string.ic_app_uninstall);
        started(DeviceFragmentActivity.class);
    }
}
