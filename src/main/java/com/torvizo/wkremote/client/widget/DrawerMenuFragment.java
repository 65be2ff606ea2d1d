/*
 * Shows one page of a paged grid of drawer buttons, eight per page, built from a shared menu-item
 * list after removing the entries the remote config hides. Each item's code sets its button icon,
 * label, optional first-time red dot and click action. Most actions run a device version check
 * through VersionChecker and hand the next step to a small callback class; the others start
 * activities directly. The fragment also holds state those callbacks read and write: the resumed
 * flag that gates dialogs, one reusable toast, throttle timestamps for cleaning and power-off, and
 * a handler that sends a delayed power-off probe to the device.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Adb.miautoinstall.AutoInstallLauncher;
import com.torvizo.wkremote.client.Control.GamePadModeActivity;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.PreferenceUtils;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.appstore.AppUninstallActivity;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.control.DefaultControlImpl;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.dialog.PowerOffTipsDialog;
import com.torvizo.wkremote.client.ir.MenuItems;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.data.request.ResultToast;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public final class DrawerMenuFragment extends BaseFragment {
    /**
     * Message code for the delayed power-off probe; PowerOffConfirmCallback and
     * PowerOffProtocolCallback post the same literal 0x8888 to handler, so the two values must
     * stay equal.
     */
    private static final int MSG_POWER_OFF = 0x8888;

    /**
     * Start of the power-off callbacks' 1000 ms window; only their throttled branch writes it.
     */
    long lastCheckTime = 0;
    /**
     * True between onResume and onPause; the score prompt and most dialogs are shown only while it
     * is set.
     */
    boolean resumed;
    SharedPreferences preferences;
    PowerOffHandler handler;
    private PowerOffResponseHandler powerOffHandler = null;
    /**
     * Static, so whichever page last ran onCreateView sets the count that every page's adapter
     * compares against.
     */
    private static int totalFragments;
    private int fragmentPosition;
    private Toast toast;
    private long lastFastCleanTime = 0;

    /**
     * Shared by all pages and replaced by each onCreateView with a freshly filtered list; getView
     * and onClick index into it by absolute position.
     */
    private static List<MenuItems.MenuItem2> buttonItems;

    /**
     * Example: newInstance(1, 3) makes the second of three pages, which shows items 8 to 15.
     */
    public static DrawerMenuFragment newInstance(int fragmentPosition, int totalFragment) {
        DrawerMenuFragment fragment = new DrawerMenuFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentPosition", fragmentPosition);
        args.putInt("totalFragment", totalFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Both handlers are created here, so the power-off callbacks find them non-null until
        // onDestroy clears handler.
        powerOffHandler = new PowerOffResponseHandler();
        handler = new PowerOffHandler(this);
    }

    @Override
    @SuppressLint("ShowToast")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentPosition = bundle.getInt("fragmentPosition");
            totalFragments = bundle.getInt("totalFragment");
        }
        // One toast reused by showToast, so each message replaces the text of the same toast
        // object.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Entries are removed from a clone, not from MenuItems.items itself.
        buttonItems = (List<MenuItems.MenuItem2>) MenuItems.items.clone();
        // Labels returned by the remote config name the buttons to hide; a null list hides
        // nothing.
        List<String> removeItems = RemoteConfig.getInstance().getDrawerItems();
        if (removeItems != null) {
            for (int index = 0; index < removeItems.size(); index++) {
                String labelTag = removeItems.get(index);
                // Removal goes through the iterator so the list can shrink while it is walked;
                // every item whose label matches is dropped, including duplicates, and a null
                // label in the config removes nothing.
                Iterator<MenuItems.MenuItem2> iterator = buttonItems.iterator();
                while (iterator.hasNext()) {
                    MenuItems.MenuItem2 item = iterator.next();
                    if (labelTag != null && labelTag.equals(item.label)) {
                        iterator.remove();
                    }
                }
            }
        }
        final GridView gridView = (GridView) inflater.inflate(R.layout.drawer_btn_gridview, container, false);
        gridView.setAdapter(new ButtonAdapter());
        return gridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Pressed or focused shows the selected drawable; the empty state set matches any state, so it
     * must be added last, because a StateListDrawable uses the first entry that matches.
     */
    private void setButtonDrawables(int selected, int check, Button btn) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(selected));
        listDrawable.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(selected));
        listDrawable.addState(new int[] { }, getResources().getDrawable(check));
        // The state drawable goes in the top compound slot, above the button text.
        btn.setCompoundDrawablesWithIntrinsicBounds(null, listDrawable, null, null);
    }

    final class ButtonAdapter extends BaseAdapter implements View.OnClickListener {
        final DrawerMenuFragment fragment = DrawerMenuFragment.this;

        @Override
        public int getCount() {
            // Every page shows 8 items except the last, which shows the remainder. Example: 19
            // items on 3 pages gives 8, 8 and 19 % 8 = 3; with 16 items the remainder is 0, so the
            // last page still shows 8.
            if (buttonItems.size() % 8 != 0 && fragmentPosition == totalFragments - 1) {
                return buttonItems.size() % 8;
            }
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Items are looked up by absolute position in getView and onClick instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {

            // Converts the cell position on this page to an index into buttonItems; cell 3 on page
            // 2 becomes 2 * 8 + 3 = 19.
            position = position + fragmentPosition * 8;

            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_drawer_button, parent, false);
                holder = new ViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.btn_menu);
                // Clears the default state list animator that Lollipop and later give buttons; the
                // API is missing on older versions, hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    holder.button.setStateListAnimator(null);
                }
                holder.redpoint = (ImageView) convertView.findViewById(R.id.img_redpoint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Holder fields are set again on every bind because a recycled view still carries the
            // previous item's position.
            holder.position = position;
            holder.button.setOnClickListener(this);
            // The button's tag is the holder, which is how onClick gets back the absolute
            // position.
            holder.button.setTag(holder);

            // A code not listed here sets no icon or text on the button.
            switch (buttonItems.get(position).code) {
                case 1:
                    setButtonDrawables(R.drawable.ic_clean_checked, R.drawable.ic_clean, holder.button);
                    holder.button.setText(R.string.menu_fast_clean);
                    break;
                case 4:
                    setButtonDrawables(R.drawable.ic_childlock_click, R.drawable.ic_childlock, holder.button);
                    holder.button.setText(R.string.child_lock_title);
                    // The same preference key is passed to hideAndMarkShown in onClick, which ties
                    // this red dot to the child-lock action.
                    PreferenceUtils.showIfFirstTime(preferences, "icon_child_lock", holder.redpoint);
                    break;
                case 7:
                    setButtonDrawables(R.drawable.ic_shutdown_checked, R.drawable.ic_shutdown, holder.button);
                    holder.button.setText(R.string.menu_power_off);
                    break;
                case 3:
                    setButtonDrawables(R.drawable.ic_screenshot_click, R.drawable.ic_screenshot, holder.button);
                    holder.button.setText(R.string.screenshot_title);
                    PreferenceUtils.showIfFirstTime(preferences, "screenshot_redpoint", holder.redpoint);
                    break;
                case 2:
                    setButtonDrawables(R.drawable.ic_cleancache_check, R.drawable.ic_cleancache, holder.button);
                    holder.button.setText(R.string.clean_cache_title);
                    PreferenceUtils.showIfFirstTime(preferences, "icon_clean_cache_lock", holder.redpoint);
                    break;
                case 6:
                    setButtonDrawables(R.drawable.ic_tv_filemanager_clicked, R.drawable.ic_tv_filemanager, holder.button);
                    holder.button.setText(getString(R.string.drawer_menu_file_manager));
                    PreferenceUtils.showIfFirstTime(preferences, "tv_file_manager", holder.redpoint);
                    break;
                case 5:
                    setButtonDrawables(R.drawable.ic_gamepad_mode_press, R.drawable.ic_gamepad_mode, holder.button);
                    holder.button.setText(R.string.txt_gamepad);
                    PreferenceUtils.showIfFirstTime(preferences, "gamepad_mode", holder.redpoint);
                    break;
                case 8:
                    setButtonDrawables(R.drawable.ic_touping_selected, R.drawable.ic_touping, holder.button);
                    holder.button.setText(R.string.ic_touping);
                    break;
                case 9:
                    setButtonDrawables(R.drawable.ic_app_uninstall_selected, R.drawable.ic_app_uninstall, holder.button);
                    holder.button.setText(R.string.ic_app_uninstall);
                    PreferenceUtils.showIfFirstTime(preferences, "app_uninstall", holder.redpoint);
                    break;
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            int code = buttonItems.get(holder.position).code;
            // For the clean, cache, screenshot and child-lock codes, a current device of type 5
            // opens the auto-install launcher when its platform is P_XIAOMI, and on any other
            // platform the click ends here without running the action.
            if (1 == code
                    || 4 == code
                    || 2 == code
                    || 3 == code){
                UdpClient.getInstance();
                DeviceInfo currentDeviceInfo = UdpClient.getCurrentDevice();
                if (currentDeviceInfo != null) {
                    if (currentDeviceInfo.type == 5) {
                        if (currentDeviceInfo.platform == DeviceType.P_XIAOMI) {
                            new AutoInstallLauncher(getActivity(), currentDeviceInfo.address.getHostAddress(), DeviceType.P_XIAOMI).show(getActivity().getSupportFragmentManager(), "choice");
                        }
                        return;
                    }
                }
            }
            switch (code) {
                case 1:
                    MobclickAgent.onEvent(getActivity(), "fast_clean");
                    UdpClient.getInstance();
                    DeviceInfo currentDeviceInfo = UdpClient.getCurrentDevice();
                    if (currentDeviceInfo != null) {
                        // The second clean mode is used only when the remote switch is "on", the
                        // device version is at least 144 and CLEAN_WITH_WUKONG has not been set by
                        // the prompt's cancel button.
                        final String config = PreferenceUtil.getConfigString(getActivity(), "QIHU_CLEAN_TOOL_SWITCH", "off");
                        final String dialogMessage = PreferenceUtil.getQihuCleanDesc(getActivity(), currentDeviceInfo);
                        boolean cleanWithWukong = PreferenceHelper.getPreferenceBoolean(getActivity(), "CLEAN_WITH_WUKONG", false);
                        if (config.equals("on") && currentDeviceInfo.version >= 144 && !cleanWithWukong) {
                            boolean isFirstTimeToUse = PreferenceHelper.getPreferenceBoolean(getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", true);
                            // The prompt appears only when the helper app is not installed, it is
                            // the first use and the fragment is resumed; in every other case the
                            // clean starts with installApk true.
                            if (!SpeedballWidget.isQihuSafeInstalled() && isFirstTimeToUse && resumed) {
                                ConfirmDialog dialog = ConfirmDialog.newInstanceWithoutIcon(getActivity().getString(R.string.qihu_clean_title),
                                        dialogMessage,
                                        getActivity().getString(R.string.qihu_clean_install),
                                        getActivity().getString(R.string.qihu_clean_cancel));
                                dialog.listener = new QihuCleanCallback(DrawerMenuFragment.this);
                                // The dialog cannot be cancelled, so the user must pick a button,
                                // and both buttons clear the first-time flag in QihuCleanCallback.
                                dialog.setCancelable(false);
                                dialog.show(getActivity().getSupportFragmentManager(), "qihutv_dialog");
                                MobclickAgent.onEvent(getActivity(), "QIHU_CLEAN_DIALOG_SHOW");
                            } else {
                                startFastClean(true);
                            }
                        } else {
                            startFastClean(false);
                        }
                    }
                    // Each action passes its own number to showScoreDialog: 66 here, then 76, 45,
                    // 52, 47 and 111 below.
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 66);
                    }
                    break;
                case 2:
                    // The check gets version 108 and two messages about an outdated server.
                    // CleanCacheCallback gets the activity cast to MainActivity2, so the host
                    // activity must be of that class.
                    VersionChecker.getInstance()
                            .checkWithDialog(getActivity(),
                                    108,
                                    getActivity().getSupportFragmentManager(),
                                    getActivity().getString(R.string.cleancache_server_outdated_msg),
                                    getActivity().getString(R.string.cleancache_upgrade_msg),
                                    new CleanCacheCallback((MainActivity2) getActivity()));
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 76);
                    }
                    PreferenceUtils.hideAndMarkShown(preferences, "icon_clean_cache_lock", holder.redpoint);
                    MobclickAgent.onEvent(getActivity(), "menu_clean_cache");
                    break;
                case 4:
                    // The follow-up to the check is in ScreenRefreshCallback, which can call
                    // showChildLockDialog on this fragment.
                    VersionChecker.getInstance()
                            .checkWithResources(getActivity(),
                                    130,
                                    getActivity().getSupportFragmentManager(),
                                    R.string.childlock_server_outdated_msg,
                                    R.string.childlock_upgrade_msg,
                                    new ScreenRefreshCallback(this));
                    PreferenceUtils.hideAndMarkShown(preferences, "icon_child_lock", holder.redpoint);
                    MobclickAgent.onEvent(getActivity(), "menu_child_lock");
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 45);
                    }
                    break;
                case 5:
                    // The drawer is closed through MainActivity2, which again requires that host
                    // class.
                    startActivity(new Intent(getActivity(), GamePadModeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    PreferenceUtils.hideAndMarkShown(preferences, "gamepad_mode", holder.redpoint);
                    ((MainActivity2) getActivity()).closeDrawer();
                    MobclickAgent.onEvent(getActivity(), "gamepad_mode");
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 52);
                    }
                    break;
                case 6:
                    VersionChecker.getInstance()
                            .checkWithDialog(getActivity(),
                                    146,
                                    getActivity().getSupportFragmentManager(),
                                    getActivity().getString(R.string.txt_using_file_manager_need_update_tips),
                                    getActivity().getString(R.string.txt_server_updating),
                                    new DeviceCheckCallback(this));
                    MobclickAgent.onEvent(getActivity(), "menu_file_manager");
                    PreferenceUtils.hideAndMarkShown(preferences, "tv_file_manager", holder.redpoint);
                    break;
                // Unlike the other codes, the screenshot red dot is not cleared here; its view is
                // passed on to ScreenshotLaunchCallback.
                case 3:
                    VersionChecker.getInstance()
                            .checkWithResources(getActivity(),
                                    120,
                                    getActivity().getSupportFragmentManager(),
                                    R.string.screencap_server_outdate_message,
                                    R.string.deviceinfo_upgrade_msg,
                                    new ScreenshotLaunchCallback(this, holder.redpoint));
                    MobclickAgent.onEvent(getActivity(), "menu_screenshot");
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 47);
                    }
                    break;
                // Push screen logs no analytics event and shows no score prompt.
                case 8:
                    VersionChecker.getInstance()
                            .checkWithResources(getActivity(),
                                    158,
                                    getActivity().getSupportFragmentManager(),
                                    R.string.pushscreen_server_outdate_message,
                                    R.string.deviceinfo_upgrade_msg,
                                    new PushScreenLaunchCallback(this));
                    break;
                case 7:
                    // Power-off runs only while resumed. A device at version 126 or later whose
                    // current control is DefaultControlImpl gets the tips dialog, handled by
                    // PowerOffConfirmCallback; all other cases get a confirm dialog, handled by
                    // PowerOffProtocolCallback, which also sends the power key.
                    if (resumed) {
                        UdpClient.getInstance();
                        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
                        ControlManager manager = ControlManager.getInstance();
                        if (currentDevice != null && currentDevice.version >= 126
                                && manager.current instanceof DefaultControlImpl) {
                            PowerOffTipsDialog tipsDialog = new PowerOffTipsDialog();
                            tipsDialog.confirmListener = new PowerOffConfirmCallback(DrawerMenuFragment.this);
                            tipsDialog.show(getFragmentManager(), "power_off");
                        } else if (resumed) {
                            ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithoutIcon(
                                    getString(R.string.txt_notice),
                                    getString(R.string.txt_confirm_to_power_off_tv),
                                    getString(R.string.txt_power_off_yes),
                                    getString(R.string.txt_cancel_poweroff));
                            confirmDialog.listener = new PowerOffProtocolCallback(DrawerMenuFragment.this);
                            confirmDialog.show(getFragmentManager(), "first_dialog");
                        }
                        MobclickAgent.onEvent(getActivity(), "menu_poweroff");
                    }
                    if (resumed) {
                        PreferenceUtil.showScoreDialog(getActivity(), getActivity().getSupportFragmentManager(), 111);
                    }
                    break;
                case 9:
                    UdpClient.getInstance();
                    DeviceInfo info = UdpClient.getCurrentDevice();
                    // With no current device or no address, the device list opens instead and the
                    // red dot stays visible.
                    if (info == null || info.address == null) {
                        Intent intent = new Intent(getActivity(), DeviceFragmentActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AppUninstallActivity.class);
                        startActivity(intent);
                        PreferenceUtils.hideAndMarkShown(preferences, "app_uninstall", holder.redpoint);
                        MobclickAgent.onEvent(getActivity(), "drawer_uninstall_app");
                    }
                    break;
            }
        }

    }

    /**
     * Sends at most one clean request every 10 seconds; a click within 10,000 ms of the last sent
     * request only shows a toast. Example: a request sent at 0 s means clicks at 4 s and 9 s only
     * toast, and a click at 11 s sends again.
     */
    void startFastClean(boolean installApk) {
        UdpClient.getInstance();
        final DeviceInfo mDeviceInfo = UdpClient.getCurrentDevice();
        if ((System.currentTimeMillis() - lastFastCleanTime) > 10*1000){
            // installApk goes into the clean URL. The time is stamped only after a send, so the
            // window counts from the last request and not from the last click.
            new ResultToast(0, R.string.toast_fast_clean_failure).execute(RemoteUrlBuilder.buildCleanQihuUrl(mDeviceInfo, installApk));
            lastFastCleanTime = System.currentTimeMillis();
        } else {
            showToast(getString(R.string.txt_no_need_clean));
        }
    }

    /**
     * The dialog is only shown while resumed, and its chosen time goes to ChildLockCallback.
     */
    void showChildLockDialog() {
        if (resumed) {
            ChildLockDialog dialog = ChildLockDialog.newInstance();
            dialog.listener = new ChildLockCallback(this);
            dialog.show(getActivity().getSupportFragmentManager(), "childlock_dialog");
        }
    }

    /**
     * Posts a JSON description of the file manager app to the device's intent URL;
     * FileManagerCheckHandler turns the reply into a toast.
     */
    void openFileManagerOnTv() {
        UdpClient.getInstance();
        String url = RemoteUrlBuilder.buildIntentUrl(UdpClient.getCurrentDevice());
        try {
            // Describes the file manager app so the TV can launch it, or install it from the given url
            CachedHttpClient.getInstance()
                    .upload(getActivity(), url,
                            new StringEntity("{\n    \"p\": \"com.xiaobaifile.tv\",\n    \"n\": \"\u5c0f\u767d\u6587\u4ef6\u7ba1\u7406\u5668\",\n    \"u\": \"http://store.example/appstore/yaokong.php?p=com.xiaobaifile.tv\",\n    \"is\": [\n        {\n            \"m\": 1,\n            \"i\": \"#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x1000c000;package=com.xiaobaifile.tv;component=com.xiaobaifile.tv/.view.StartupActivity;end\"\n        }\n    ]\n}",
                                    "UTF-8"), "text/json;charset=utf-8", new FileManagerCheckHandler(this));
        } catch (UnsupportedEncodingException e) {
            // The charset is the literal "UTF-8", which every Java platform must support, so this
            // catch is not expected to run.
            e.printStackTrace();
        }
    }

    /**
     * Ties a recycled grid cell to its absolute item index and its red-dot view.
     */
    private static final class ViewHolder {
        int position;
        Button button;
        ImageView redpoint;
    }

    /**
     * A failed request shows the power-off success toast and a successful one shows the failure
     * toast: when the delayed probe runs, a device that still answers has not turned off.
     */
    public final class PowerOffResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
        @Override
        public void onFailure(int i, Header[] headers, byte[] data, Throwable throwable) {
            // getString throws on a fragment with no activity, hence the check before building the
            // toast text.
            if (getActivity() != null) {
                showToast(getString(R.string.toast_power_off_success));
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] data) {
            if (getActivity() != null) {
                showToast(getString(R.string.toast_power_off_fail));
            }
        }

    }

    /**
     * Reads the fragment through reference.get() and does nothing if it has gone.
     */
    static final class PowerOffHandler extends WeakHandler<DrawerMenuFragment> {

        public PowerOffHandler(DrawerMenuFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {

            DrawerMenuFragment ref = reference.get();

            UdpClient.getInstance();
            DeviceInfo currentDeviceInfo = UdpClient.getCurrentDevice();
            // Runs only if the fragment, a current device with an address, and both handlers
            // exist; onDestroy sets handler to null, so a late message is dropped.
            if (ref != null && currentDeviceInfo != null && currentDeviceInfo.address != null
                    && ref.handler != null && ref.powerOffHandler != null) {
                switch (msg.what) {
                    case MSG_POWER_OFF:
                        // The probe requests an icon of the com.torvizo.wkhelper package; the
                        // toast in PowerOffResponseHandler depends on whether the request
                        // succeeds, not on the body.
                        String url = RemoteUrlBuilder.buildIconUrl(currentDeviceInfo, "com.torvizo.wkhelper");
                        CachedHttpClient.getInstance().getWithCache(url, null, ref.powerOffHandler, false);
                        break;
                }
            }
        }
    }

    /**
     * Does nothing before onCreateView creates the toast or once the fragment has no activity.
     */
    void showToast(String msg) {
        if (toast != null && getActivity() != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending probe and sets handler to null, which both power-off callbacks and
        // PowerOffHandler check before using it.
        if (handler != null) {
            handler.removeMessages(MSG_POWER_OFF);
            handler = null;
        }
    }
}
