/*
 * Lists the apps on the current remote device and lets the user uninstall them. An AppListEvent
 * from the event bus is split into user apps and preloaded system apps, and each group is sorted
 * by installTime, highest first. The adapter shows user apps first, then a title row, then system
 * apps. Tapping an uninstall button either runs a version check before a preloaded-app uninstall,
 * or opens an uninstall dialog for a user app. ReinstallListener builds a device URL for a
 * preloaded app and sends it over HTTP. Event delivery and the remote control helper run only
 * between onResume and onPause.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.widget.ConfirmDialog.ConfirmListener;
import com.torvizo.wkremote.client.widget.guidepage.UninstallDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class AppUninstallActivity extends AboutActivity {
    private AppAdapter adapter;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    private List<AppItem> userApps;
    private List<AppItem> systemApps;
    private SizeComparator sizeComparator;
    /**
     * A label containing any of these words counts as a system label and is left out of the
     * preloaded list.
     */
    private static String[] systemNameKeywords = {"系统", "设置", "数据", "存储", "文件", "管理", "下载"};
    /**
     * Matches labels made only of ASCII letters and digits, with no spaces or other characters.
     */
    private Pattern alphanumericPattern = Pattern.compile("^[A-Za-z0-9]+$");
    private AppStatTask statTask;
    /**
     * Receives the HTTP response of the request sent in ReinstallListener.onOk.
     */
    private TextHttpResponseHandler downloadListener = new UninstallResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ic_app_uninstall);
        setContentView(R.layout.activity_app_uninstall);
        inflater = LayoutInflater.from(this);

        ListView listView = (ListView) findViewById(R.id.app_uninstall_listview);
        adapter = new AppAdapter();
        listView.setAdapter(adapter);

        sizeComparator = new SizeComparator();
        // Icons use memory and disk caching, show appstore_default while loading, on failure or
        // for an empty URL, and fade in over 200 ms.
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.cacheOnDisk(true);
        optionBuilder.cacheInMemory(true);
        optionBuilder.showImageOnFail(R.drawable.appstore_default);
        optionBuilder.showImageOnLoading(R.drawable.appstore_default);
        optionBuilder.showImageForEmptyUri(R.drawable.appstore_default);
        optionBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        optionBuilder.resetViewBeforeLoading(true);
        imageOptions = optionBuilder.build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering lets onAppListArrived receive events; onPause unregisters and stops the
        // helper, matching these two calls.
        EventBus.getInstance().register(this);
        AppUpdateSettings.getInstance().setEnabled(false);
        RemoteControlHelper.getInstance(this).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
        RemoteControlHelper.getInstance(this).stop();
    }

    /**
     * Confirmation handler for a preloaded app: on OK it builds a URL from the current device and
     * the app's title, version name and package, then requests it.
     */
    final class ReinstallListener implements ConfirmListener {
        private AppItem app;

        public ReinstallListener(AppItem item) {
            this.app = item;
        }

        @Override
        public final void onOk() {
            // Returns without any request when the package name is empty.
            if (app != null && TextUtils.isEmpty(app.packageName)) return;
            UdpClient.getInstance();
            String installUrl = RemoteUrlBuilder.buildUninstallSystemUrl(UdpClient.getCurrentDevice(),
                    app.title, app.versionName, app.packageName);
            // The request and the analytics event happen only when the builder returns a non-empty
            // URL.
            if (!TextUtils.isEmpty(installUrl)) {
                CachedHttpClient.getInstance().get(installUrl, null, downloadListener);
                com.umeng.analytics.MobclickAgent.onEvent(AppUninstallActivity.this, "appstore_uninstall_preloaded_ok");
            }
        }

        @Override
        public final void onCancel() {}
    }

    @com.squareup.otto.Subscribe
    public void onAppListArrived(AppListEvent.Arrived result) {
        // A null event, a missing list or an empty list leaves the previous lists on screen
        // unchanged.
        if (result == null || result.apps == null || result.apps.size() <= 0) return;
        // Both lists are rebuilt from scratch on each event, so apps no longer reported by the
        // device drop off the screen.
        userApps = new ArrayList<AppItem>();
        systemApps = new ArrayList<AppItem>();
        for (AppItem app : result.apps) {
            // A versionName holding a /system/app path marks a preloaded app. The selected flag
            // records this: it is true for shown system apps and false for user apps, and onClick
            // branches on it.
            if (app.versionName.contains("/system/app")) {
                // 如果是系统应用,再过滤掉一些系统的一些应用名字
                if (!isSystemLabel(app.title.trim())) {
                    app.selected = true;
                    systemApps.add(app);
                }
            } else {
                app.selected = false;
                userApps.add(app);
            }
        }

        // Example: installTime values 5, 9 and 2 sort to 9, 5, 2.
        Collections.sort(userApps, sizeComparator);
        Collections.sort(systemApps, sizeComparator);

        adapter.notifyDataSetChanged();
    }

    private boolean isSystemLabel(String label) {
        // Example: "Launcher" matches the pattern and is treated as a system label. "My Launcher"
        // fails the pattern because of the space, so it is checked against the keywords next.
        if (alphanumericPattern.matcher(label).matches()) return true;
        boolean bSystem = false;
        // 正则匹配不过，如果包含下面这些关键字也说明是系统应用
        for (String string : systemNameKeywords) {
            if (label.contains(string)) {
                bSystem = true;
                break;
            }
        }
        return bSystem;
    }

    /**
     * 按 installTime 降序排序
     */
    public static final class SizeComparator implements Comparator {
        @Override
        public final int compare(Object x, Object y) {
            AppItem xx = (AppItem) x;
            AppItem yy = (AppItem) y;
            // Uses comparisons rather than subtraction, so long values whose difference would
            // overflow an int still order correctly. Equal values give 0, and because
            // Collections.sort is stable, they keep the order they had in the event.
            return (xx.installTime == yy.installTime ? 0 : (xx.installTime > yy.installTime ? -1 : 1));
        }
    }

    /**
     * Rows run as follows: user apps at positions 0 to u-1, then one title row at u, then the
     * system apps. The title row exists only when there is at least one system app.
     */
    final class AppAdapter extends BaseAdapter implements View.OnClickListener {
        final AppUninstallActivity activity = AppUninstallActivity.this;

        @Override
        public final int getCount() {
            int count = 0;
            if (userApps != null) {
                count += userApps.size();
            }
            if (systemApps != null && systemApps.size() > 0) {
                // Example: 3 user apps and 2 system apps give 3 + 2 + 1 = 6 rows; with no system
                // apps, the title row is not counted.
                count += systemApps.size() + 1; // 预装应用标题
            }
            return count;
        }

        @Override
        public final Object getItem(int position) {
            if (userApps != null && userApps.size() > position) {
                return userApps.get(position);
            } else {
                // Example with 3 user apps: position 4 becomes 4 - (3 + 1) = 0, which is the first
                // system app.
                position -= (userApps.size() + 1); // 减去预装应用的标题
                if (systemApps != null && systemApps.size() > position) {
                    return systemApps.get(position);
                }
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // Two view types let the list recycle title rows and app rows separately, so getView
            // receives a convertView of the matching kind.
            return 2;
        }


        /**
         * Item 有两种类型
         *
         * @param position
         * @return 每个应用信息1, 应用标题0
         */
        @Override
        public final int getItemViewType(int position) {
            // Example with 3 user apps: positions 0 to 2 give 1, position 3 gives 0 for the title,
            // and position 4 onward gives 1 while it is still within systemApps.
            if (userApps != null && userApps.size() > position) {
                return 1;
            } else {
                position -= userApps != null ? userApps.size() : 0;
                if (position == 0) {
                    return 0;
                } else {
                    position--;
                    if (systemApps != null && systemApps.size() > position) {
                        return 1;
                    }
                }
            }
            return 0;
        }

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            // The view type decides both which layout is inflated and how the recycled view's tag
            // is read back.
            int viewType = getItemViewType(position);
            if (convertView == null) {
                switch (viewType) {
                    case 0: {
                        convertView = inflater.inflate(R.layout.appstore_myapp_apps_title, parent, false);
                        // A title row's tag is its TextView and an app row's tag is an
                        // AppViewHolder; the second switch relies on this pairing.
                        convertView.setTag((TextView) convertView.findViewById(R.id.app_uninstall_list_title));
                        break;
                    }
                    case 1: {
                        convertView = inflater.inflate(R.layout.item_appstroe_myapp, parent, false);
                        AppViewHolder holder = new AppViewHolder();
                        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.label = (TextView) convertView.findViewById(R.id.label);
                        holder.version = (TextView) convertView.findViewById(R.id.version);
                        holder.uninstallButton = (ImageView) convertView.findViewById(R.id.uninstall_btn);
                        convertView.setTag(holder);
                        break;
                    }
                    default:
                        break;
                }
            }
            switch (viewType) {
                case 0: {
                    ((TextView) convertView.getTag()).setText(R.string.box_system_app);
                    break;
                }

                case 1: {
                    AppViewHolder appViewHolder = (AppViewHolder) convertView.getTag();
                    UdpClient.getInstance();
                    DeviceInfo deviceInfo = UdpClient.getCurrentDevice();
                    AppItem app = (AppItem) getItem(position);
                    // The icon URL is built from the current device and the app's package name.
                    String url = RemoteUrlBuilder.buildIconUrl(deviceInfo, app.packageName);
                    ImageLoader.getInstance().displayImage(url, appViewHolder.icon,
                            imageOptions);
                    appViewHolder.label.setText(app.title);
                    // installTime is shown as a size. A value of 0 hides the text but keeps its
                    // space, since an INVISIBLE view still takes part in layout.
                    if (app.installTime == 0) {
                        appViewHolder.version.setVisibility(View.INVISIBLE);
                    } else {
                        appViewHolder.version.setVisibility(View.VISIBLE);
                        long size = app.installTime;
                        String sizeString;
                        if (size < 1000L) {
                            sizeString = size + " B";
                        } else {
                            // The exponent is the power of 1000 just below the value. Example:
                            // 1500 gives log(1500)/log(1000) ≈ 1.06, so exponent 1, unit k and
                            // text "1.5 kB"; 2,500,000 gives exponent 2 and "2.5 MB".
                            int exponent = (int) (Math.log(size) / Math.log(1000.0));
                            String unit = "" + "kMGTPE".charAt(exponent - 1);
                            sizeString = String.format("%.1f %sB", Double.valueOf(size / Math.pow(1000.0, exponent)), unit);
                        }
                        String sizeText = getResources().getString(R.string.package_size, sizeString);
                        appViewHolder.version.setText(sizeText);
                    }
                    // 避免卸载助手
                    if (app.packageName.equals("com.torvizo.wkhelper")) {
                        appViewHolder.uninstallButton.setVisibility(View.GONE);
                    } else {
                        appViewHolder.uninstallButton.setVisibility(View.VISIBLE);
                        // The button carries its app as its tag, which onClick reads back; the tag
                        // is set again on every bind because rows are recycled.
                        appViewHolder.uninstallButton.setOnClickListener(this);
                        appViewHolder.uninstallButton.setTag(app);
                    }
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public final void onClick(View v) {
            // 点击卸载按钮
            final AppItem app = (AppItem) v.getTag();
            // selected is true only for apps placed in the preloaded list, so this branch handles
            // system apps and the else branch handles user apps.
            if (app.selected) {
                // 预装应用卸载前, 先检查软件更新.
                VersionChecker.getInstance().checkWithDialog(AppUninstallActivity.this, 158,
                        getSupportFragmentManager(), getString(R.string.uninstall_preloaded_checkversion),
                        getString(R.string.uninstall_preloaded_checkversion_result),
                        new UninstallConfirmCallback(this, app));
                com.umeng.analytics.MobclickAgent.onEvent(AppUninstallActivity.this, "appstore_uninstall_preloaded");
            } else {
                // 卸载自己安装的应用
                final AppItem app1 = (AppItem) v.getTag();
                // The dialog title is filled with the app's name, and UninstallGuideCallback
                // receives the adapter and the app.
                UninstallDialog uninstallDialog = UninstallDialog.newInstance(getString(R.string.app_uninstall_dialog_title, app1.title));
                uninstallDialog.inputListener = new UninstallGuideCallback(this, app1);
                uninstallDialog.show(getSupportFragmentManager(), "uninstall_dialog");
                // Stat
                if (statTask == null || statTask.status != AsyncTask.Status.RUNNING) {
                    // A new stat task starts only when none is running, so fast repeated taps do
                    // not start a second task while the first is still running.
                    statTask = new AppStatTask(AppUninstallActivity.this, "2", "21", new String[]{app1.packageName});
                    statTask.start();
                }
                com.umeng.analytics.MobclickAgent.onEvent(AppUninstallActivity.this, "APP_STORE_UNINSTALL_APP_FROM_162", app1.packageName);
                PreferenceUtil.showScoreDialog(AppUninstallActivity.this, getSupportFragmentManager(), 125);
            }
        }

        /**
         * Caches a row's child views so rebinding a recycled row skips findViewById.
         */
        private final class AppViewHolder {
            /**
             * 应用图标
             */
            ImageView icon;

            /**
             * 应用名字
             */
            TextView label;

            /**
             * Shows the formatted size text derived from installTime.
             */
            TextView version;

            ImageView uninstallButton;
        }

    }

}
