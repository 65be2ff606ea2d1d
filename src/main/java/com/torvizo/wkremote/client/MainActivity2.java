/*
 * Runs the app's main screen: a drawer layout around a ViewPager whose tabs (remote, video, live,
 * launcher, app store) are built from stored switches, plus a fake action bar whose buttons share
 * one click listener. The activity follows the current TV device kept by UdpClient, and
 * refreshCurrentDevice updates the title, control settings and delayed jobs whenever a device
 * arrives or the device picker returns. Otto-subscribed handlers turn bus results into toasts and
 * dialogs. resumed3, set in onResume and cleared in onPause, gates most dialogs so they only
 * appear while the screen is in front. Timed work runs as Runnables and messages on one
 * ActivityHandler, and most of it is removed before being posted again.
 */
package com.torvizo.wkremote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.ShareConfig;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.channel.ChannelUtil;
import com.torvizo.wkremote.client.Adb.MiHelpActivity;
import com.torvizo.wkremote.client.Adb.MiInstallerActivity;
import com.torvizo.wkremote.client.Adb.miautoinstall.AutoInstallLauncher;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.PreferenceUtils;
import com.torvizo.wkremote.client.Util.UrlHelper;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.activity.FragmentHostActivity;
import com.torvizo.wkremote.client.activity.TvInputActivity;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.EmptyHandler;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.ApiBase.JsonCallbackHandler;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.appstore.AppStoreTabFragment;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.model.InputMessage;
import com.torvizo.wkremote.client.bus.task.ChannelEvents;
import com.torvizo.wkremote.client.bus.task.HttpActionEvents;
import com.torvizo.wkremote.client.bus.task.InstallEvents;
import com.torvizo.wkremote.client.bus.task.OpenTaskEvents;
import com.torvizo.wkremote.client.bus.task.UninstallEvents;
import com.torvizo.wkremote.client.changxian.ChangxianConfig;
import com.torvizo.wkremote.client.changxian.ChangxianSendCallback;
import com.torvizo.wkremote.client.changxian.ChangxianSettings;
import com.torvizo.wkremote.client.changxian.DontRemindCallback;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.api.TextHolder;
import com.torvizo.wkremote.client.api.SettingApi;
import com.torvizo.wkremote.client.hdlive.LiveBroadcastTabFragment;
import com.torvizo.wkremote.client.lockscreen.ScreenLockManager;
import com.torvizo.wkremote.client.manager.NetworkUtils;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.mingpai.MingpaiManager;
import com.torvizo.wkremote.client.mingpai.card.RemindCard;
import com.torvizo.wkremote.client.notify.NotificationHelper;
import com.torvizo.wkremote.client.notify.SpaceMonitor;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.tracker.EventTracker;
import com.torvizo.wkremote.client.tucao.WuKongWebView;
import com.torvizo.wkremote.client.tutorial.TutorialDialog;
import com.torvizo.wkremote.client.video.HistorySyncListener;
import com.torvizo.wkremote.client.video.VideoHistoryLoader;
import com.torvizo.wkremote.client.video.VideoHistoryManager;
import com.torvizo.wkremote.client.video.VideoMainFragment;
import com.torvizo.wkremote.client.video.player.VideoHistory;
import com.torvizo.wkremote.client.videohistory.VideoHistoryShareActivity;
import com.torvizo.wkremote.client.widget.CleanCacheCallback;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.PushDrawerLayout;
import com.torvizo.wkremote.client.widget.TabGroup;
import com.torvizo.wkremote.client.widget.ShareDialog;
import com.torvizo.wkremote.client.widget.TabItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Main Activity class that loads {@link RemoteControlFragment} and
 * {@link NavigationDrawerFragment}.
 * 
 */

public class MainActivity2 extends FragmentHostActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
        UdpClient.StatusListener,
        UdpClient.MessageListener,
        ShareDialog.ShareListener {

    /**
     * Text placed in every share; onCreate replaces it with the SHARE_INFO online value, falling
     * back to R.string.share_text.
     */
    String shareText = null;
    /**
     * Set by onShared when a share completes, not when the dialog opens; the share menu item
     * refuses to open a new dialog within 10 seconds of this time.
     */
    private long lastShareTime = 0;

    /**
     * One social service for the whole screen: onNavigationItemSelected fills its media before
     * each share dialog, and onActivityResult reads its config before passing results to an SSO
     * handler.
     */
    final UMSocialService shareService = com.umeng.socialize.controller.SocialServiceFactory
            .getSocialService("com.umeng.share");
    /**
     * Built once in onCreate; its constructor also fills tabTypes, so tabTypes stays null until
     * the adapter exists.
     */
    private TabPagerAdapter pagerAdapter;

    /** Fragment managing the behaviors, interactions and presentation of the navigation drawer. */
    NavigationDrawerFragment navigationDrawer;

    private TabGroup tabGroup;

    ViewPager viewPager;

    /**
     * Mode names shown by MenuAdapter in this order. All five appear from Honeycomb on and
     * single_hand_control is dropped before that; the resource id itself serves as the item id and
     * as the value compared with the listener's current mode.
     */
    public static final int[] menuTitles = new int[] {
            R.string.dpad_control,
            R.string.dpad_touch,
            R.string.touch_mouse,
            R.string.keyboard_control,
            R.string.single_hand_control
    };

    /**
     * Kept next to the popup's own listener so MenuAdapter can highlight the row whose title
     * equals getCurrentMode().
     */
    private com.torvizo.wkremote.client.widget.ActionPopup.ActionPopupListener actionPopupListener;

    private com.torvizo.wkremote.client.widget.ActionPopup actionPopup;

    /**
     * Tab type per pager position, filled by TabPagerAdapter: 0 remote, 1 video, 2 live, 3
     * launcher, 4 app store. Positions shift when tabs are switched off, so the select*Tab methods
     * find a type with indexOf instead of using a fixed position.
     */
    private List<Integer> tabTypes;

    private View modeSelectButton;
    public View videoSearchButton;
    public ImageView modeSelectRedPoint;
    ImageView drawerRedPoint;

    private TextView titleView;
    ActivityHandler handler;

    /**
     * Run on its own thread at the end of onCreate, so any view work it needs has to go back
     * through the main thread.
     */
    Runnable initTask = new InitRunnable(this);

    ConfirmDialog updateDialog, legalDialog;

    com.torvizo.wkremote.client.install.InstallSession.InstallListener deviceListener = new DeviceStateListener(this);

    private View.OnClickListener menuClickListener = new MenuClickListener(this);

    public ImageView videoHistoryRedPoint;
    public PushDrawerLayout drawerLayout;

    /**
     * True between onResume and onPause. Dialogs, the back key and TV messages check it, which
     * keeps DialogFragment.show away from a fragment manager that has saved its state, where it
     * would throw; showPromptDialog instead runs only while it is false.
     */
    boolean resumed3;

    SharedPreferences preferences;
    /**
     * View ids for the tabs, indexed by pager position; onCreate gives the i-th TabItem
     * tabIdArray[i], and because the adapter has at most five pages the index stays in range.
     */
    public static final class TabIds {
        public static final int[] tabIdArray;

        static {
            int[] tmp = new int[5];
            tmp[0] = R.id.tab_remote;
            tmp[1] = R.id.tab_video;
            tmp[2] = R.id.tab_live;
            tmp[3] = R.id.tab_launcher;
            tmp[4] = R.id.tab_apps;
            tabIdArray = tmp;
        }
    }

    /**
     * Disk-cached, fade-in image options built in onCreate and reused by OnlineConfigSuccess to
     * preload the splash image.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * A single Toast reused by showToast, so a new message replaces the text of the toast on
     * screen instead of queueing another one.
     */
    private Toast toast;

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init API
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // The assignment inside the argument stores the application context on RemoteConfig and
        // hands the same context to SettingApi, so both have it before SettingApi.init installs
        // the JSON callback.
        SettingApi.getInstance(remoteConfig.context = getApplication());
        SettingApi.init(new JsonCallbackHandler(remoteConfig.callback));

        setContentView(R.layout.activity_drawer);

        // The push preference defaults to true, so push stays enabled unless the user turned it
        // off.
        if (PreferenceHelper.getPreferenceBoolean(this, "switchpushmsg", true)) {
            PushAgent.getInstance(this).enable();
        } else {
            PushAgent.getInstance(this).disable();
        }
        drawerLayout = (PushDrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        drawerLayout.setDrawerView(findViewById(R.id.navigation_drawer));

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        // Fades in over 200 ms; the three flags pick which load sources animate, and here only
        // images coming from the network do.
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // POST_NOTIFICATIONS exists from API 33, so the runtime request is made only there, and
        // only while the notification-control preference (default true) is on.
        if (Build.VERSION.SDK_INT >= 33 && PreferenceHelper.getPreferenceBoolean(this, "switchnotificationcontrol", true)) {
            requestPermissions(new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        NotificationHelper.getInstance(getApplicationContext()).start();

        // When MINGPAI_UPDATE_SWITCH is anything but "on" (its default), the Umeng update agent is
        // reset and asked to check; MingpaiManager is started in either case.
        String mingpai_switch = PreferenceUtil.getConfigString(this,
                "MINGPAI_UPDATE_SWITCH", "on");
        PreferenceUtil.getConfigString(this,
                "CX_UPDATE_SWITCH", "off");
        if (!mingpai_switch.equals("on")) {
            com.umeng.update.UpdateAgent.restoreDefaults();
            com.umeng.update.UpdateAgent.checkUpdate(this);
        }
        MingpaiManager.getInstance().start(this);
        com.umeng.analytics.MobclickAgent.disableActivityTracking();
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
        shareText = PreferenceUtil.getConfigString(this, "SHARE_INFO",
                getString(R.string.share_text));

        tabGroup = (TabGroup) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);

        TabGroup tabGroup = this.tabGroup;
        TabPagerAdapter pagerAdapter = this.pagerAdapter;
        // One TabItem per adapter page, so the tab strip and the pager always have the same count
        // and order; titles and icons come from the lists the adapter filled alongside tabTypes.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabItem item = new TabItem(this);
            item.setText(pagerAdapter.tabTitles.get(i));
            item.setTextSize(10);
            item.setTextColor(getResources().getColorStateList(
                    R.color.tab_text_color));
            item.setPadding(0, CommonUtils.dpToPx(this, 4.0F), 0, 0);
            item.setCompoundDrawablesWithIntrinsicBounds(0, pagerAdapter.tabIcons.get(i), 0, 0);
            item.setId(TabIds.tabIdArray[i]);
            tabGroup.addTab(item);
        }
        this.tabGroup.setOnCheckedChangeListener(this);

        View actionBar = findViewById(R.id.fake_actionbar);
        bindMenuClick(actionBar, R.id.menu_open_drawer);
        bindMenuClick(actionBar, R.id.menu_mode_select);
        bindMenuClick(actionBar, R.id.left_icon_text);
        bindMenuClick(actionBar, R.id.menu_videosearch_select);
        bindMenuClick(actionBar, R.id.menu_video_history);
        preferences = getSharedPreferences("preference", MODE_PRIVATE);
        drawerRedPoint = (ImageView) actionBar.findViewById(R.id.menu_open_drawer_redpoint);

        // The drawer red point shows while the stored "menu_open_drawer" count is below 50;
        // onKeyUp records each menu-key open through PreferenceUtils.putMenuOpenDrawer.
        boolean needshow = preferences != null && preferences.getInt(
                "menu_open_drawer", 0) < 50;
        if (needshow) {
            drawerRedPoint.setVisibility(View.VISIBLE);
        }

        SharedPreferences preferences = this.preferences;

        // Score prompt order: a pending "remind me next time" wins, resets its flags and prompts
        // with 951. Otherwise a user who never scored is prompted with 50. Otherwise a stored "no
        // more reminders" time older than NEW_SCORE_NO_MORE_REMIND_TIME days (default 30) clears
        // the score state and prompts with 951.
        long nomoreremindmetoscore = preferences.getLong("nomoreremindmetoscore", 0);
        boolean isanybodyscoredbefore = preferences.getBoolean("isanybodyscoredbefore", false);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("remindmenexttime", false)) {
            editor.putBoolean("isanybodyscoredbefore", false);
            editor.putBoolean("remindmenexttime", false);
            editor.apply();
            showPromptDialog(951);
        } else {
            if (!isanybodyscoredbefore) {
                showPromptDialog(50);
            } else {
                if (nomoreremindmetoscore != 0) {
                    int days = PreferenceUtil.getConfigInt(this,
                            "NEW_SCORE_NO_MORE_REMIND_TIME", 30);
                    // With the default 30 days: 30 * 24 * 60 * 60 = 2,592,000, times 1000L gives
                    // 2,592,000,000 ms, so the prompt returns once that much time has passed since
                    // the stored timestamp.
                    final long millis = days * 24 * 60 * 60 * 1000L;
                    if ((System.currentTimeMillis() - nomoreremindmetoscore) > millis) {
                        editor.putInt("scorevaluekey", 0);
                        editor.putLong("nomoreremindmetoscore", 0);
                        editor.putBoolean("popupscore30dayslater", false);
                        editor.putBoolean("isanybodyscoredbefore", false);
                        editor.apply();
                        showPromptDialog(951);
                    }
                }
            }
        }
        videoHistoryRedPoint = (ImageView) actionBar
                .findViewById(R.id.menu_open_video_history_redpoint);
        modeSelectButton = findViewById(R.id.menu_mode_select);
        modeSelectRedPoint = (ImageView) actionBar
                .findViewById(R.id.menu_mode_select_redpoint);

        videoSearchButton = findViewById(R.id.menu_videosearch_select);
        videoHistoryLayout = findViewById(R.id.menu_video_history_layout);
        titleView = (TextView) findViewById(R.id.title);
        handler = new ActivityHandler(this);

        // createTask is the first job queued on the handler, so it runs on the main thread after
        // onCreate returns.
        handler.post(createTask);
        // The remote tab is selected first, so handleIntent can then move to another tab when a
        // push asks for one.
        selectRemoteTab();
        AppUpdateSettings.getInstance();
        handleIntent(getIntent());
        CachedHttpClient client = CachedHttpClient.getInstance();
        // The shared HTTP client's cache is emptied each time this screen is created, before
        // initTask starts.
        if (client.cache != null)
            client.cache.clear();
        new Thread(initTask).start();
        SharedPreferences preferences2 = getSharedPreferences("preference", MODE_PRIVATE);
        // The stored flag is the reverse of the red point's visibility (see
        // setDrawerRedPointVisible) and defaults to true; it goes through onPushMessage, so the
        // same path as a bus event decides the red point.
        boolean needscan = preferences2.getBoolean(
                "main_opendrawer_redpoint", true);
        onPushMessage(new PushMessage.ReadState(needscan));
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // UdpClient holds the activity only through weak references, so the client does not keep a
        // destroyed activity alive.
        UdpClient.getInstance().statusListener = new WeakReference<UdpClient.StatusListener>(this);
        UdpClient.getInstance().messageListener = new WeakReference<UdpClient.MessageListener>(this);
        // With a device already chosen, its name, or R.string.default_title when the name is
        // empty, becomes the title at once instead of waiting for refreshCurrentDevice.
        if (UdpClient.getCurrentDevice() != null) {
            UdpClient.getInstance();
            DeviceInfo device = UdpClient.getCurrentDevice();
            if (device != null) {
                String name = device.name;
                if (TextUtils.isEmpty(name)) {
                    name = getResources().getString(R.string.default_title);
                }
                titleView.setText(name);
            }
        }

    }

    /**
     * Shows the score dialog only while resumed3 is false; onCreate runs before onResume, so calls
     * made from there show it.
     */
    private void showPromptDialog(int count){
        if (!resumed3) {
            PreferenceUtil.showScoreDialog(MainActivity2.this, getSupportFragmentManager(), count);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled before setIntent. onResume runs afterwards and reads the
        // "notification_clear_memory" and "CURRENT_TAB_INDEX" extras from it through getIntent.
        super.onNewIntent(intent);
        handleIntent(intent);
        setIntent(intent);
        NotificationHelper.getInstance(getApplicationContext()).start();
        ScreenLockManager.getInstance(getApplicationContext())
                .enableScreenLock();
    }

    // if push message from remote
    private void handleIntent(Intent intent) {
        // Push intents carry "um_message_flag". "key" maps to a position: "6" gives 0 (live tab),
        // "7" gives 1 and "8" gives 2 (both video tab), "9" gives 3 (app details with the
        // "baoming" extra), and anything else gives -1 and no action.
        boolean isMsg = intent.getBooleanExtra("um_message_flag",
                false);
        if (isMsg) {
            String key = intent.getStringExtra("key");
            int position = 0;
            // String.valueOf turns a missing key into "null", so the string switch never sees null
            // and falls to the default.
            switch (String.valueOf(key)) {
                case "6":
                    break;
                case "7":
                    position = 1;
                    break;
                case "8":
                    position = 2;
                    break;
                case "9":
                    position = 3;
                    break;
                default:
                    position = -1;
                    break;
            }
            switch (position) {
                case 0:
                    selectLiveTab();
                    break;
                case 1:
                case 2:
                    selectVideoTab();
                    break;
                case 3:
                    String baoming = intent.getStringExtra("baoming");
                    Intent it = new Intent(this, AppDetailsActivity.class);
                    it.putExtra("baoming", baoming);
                    startActivity(it);
                    break;
                default:
                    break;
            }
            // The drawer is closed after any push intent, including ones whose key matched
            // nothing.
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        } else {
            // Intents are handled on the main thread, so this new Handler is bound to the main
            // looper; DelayedStartRunnable runs 3 seconds after any non-push intent.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedStartRunnable(this), 3000);
        }
    }

    /**
     * Every fake action bar button gets the same menuClickListener instance.
     */
    private void bindMenuClick(View view, int menuItemId) {
        view.findViewById(menuItemId).setOnClickListener(menuClickListener);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // onResumeFragments runs after onResume, so resumed3 is already true on a normal resume
        // and the legality check repeats on every return to the screen.
        if (resumed3){
            checkLegal();
        }
    }

    private void checkLegal() {
        // A warning appears only when CommonUtils.isSubClient fails. It cannot be cancelled, so
        // the user has to press one of its two buttons, which LegalCheckListener handles.
        if (!CommonUtils.isSubClient(this)) {
            // 检测没有通过，弹框提醒用户。
            legalDialog = ConfirmDialog.newInstance(getString(R.string.txt_warning),
                    getString(R.string.txt_wraning_message),
                    getString(R.string.txt_warning_dialog_yes_btn),
                    getString(R.string.txt_warning_dialog_cancel_btn));
            legalDialog.setCancelable(false);
            legalDialog.listener = new LegalCheckListener(this);
            legalDialog.show(getSupportFragmentManager(),
                    "checklegaldialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each polled task is removed before it is posted, so resuming twice never leaves two
        // copies queued; pollTask3, pollTask1, pollTask2 and checkTask then run in that order on
        // the main thread.
        resumed3 = true;
        com.umeng.analytics.MobclickAgent.onResume(this);
        EventBus.getInstance().register(this);
        VideoHistory.getInstance().register(this);
        handler.removeCallbacks(pollTask3);
        handler.post(pollTask3);
        handler.removeCallbacks(pollTask1);
        handler.post(pollTask1);
        handler.removeCallbacks(pollTask2);
        handler.post(pollTask2);
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);

        Intent intent = getIntent();
        if (intent != null) {
            boolean notificationclear = intent.getBooleanExtra("notification_clear_memory", false);
            // The extra is reset on the stored intent, so the drawer opening and the clean-cache
            // version check happen once per intent and not on every later resume.
            intent.putExtra("notification_clear_memory", false);
            if (notificationclear && drawerLayout != null) {

                drawerLayout.openDrawer(Gravity.RIGHT);

                VersionChecker.getInstance().checkWithDialog(
                        this,
                        108,
                        getSupportFragmentManager(),
                        getString(R.string.txt_filemanager_update_tips),
                        getString(R.string.cleancache_upgrade_msg),
                        new CleanCacheCallback(this));
            }
        }
        ScreenLockManager.getInstance(getApplicationContext())
                .enableScreenLock();
        // Any non-negative CURRENT_TAB_INDEX selects the live tab; the value itself is not used,
        // and the extra is removed so the switch happens once.
        Intent navIndex = getIntent();
        int currentTabIndex = navIndex.getIntExtra("CURRENT_TAB_INDEX", -1);
        if (currentTabIndex >= 0) {
            selectLiveTab();
            navIndex.removeExtra("CURRENT_TAB_INDEX");
        }
        // DeviceManager starts a scan only when it has no device; onNetworkChanged makes the same
        // call after the device list is cleared on Wi-Fi.
        DeviceManager.getInstance().scanIfNoDevice(this);
    }

    /**
     * Stops the control manager on the first page and starts it on the others.
     * 
     * @param newState
     *            the selected page.
     */
    void switchControlMode(int newState) {
        // The argument is a pager position, not a tab type; position 0 always holds the remote tab
        // because TabPagerAdapter adds it first.
        if (newState == 0) {
            RemoteControlHelper.getInstance(this).stop();
        } else {
            RemoteControlHelper.getInstance(this).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is answered before any share handling: result 4 opens the video tab, result 3
        // the app store tab, and other results do nothing.
        if (requestCode == 5) {
            if(resultCode == 4){
                selectVideoTab();
            }else if(resultCode == 3){
                tabGroup.selectTab(tabTypes.indexOf(4));
            }
            return;
        }
        // For other requests the share service's config is read first. ShareConfig returns an SSO
        // handler for the request code or null, and only a handler it finds gets the result.
        shareService.getConfig();
        com.umeng.socialize.sso.SsoHandler ssoHandler = ShareConfig
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.onActivityResult(requestCode, resultCode, data);
        }
        // Request 100 is the device picker started by openDeviceSelect; result 101 from it leads
        // to checkServerUpdate.
        if (requestCode == 100
                && resultCode == 101) {
            checkServerUpdate();
        } else if (requestCode == 5959) {
            // For request 5959: result 1 opens MiHelpActivity, -4 opens MiInstallerActivity,
            // RESULT_OK (-1) offers manual installation in a dialog, 101 checks the server, and
            // 2457 opens the device picker.
            if (resultCode == 1) {
                startActivity(new Intent(this, MiHelpActivity.class));
            } else if (resultCode == -4) {
                startActivity(new Intent(this, MiInstallerActivity.class));
            } else if (resultCode == Activity.RESULT_OK) {
                // The manual-install dialog goes through the support fragment manager, so it is
                // shown only while resumed.
                if (resumed3) {
                    String title = getString(R.string.auto_install_failed);
                    String content = getString(R.string.suggest_auto_installation);
                    String confirm = getString(R.string.install_manual);
                    String cancel = getString(R.string.cancle);
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(title, content, confirm, cancel);
                    confirmDialog.listener = new InstallerCallback(this);
                    confirmDialog.show(getSupportFragmentManager(), "fail");
                }

            } else if (resultCode == 101) {
                checkServerUpdate();
            } else if (resultCode == 2457) {
                // The ADB help page (WuKongWebView "scandevice") asked for a device scan.
                openDeviceSelect();
            }
        } else if (resultCode == 102) {
            // Result 102 is matched for any request code not handled above. It checks the server
            // and resets the retry counter to zero, so the user again gets up to three retry
            // dialogs.
            checkServerUpdate();
            xiaomiRetryCount = 0;
            retryXiaomiInstall();
        }
    }

    /**
     * Queued by onResume after the three poll tasks.
     */
    Runnable checkTask = new SwitchPageRunnable(this);

    private void checkServerUpdate() {
        // The device refresh comes first, so the title, control settings and delayed tasks match
        // the device before the tutorial and version check look at it.
        refreshCurrentDevice(true);
        showTutorial();
        int versionCode = PreferenceUtil.getConfigInt(this, "CHECK_SERVER_AUTO_UPDATE", 1);
        UdpClient.getInstance();
        DeviceInfo device = UdpClient.getCurrentDevice();
        // A server update is offered only for a device of type 1 whose reported version is below
        // CHECK_SERVER_AUTO_UPDATE (default 1). For example, with the setting at 12, a device at
        // version 10 gets the prompt and one at 12 does not.
        if (device != null && device.version < versionCode && device.type == 1) {
            VersionChecker.getInstance().checkWithResources(this,
                    versionCode,
                    getSupportFragmentManager(),
                    R.string.deviceinfo_update_server, R.string.deviceinfo_upgrade_msg, new EmptyResultCallback(MainActivity2.this));
        }
    }

    void showTutorial() {
        UdpClient.getInstance();
        // The size check keeps tabTypes.get in range; without a current device no tutorial is
        // shown.
        if (UdpClient.getCurrentDevice() != null && tabTypes != null && tabTypes.size() > viewPager.getCurrentItem()) {
            // A tutorial already on screen is dismissed first, so quick tab switches never stack
            // two of them.
            if (tutorialDialog != null && tutorialDialog.showing) {
                tutorialDialog.dismissAllowingStateLoss();
            }
            // The tutorial is chosen by the current tab's type, not its position, so the right
            // image appears even when tabs are switched off; newInstanceIfFirst may return null,
            // and then nothing is shown.
            switch (tabTypes.get(viewPager.getCurrentItem())) {
                case 1:
                    tutorialDialog = TutorialDialog
                            .newInstanceIfFirst(
                                    R.drawable.tutorial_video,
                                    "first_time_tab_video",
                                    this);
                    if (tutorialDialog != null) {
                        tutorialDialog.show(getSupportFragmentManager(), "video");
                    }
                    break;
                case 3:
                    tutorialDialog = TutorialDialog
                            .newInstanceIfFirst(
                                    R.drawable.tutorial_tv,
                                    "first_time_tab_tv",
                                    this);
                    if (tutorialDialog != null) {
                        tutorialDialog.show(getSupportFragmentManager(), "tv");
                    }
                    break;
                case 4:
                    tutorialDialog = TutorialDialog
                            .newInstanceIfFirst(
                                    R.drawable.tutorial_app_manager,
                                    "first_time_tab_app",
                                    this);
                    if (tutorialDialog != null) {
                        tutorialDialog.show(getSupportFragmentManager(),
                                "app_manager");
                    }
                    break;
                case 0:
                    tutorialDialog = TutorialDialog
                            .newInstanceIfFirst(
                                    R.drawable.tutorial_main,
                                    "firsttimeverfrom128",
                                    this);
                    if (tutorialDialog != null) {
                        tutorialDialog.show(getSupportFragmentManager(),
                                "main");
                    }
                    break;
                case 2:
                    tutorialDialog = TutorialDialog
                            .newInstanceIfFirst(
                                    R.drawable.tutorial_live,
                                    "first_time_tab_live",
                                    this);
                    if (tutorialDialog != null) {
                        tutorialDialog.show(getSupportFragmentManager(), "live");
                    }
                    break;
            }
        }
    }

    private Runnable pollTask1 = new WifiCheckRunnable(this);
    private Runnable pollTask2 = new FirstUseRunnable(this);
    private Runnable pollTask3 = new ScreenOnRunnable(this);

    /**
     * Counts retry dialogs since onActivityResult last reset it to 0.
     */
    private int xiaomiRetryCount = 0;

    final void retryXiaomiInstall() {
        if (resumed3) {
            // The post-increment compares the old value: counts 0, 1 and 2 show the dialog, and
            // the fourth call finds 3 and shows the failure toast instead; every call while
            // resumed still adds one.
            boolean retryDialog = xiaomiRetryCount++ < 3;
            if (retryDialog) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.xiaomi_dialog_title),
                        getString(R.string.xiaomi_dialog_content),
                        getString(R.string.xiaomi_dialog_ok),
                        getString(R.string.xiaomi_dialog_cancel));
                confirmDialog.listener = new XiaomiInitCallback(this);
                confirmDialog.show(getSupportFragmentManager(), "install_fail");
            } else {
                showToast(getString(R.string.xiaomi_init_failed));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume: leaves the event bus, stops the three poll tasks and remote control,
        // and dismisses both confirm dialogs with state loss allowed, so dismissal does not fail
        // once state is saved.
        resumed3 = false;
        EventBus.getInstance().unregister(this);
        com.umeng.analytics.MobclickAgent.onPause(this);
        handler.removeCallbacks(pollTask3);
        handler.removeCallbacks(pollTask1);
        handler.removeCallbacks(pollTask2);

        RemoteControlHelper.getInstance(this).stop();
        VideoHistory.getInstance().unregister();
        if (updateDialog != null) {
            updateDialog.dismissAllowingStateLoss();
        }
        if (legalDialog != null) {
            legalDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Rows for the mode popup. Each row shows a menuTitles string, gets a top, middle or bottom
     * background by its place, and takes the selected colour when it is the current mode.
     */
    private final class MenuAdapter extends android.widget.BaseAdapter {

        public MenuAdapter() {
        }

        /**
         * Read from the first row inflated and reused for every row, because setting a background
         * drawable can replace a view's padding.
         */
        @SuppressWarnings("deprecation")
        private int leftPadding, rightPadding;
        private int selectedTextColor = getResources().getColor(
                R.color.menu_text_selected);
        private ColorStateList textColorStateList = getResources()
                .getColorStateList(R.color.menu_text_color);

        @Override
        public int getCount() {
            // Five modes from Honeycomb on and four before; the row count must never exceed the
            // five entries of menuTitles.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 5
                    : 4;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The string resource id is the item id; getItem has nothing to return.
            return menuTitles[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(MainActivity2.this).inflate(
                        R.layout.menu_item, viewGroup,
                        false);
                @SuppressWarnings("deprecation")
                final int left = view.getPaddingLeft();
                leftPadding = left;
                @SuppressWarnings("deprecation")
                final int right = view.getPaddingRight();
                rightPadding = right;
            }
            TextView tv = ((TextView) view
                    .findViewById(R.id.text1));
            // The last index, 3 or 4 depending on API level, gets the bottom background.
            int count = getCount() - 1;
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.item_bg_top);
            } else if (i == count) {
                tv.setBackgroundResource(R.drawable.item_bg_bottom);
            } else {
                tv.setBackgroundResource(R.drawable.item_bg_middle);
            }
            tv.setText(menuTitles[i]);
            // A row is drawn selected only when a listener is set and its current mode equals the
            // row's string resource id.
            if (actionPopupListener != null
                    && actionPopupListener.getCurrentMode() == menuTitles[i]) {
                tv.setTextColor(selectedTextColor);
            } else {
                tv.setTextColor(textColorStateList);
            }
            // Reapplied after setBackgroundResource, which can take the drawable's padding;
            // vertical padding is forced to zero.
            tv.setPadding(leftPadding, 0, rightPadding, 0);
            return view;
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onKeyUp(int key, @NonNull KeyEvent event) {
        boolean handled;
        if (!resumed)
            handled = false;
        else {

            // The menu key toggles the right-hand drawer, and opening it hides the red point and
            // records the open; the event is passed to super in either case.
            if (key == KeyEvent.KEYCODE_MENU) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    drawerRedPoint.setVisibility(View.GONE);
                    PreferenceUtils
                            .putMenuOpenDrawer(getSharedPreferences("preference", MODE_PRIVATE));
                }
            }
            handled = super.onKeyUp(key, event);

        }
        return handled;
    }

    @SuppressLint("RtlHardcoded")        
    public final void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public final void onNavigationItemSelected(int position) {

        switch (position) {
        case R.id.drawer_about:
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(this, AboutActivity.class));
            com.umeng.analytics.MobclickAgent.onEvent(this, "menu_about");
            break;
        case R.id.feedback:
            com.umeng.analytics.MobclickAgent.onEvent(this, "menu_feedback");
            Intent intent = new Intent(this, WuKongWebView.class);
            intent.putExtra(
                    "website",
                    UrlHelper.formatWithVersionCode(
                            this,
                            "http://static1.vendor.example/installhelp/helppage/newindex.html?os=android&v=%s"));
            startActivity(intent);
            break;
        case R.id.share:
            // Shares are throttled. If the last completed share was under 10,000 ms ago, only a
            // toast appears; a share completed at time t blocks new dialogs until t + 10 s.
            if (System.currentTimeMillis() - lastShareTime > 10000L) {
                final UMImage umImage = new UMImage(MainActivity2.this);
                // The WeiXin content and the circle content get the same text, image and target
                // link but different titles; the service receives both, plus the bare image and
                // text, before the dialog opens.
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(shareText);
                weixinContent.setTitle(getString(R.string.app_name));
                weixinContent.setShareImage((UMediaObject) umImage);
                weixinContent.setTargetUrl("http://static1.vendor.example/downloadpage/index.html?p=mshare");
                shareService.setShareMedia(weixinContent);
                // 设置朋友圈分享内容
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(shareText);
                circleMedia.setTitle(getString(R.string.txt_weixin_circle_title));
                circleMedia.setShareImage((UMediaObject) umImage);
                circleMedia.setTargetUrl("http://static1.vendor.example/downloadpage/index.html?p=mshare");

                shareService.setShareMedia(circleMedia);
                shareService.setShareMedia((UMediaObject) umImage);
                shareService.setShareContent(shareText);

                // The dialog gets this activity as its ShareListener, so onShared is what starts
                // the 10-second wait.
                ShareDialog dialog = ShareDialog.newInstance(shareService, this, 0, 0);
                dialog.show(getSupportFragmentManager(), "CustomizeShareDialog");
                com.umeng.analytics.MobclickAgent.onEvent(this, "share_counts");
            } else {
                showToast(getString(R.string.txt_share_time_delay));
            }
            break;
        case R.id.achievement:
            com.umeng.analytics.MobclickAgent.onEvent(this, "menu_achievement");
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(this, VideoHistoryShareActivity.class));
            break;
        // This item only closes the drawer.
        case R.id.btn_xiaomihint_tvstart:
            drawerLayout.closeDrawer(Gravity.RIGHT);
            break;
        }
    }

    @Override
    public final void onShared() {
        // Restarts the share throttle from now.
        lastShareTime = System.currentTimeMillis();
    }

    final void openDeviceSelect() {
        // Request code 100 comes back to onActivityResult, where result 101 triggers
        // checkServerUpdate.
        startActivityForResult(new Intent(this, DeviceFragmentActivity.class), 100);
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
    }


    public final com.torvizo.wkremote.client.widget.ActionPopup getActionPopup() {
        // Created lazily on first use, anchored to the mode button and filled by a new
        // MenuAdapter.
        if (actionPopup == null) {
            actionPopup = new com.torvizo.wkremote.client.widget.ActionPopup(this, new MenuAdapter(),
                    modeSelectButton);
        }
        return actionPopup;
    }

    public final void setActionPopupListener(com.torvizo.wkremote.client.widget.ActionPopup.ActionPopupListener listener) {
        // The listener is stored twice: on the popup, which reports choices to it, and here, so
        // MenuAdapter can read the current mode.
        getActionPopup().listener = listener;
        actionPopupListener = listener;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Screen lock is turned off when the user leaves by Home, and turned back on in onResume
        // and onNewIntent.
        ScreenLockManager.getInstance(getApplicationContext())
                .disableScreenLock();
    }

    @Override
    public void onClick(View v) {
        openDeviceSelect();
    }

    Runnable startupTask = new PhoneControlRunnable(this);

    /**
     * Points the screen at UdpClient's current device and does nothing when there is none; with
     * isFirstConnect true it also re-enables AppUpdateSettings and empties the image memory cache.
     */
    private void refreshCurrentDevice(boolean isFirstConnect) {
        UdpClient.getInstance();
        DeviceInfo device = UdpClient.getCurrentDevice();
        if (device != null) {
            // Message 201 is pushed back to 3 s after the latest refresh, so a burst of refreshes
            // triggers only one reminder fetch and space check in ActivityHandler.
            handler.removeMessages(
                    201);
            handler.sendEmptyMessageDelayed(
                    201, 3000);

            String name = device.name;
            if (TextUtils.isEmpty(name)) {
                name = getResources().getString(R.string.default_title);
            }
            titleView.setText(name);

            ControlManager touchConfig = ControlManager.getInstance();
            // ControlManager gets the application context, with the phone's display height in
            // lastCode and width in pendingState.
            DisplayMetrics displayMetrics = (touchConfig.context = getApplicationContext())
                    .getResources().getDisplayMetrics();
            touchConfig.lastCode = displayMetrics.heightPixels;
            touchConfig.pendingState = displayMetrics.widthPixels;

            // refreshTask runs 500 ms after the last refresh, while each refresh posts its own
            // DeviceConnectTask 1 s later.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 500);

            handler.postDelayed(new DeviceConnectTask(this), 1000);
            SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // InetAddress.toString gives a "host/address" form. onUdpDeviceArrived compares an
            // arriving device against this same form, so both sides must keep using toString.
            editor.putString("currentselecteddeviceip", device.address.toString());
            editor.apply();
            AppUpdateSettings taskCenter = AppUpdateSettings
                    .getInstance();
            // The app list in AppUpdateSettings is emptied on every refresh, first connection or
            // not.
            taskCenter.clearAppList();
            if (isFirstConnect) {
                AppUpdateSettings.getInstance()
                        .setEnabled(true);
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                imageLoader.clearMemoryCache();
            }
            EventTracker.getInstance().track("", "");
        }
    }

    /**
     * Switches to the checked tab; protocol devices are kept on the remote tab.
     * 
     * @param group
     *            the radioGroup.
     * @param checkedId
     *            the TabId.
     */

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        com.umeng.analytics.MobclickAgent.onEvent(this, "REMOTE_TAB_ID",
                String.valueOf(checkedId));
        DeviceInfo currentDevice = DeviceManager.getInstance()
                .getCurrentDevice();
        // Only devices of type 5 are checked, and only for ids other than 0; every other case
        // falls to the plain page switch at the end.
        if (currentDevice != null && checkedId != 0
                && currentDevice.type == 5) {
            String protocol = "";
        // P_XIAOMI and P_ALIYUN return to the remote tab and offer AutoInstallLauncher. P_HIMEDIA,
        // P_HONOR and P_KUKAI fall through and keep the first name set: "himedia", "rongyao" and
        // "chuangwei". P_KONKA sets nothing and gets "konka" after the switch. Other platforms
        // just switch the page.
        switch (currentDevice.platform) {
        case P_XIAOMI:
            selectRemoteTab();
            if (resumed3) {
                AutoInstallLauncher launcher = new AutoInstallLauncher(this,
                            currentDevice.address.getHostAddress(),
                            DeviceType.P_XIAOMI);
                launcher.show(getSupportFragmentManager(), "choice");
            }
            return;
        case P_HIMEDIA:
            if (TextUtils.isEmpty("")) {
                protocol = "himedia";
            }
            // falls through
        case P_HONOR:
            if (TextUtils.isEmpty(protocol)) {
                protocol = "rongyao";
            }
            // falls through
        case P_KUKAI:
            if (TextUtils.isEmpty(protocol)) {
                protocol = "chuangwei";
            }
            break;
        case P_KONKA:
            break;
        case P_ALIYUN:
            selectRemoteTab();
            if (resumed3) {
                AutoInstallLauncher launcher = new AutoInstallLauncher(this,
                        currentDevice.address.getHostAddress(),
                        DeviceType.P_ALIYUN);
                launcher.show(getSupportFragmentManager(), "choice");
            }
            return;
            default:
                viewPager.setCurrentItem(checkedId, false);
                showTutorial();
                return;
            }
            // Reached only by the four name-setting platforms: the remote tab is reselected and,
            // when resumed, HelpPageCallback receives the protocol name.
            if (TextUtils.isEmpty(protocol)) {
                protocol = "konka";
            }
            selectRemoteTab();
            if (resumed3) {
                ConfirmDialog confirmDialog = ConfirmDialog
                        .newInstance(
                                getResources().getString(
                                        R.string.protocol_dialog_title),
                                getResources().getString(
                                        R.string.protocol_dialog_message),
                                getResources().getString(
                                        R.string.protocol_dialog_yes),
                                getResources().getString(
                                        R.string.protocol_dialog_no));
                confirmDialog.listener = new HelpPageCallback(
                                MainActivity2.this, protocol);
                confirmDialog.show(getSupportFragmentManager(),
                        "protocol_dialog");
            }
            return;
        }
        viewPager.setCurrentItem(checkedId, false);
        showTutorial();
    }

    /**
     * Index 0 always holds the remote tab.
     */
    public final void selectRemoteTab() {
        tabGroup.selectTab(0);
    }

    public final void selectLauncherTab() {
        tabGroup.selectTab(tabTypes.indexOf(3));
    }

    private void selectVideoTab() {
        tabGroup.selectTab(tabTypes.indexOf(1));
    }

    public final void selectLiveTab() {
        tabGroup.selectTab(tabTypes.indexOf(2));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes as well as tab taps arrive here, so control mode follows every page change.
        switchControlMode(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    TutorialDialog tutorialDialog;

    /** Adapter for the tabs */
    public final class TabPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {

        /**
         * Title and icon resource per pager position, kept in step with tabTypes by the
         * constructor.
         */
        List<Integer> tabTitles;
        List<Integer> tabIcons;
        /**
         * Starts at five and loses one per disabled optional tab, so it always equals
         * tabTypes.size(), between 2 and 5.
         */
        private int tabCount = 5;
        private boolean videoEnabled = true, liveEnabled = true,
                appStoreEnabled = true;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The switches default to "off", and any other stored value, including "ON", counts as
            // on here.
            String sw_video = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_video", "off");
            String sw_live = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_live", "off");
            String sw_appstore = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_appstore", "off");
            tabTypes = new ArrayList<>();
            tabTitles = new ArrayList<>();
            tabIcons = new ArrayList<>();
            tabTypes.add(0);
            tabTitles.add(R.string.title_tab_remote);
            tabIcons.add(R.drawable.tab_remote);
            // Remote and launcher are added unconditionally. For example, video "on", live "off"
            // and app store "on" give tabTypes [0, 1, 3, 4] and tabCount 4.
            if (sw_video.equals("off") || !videoEnabled) {
                tabCount--;
            } else {
                tabTypes.add(1);
                tabTitles.add(R.string.title_tab_video);
                tabIcons.add(R.drawable.tab_video);
            }
            if (sw_live.equals("off") || !liveEnabled) {
                tabCount--;
            } else {
                tabTypes.add(2);
                tabTitles.add(R.string.title_tab_live);
                tabIcons.add(R.drawable.tab_live_selector);
            }
            tabTypes.add(3);
            tabTitles.add(R.string.title_tab_launcher);
            tabIcons.add(R.drawable.tab_launcher);
            if (sw_appstore.equals("off") || !appStoreEnabled) {
                tabCount--;
            } else {
                tabTypes.add(4);
                tabTitles.add(R.string.title_tab_apps);
                tabIcons.add(R.drawable.tab_manager);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created by type; FragmentPagerAdapter calls this only when it has no
            // fragment for the position yet.
            int type = tabTypes.get(position);
            Fragment fragment;
            switch (type) {
                case 2:
                    fragment = new LiveBroadcastTabFragment();
                    break;
                case 1:
                    fragment = new VideoMainFragment();
                    break;
                case 4:
                    fragment = AppStoreTabFragment.newInstance();
                    break;
                case 3:
                    fragment = AppLauncherFragment.newInstance();
                    break;
                case 0:
                default:
                    fragment = new RemoteControlFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    @Override
    public void onStatus(String name) {
        // Does nothing until onCreate has found the title view.
        if (titleView != null) {
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.device_name_empty);
            }
            titleView.setText(name);
            UdpClient.getInstance();
            DeviceInfo device = UdpClient.getCurrentDevice();
            // A status callback marks the current device as type 1, the type that
            // checkServerUpdate and onUdpDeviceArrived check for.
            if (device != null
                    && device.type != 1) {
                device.type = 1;
            }
            // resetStateTask is pushed back to 3 s after the latest status, so it runs once after
            // statuses stop arriving.
            handler.removeCallbacks(resetStateTask);
            handler.postDelayed(resetStateTask,
                    1000 * 3);
            // report the first connection once
            if (PreferenceHelper.getPreferenceBoolean(this,
                    "clientfirstconnected", true)) {
                // The flag is cleared before the request is sent, so the report goes out at most
                // once even if the request fails.
                PreferenceHelper.setPreferenceBoolean(this,
                        "clientfirstconnected", false);
                com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                if (device != null && device.serverInfo != null) {
                    params.put("host", device.serverInfo.hostName);
                    params.put("model", device.serverInfo.model);
                }
                if (device != null) {
                    params.put("sversion", device.version);
                }
                params.put("os", "android");
                params.put("version",
                        CommonUtils.getVersionCode(this));
                params.put("c", ChannelUtil.getChannel(this));
                CachedHttpClient cachedHttpClient = CachedHttpClient
                        .getInstance();
                cachedHttpClient
                        .get(
                                "http://dd3.vendor.example/mobileclient/stat?a=cfc",
                                params, EmptyHandler.EMPTY);
            }
        }
    }

    /**
     * Posted 500 ms after the latest device refresh.
     */
    Runnable refreshTask = new DeviceProtocolTask(this);

    /** The TV DeviceConnectTask last said hello to; its answers refresh the device but bring no new hello. */
    java.net.InetAddress greetedAddress;

    /**
     * Posted 3 s after the latest status from UdpClient.
     */
    private Runnable resetStateTask = new PushNotifyRunnable(this);

    @com.squareup.otto.Subscribe
    public void onUdpDeviceArrived(DeviceInfo device) {
        UdpClient.getInstance();
        // An arriving device replaces the current one when there is none, or when the current one
        // is not type 1 and has the same address. Otherwise only a device matching the saved
        // address string takes over, and that counts as a first connection.
        DeviceInfo device1 = UdpClient.getCurrentDevice();
        if (device1 == null) {
            UdpClient.getInstance();
            UdpClient.setCurrentDevice(device);
            refreshCurrentDevice(false);
        } else if (device1.type != 1
                && device1.address.equals(device.address)) {
            UdpClient.getInstance();
            UdpClient.setCurrentDevice(device);
            refreshCurrentDevice(false);
        } else {
            // The saved string was written with InetAddress.toString and is compared in the same
            // form, ignoring case; an empty saved value never matches.
            String currentipsaved = getSharedPreferences("preference",
                    MODE_PRIVATE).getString(
                            "currentselecteddeviceip", "");
            if (!TextUtils.isEmpty(currentipsaved)
                    && device.address != null
                    && device.address.toString().equalsIgnoreCase(
                            currentipsaved)) {
                UdpClient.getInstance();
                UdpClient.setCurrentDevice(device);
                refreshCurrentDevice(true);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onNetworkChanged(DeviceManager.DevicesClearedEvent event) {
        // After the devices are cleared, a new scan starts only when Wi-Fi is connected.
        if (NetworkUtils.isWifiConnected(this)) {
            DeviceManager.getInstance().scanIfNoDevice(this);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHeartBeat(com.torvizo.diag.StorageInfo stroageInfo) {
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        if (currentDevice != null) {
            // The heartbeat's version replaces the current device's, so later checks in
            // checkServerUpdate use the latest report.
            currentDevice.version = stroageInfo.version;
        }
    }


    @com.squareup.otto.Subscribe
    public void onOpenTaskResultArrived(OpenTaskEvents.OpenResultEvent event) {
        if (!event.success) {
        showToast(getString(R.string.open_failure));
            com.umeng.analytics.MobclickAgent.onEvent(this, "launch_fail");
        } 
    }

    @com.squareup.otto.Subscribe
    public void onUninstallResultArrived(
            UninstallEvents.UninstallResult result) {
        // FAILURE and UNKNOWN record only an analytics event; the two success results each show a
        // toast.
        switch (result.result) {
        case SUCCESS_UNINSTALLED:
            showToast(getString(R.string.toast_uninstall_success));
            break;
        case FAILURE:
        case UNKNOWN:
            com.umeng.analytics.MobclickAgent.onEvent(this,
                    "uninstall_fail");
            break;
        case SUCCESS_NORMAL:
            showToast(getString(R.string.toast_to_remote));
            break;
        default:
            break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onInstallTaskResultArrived(InstallEvents.InstallResultEvent event) {
        String message = event.message;
        if (TextUtils.isEmpty(message)) {
        showToast(getString(R.string.toast_install_failure));
        } else {
            // Checked in this order, so a message containing "enqueued" wins over the others; an
            // empty message, or one matching none, shows the failure toast.
            if (message.contains("enqueued")) {
                showToast(getString(R.string.toast_install_success));
            } else if (message.contains("inqueue")) {
                showToast(getString(R.string.toast_install_inqueue));
            } else if (message.contains("installed")) {
                showToast(getString(R.string.toast_install_installed));
            } else {
                showToast(getString(R.string.toast_install_failure));
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onChannelResultArrived(ChannelEvents.ChannelResult result) {
        // Only SUCCESS and UNKNOWN show a toast; other states are silent.
        switch (result.state) {
        case SUCCESS:
            showToast(getString(R.string.toast_open_channel_success));
            break;
        case UNKNOWN:
            showToast(getString(R.string.toast_open_channel_fail));
            break;
        default:
            break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpActionResult(HttpActionEvents.HttpActionResult event) {
        // A resource id of zero means there is no message.
        if (event.messageRes != 0) {
            showToast(getString(event.messageRes));
        }
    }

    private void showToast(String toastText) {
        // toast is null only before onCreate creates it.
        if (toast != null) {
            toast.setText(toastText);
            toast.show();
        }
    }

    @com.squareup.otto.Subscribe
    public void onPushMessage(PushMessage.ReadState event) {
        boolean newPushMsgReaded = event.read;
        // Posting through the handler applies the change on the main thread, whichever thread
        // delivered the event; onCreate also calls this directly with the stored flag.
        handler.post(new StateChangeRunnable(this, newPushMsgReaded));
    }

    // shows or hides the drawer red point and stores the opposite flag
    void setDrawerRedPointVisible(boolean visible) {
        // The stored flag is the reverse of visibility: showing writes false and hiding writes
        // true. Hiding uses INVISIBLE, so the icon keeps its space in the layout.
        if (drawerRedPoint != null) {
            if (visible) {
                drawerRedPoint.setVisibility(View.VISIBLE);
                getSharedPreferences("preference", MODE_PRIVATE).edit()
                        .putBoolean("main_opendrawer_redpoint", false).apply();
            } else {
                drawerRedPoint.setVisibility(View.INVISIBLE);
                getSharedPreferences("preference", MODE_PRIVATE).edit()
                        .putBoolean("main_opendrawer_redpoint", true).apply();
            }
        }
    }

    /**
     * The first job posted on the handler in onCreate.
     */
    private Runnable createTask = new ShareInitRunnable(this);
    public View videoHistoryLayout;

    /**
     * Holds the activity weakly through WeakHandler, so queued messages do not keep a finished
     * activity; handleMessage returns at once when it has been collected.
     */
    static final class ActivityHandler extends WeakHandler<MainActivity2> {

        public ActivityHandler(MainActivity2 owner) {
            super(owner);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            Activity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
            case 200:
                VideoHistoryLoader lder = VideoHistoryLoader
                        .getInstance();
                // Skips when a sync is already in flight; loading is set to true before the
                // request, and the loader is handed to HistorySyncListener.
                if (activity != null && !lder.loading) {
                    lder.activityRef = new WeakReference<Activity>(activity);
                    lder.history = VideoHistoryManager.getRecentHistory(activity);

                    if (lder.history != null
                            && lder.history.size() != 0) {
                        List<VideoHistoryModel> list = new ArrayList<com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel>();
                        for (com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel m : lder.history) {
                            // The loop stops at the first record lacking episode or newEpisode, so
                            // later records are not checked: with A complete, B missing newEpisode
                            // and C complete, only A is checked.
                            if (TextUtils.isEmpty(m.episode)
                                    || TextUtils.isEmpty(m.newEpisode))
                                break;
                            // A record is sent when it is on the newest episode, has no red point,
                            // and its redPointEpisode is empty or differs from newEpisode.
                            if (m.episode.equals(m.newEpisode)
                                    && !m.isRedPoint
                                    && !(!TextUtils.isEmpty(m.redPointEpisode) && m.redPointEpisode
                                            .equals(m.newEpisode))) {
                                list.add(m);
                            }
                        }

                        if (list.size() != 0) {
                            lder.loading = true;
                            DianboApi.getInstance(activity);
                            DianboApi.updateHistory(
                                    list,
                                    new HistorySyncListener(lder));
                        }
                    }
                }
                break;
            case 201:
                // Message 201 fetches a reminder card and runs a storage space check with the
                // application context.
                RemindCard remindCard = new RemindCard(activity);
                remindCard.fetchRemind();
                new SpaceMonitor(activity.getApplicationContext()).check();
                break;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onInputMessage(InputMessage input) {
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        // Input requests are ignored unless there is a current device with an address.
        if (currentDevice == null || currentDevice.address == null) {
            return;
        }
        // The default notification sound is played as a cue; any failure is printed, and the input
        // screen still opens.
        MediaPlayer mp = new MediaPlayer();
        Uri soundUri;
        try {
            //播放系统自带的通知来提醒用户
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mp.setDataSource(this, soundUri);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent x = new Intent(this, TvInputActivity.class);
        // NEW_TASK is set on the intent, and the input message's version is passed on to
        // TvInputActivity.
        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.putExtra("version", input.version);
        startActivity(x);
        overridePendingTransition(R.anim.activity_from_down_to_up, R.anim.activity_disappear_anim);
    }

    /**
     * Stores the splash screen settings and preloads its image.
     * @param holder online params
     */
    @com.squareup.otto.Subscribe
    public void OnlineConfigSuccess(TextHolder holder) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        JSONObject jsonObject;
        // Nothing is stored unless RemoteConfig has both a context and a config holding
        // "splash_screen".
        if (remoteConfig.context != null && remoteConfig.config != null) {
            jsonObject = remoteConfig.config.get("splash_screen");
        } else {
            jsonObject = null;
        }
        RemoteConfig.CachedChannel cachedChannel;
        if (jsonObject == null) {
            cachedChannel = null;
        } else {
            String key = jsonObject.optString("switch1");
            String image = jsonObject.optString("icon");
            // optInt returns 0 for a missing or non-numeric "expired", so such an entry is
            // rejected like one with an empty switch or icon.
            long timestamp = jsonObject.optInt("expired");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(image) || timestamp == 0) {
                cachedChannel = null;
            } else {
                cachedChannel = new RemoteConfig.CachedChannel(key, image, timestamp);
            }
        }
        // The switch, expiry and image URI are stored under the *_FROM_166 keys, and the image is
        // loaded once with the disk-cached options and no listener, so it is ready later.
        if (cachedChannel != null) {
            PreferenceHelper.setPreferenceString(getApplicationContext(), "LOADING_SCREEN_SWITCH_FROM_166", cachedChannel.key);
            Context applicationContext = getApplicationContext();
            long deadline = cachedChannel.timestamp;
            SharedPreferences.Editor editor = applicationContext.getSharedPreferences("preference", MODE_PRIVATE).edit();
            editor.putLong("LOADING_SCREEN_DEADLINE_FROM_166", deadline);
            editor.apply();
            PreferenceHelper.setPreferenceString(getApplicationContext(), "LOADING_SCREEN_URI_FROM_166", cachedChannel.value);
            String imageURI = cachedChannel.value;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageURI, displayOptions, null);
        }
    }

    /**
     * 是否显示 搜索 的控件
     */
    public void isShowSearchBtn(View view){
        if(view==null)
            return;
        // Counts pages; the count stays 0 before the adapter exists, which keeps the button
        // hidden.
        int tab = 0;
        if(pagerAdapter!=null)
            tab = pagerAdapter.getCount();
        String sw_video = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_video", "off");
        String sw_appstore = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_appstore", "off");
        // Visible only when sw_video and sw_appstore are "on" (case ignored) and there are at
        // least four pages, such as remote, video, launcher and app store; any other value,
        // including an empty one, hides it.
        if(!TextUtils.isEmpty(sw_video)&&sw_video.equalsIgnoreCase("on")&&!TextUtils.isEmpty(sw_appstore)
                &&sw_appstore.equalsIgnoreCase("on")&&tab>=4)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    public void isShowHistoryBtn(View view){
        if(view==null)
            return;
        int tab = 0;
        if(pagerAdapter!=null)
            tab = pagerAdapter.getCount();
        String sw_video = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_video", "off");
        String sw_live = PreferenceHelper.getPreferenceStringOrDefault(MainActivity2.this, "sw_live", "off");
        // Same rule with sw_live in place of sw_appstore; the view is looked up by id again, and
        // the argument only decides whether anything happens.
        if(!TextUtils.isEmpty(sw_video)&&sw_video.equalsIgnoreCase("on")&&!TextUtils.isEmpty(sw_live)
                &&sw_live.equalsIgnoreCase("on")&&tab>=4)
            findViewById(R.id.menu_video_history_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.menu_video_history_layout).setVisibility(View.GONE);
    }

    public final void setModeSelectVisible(boolean visible) {
        if (visible) {
            modeSelectButton.setVisibility(View.VISIBLE);
            // The red point is offered the first time only, and only from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                PreferenceUtils.showIfFirstTime(preferences,
                        "menu_mode_selest", modeSelectRedPoint);
            }
        } else {
            modeSelectButton.setVisibility(View.GONE);
        }

        isShowSearchBtn(videoSearchButton);
        isShowHistoryBtn(videoHistoryLayout);
    }

    public final void setVideoSearchVisible(boolean visible) {
        // The mode red point is hidden whatever the argument, and the visibility set next is then
        // recomputed by isShowSearchBtn.
        modeSelectRedPoint.setVisibility(View.GONE);
        if (visible){
            videoSearchButton.setVisibility(View.VISIBLE);
        }else {
            videoSearchButton.setVisibility(View.GONE);
        }

        isShowSearchBtn(videoSearchButton);
        isShowHistoryBtn(videoHistoryLayout);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the screen is resumed; otherwise the screen lock is turned off
        // before the default back handling.
        if (resumed3) {
            ScreenLockManager.getInstance(getApplicationContext())
                    .disableScreenLock();
            super.onBackPressed();
        }
    }

    @Override
    public void onMessage(String tabId) {
        if (!resumed3) {
            return;
        }
        if (this != null || !TextUtils.isEmpty(tabId)) {
            // ChangxianConfig parses the tab id, and messages that are not channel updates stop
            // here.
            ChangxianConfig config = new ChangxianConfig(tabId);
            if (!config.isChangxian) {
                return;
            }
            // The name "back" shows a notice dialog unless the user chose not to be reminded;
            // DontRemindCallback receives the answer.
            if (config.isChangxian && config.changxianName.equals("back")) {
                final boolean isRemind = PreferenceHelper.getPreferenceBoolean(this,
                        "dontremindtvupdatecx", false);
                if (!isRemind) {
                    String title = getString(R.string.cx_dialog_title);
                    String content = getString(R.string.cx_dialog_tv_back_channel_info);
                    String confirm = getString(R.string.cx_dialog_tv_back_channel_i_see);
                    String cancel = getString(R.string.cx_dialog_tv_back_channel_dont_remind);
                    ConfirmDialog dialog = ConfirmDialog.newInstance(title, content, confirm, cancel);
                    dialog.listener = new DontRemindCallback(this);
                    dialog.show(getSupportFragmentManager(), "backDialog");
                    com.umeng.analytics.MobclickAgent.onEvent(this, "cx_update_phone_tv_no_matching");
                }
            } else if (!ChangxianSettings.sending) {
                // Any other channel name offers a dialog that cannot be cancelled, whose callback
                // sends "back"; ChangxianSettings.sending is set so that no further dialog opens
                // while it stays true.
                String title = getString(R.string.cx_dialog_title);
                String content = getString(R.string.cx_dialog_update_cx_info);
                String confirm = getString(R.string.cx_dialog_update_back_yes);
                String cancel = getString(R.string.cx_dialog_update_back_no);
                ConfirmDialog dialog = ConfirmDialog.newInstance(title, content, confirm, cancel);
                if (!TextUtils.isEmpty("back")) {
                    dialog.setCancelable(false);
                    dialog.listener = new ChangxianSendCallback("back", this);
                    dialog.show(getSupportFragmentManager(), "checkCxUpdate");
                    ChangxianSettings.sending = true;
                    com.umeng.analytics.MobclickAgent.onEvent(this, "cx_update_from_channel", "back");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the NotificationHelper started in onCreate and onNewIntent before the activity is
        // torn down.
        NotificationHelper.getInstance(getApplicationContext()).stop();
        super.onDestroy();
    }

}
