/*
 * Feeds a list of apps that have updates: a header row with an update-all button, one row per
 * AppStoreItem, and a footer with an empty-state note and a link to the full app list. getCount,
 * getItem and getItemViewType share one position mapping. getView inflates and binds a layout for
 * each type, keeping a holder in the row's tag. Clicks from all three row kinds come back to
 * onClick. It sends install URLs for the selected device, one app through InstallTask or all apps
 * in a background UpdateAllTask, and records statistics.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.ArrayList;
import java.util.List;

public final class MyAppAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * The last statistics report started. A new one is created only when this is null or not
     * running.
     */
    private AppStatTask reportTask;
    /**
     * Kept so that a second update-all click is ignored while the earlier batch is still running.
     */
    private UpdateAllTask updateAllTask;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Rows 1 to n show these in order. The field is package-visible with no setter, so the owner
     * changes it directly and must refresh the adapter.
     */
    List<AppStoreItem> items;
    /**
     * The latest download progress. A row whose downloadUrl equals its url, with progress below
     * 99, shows a progress bar in place of the plain update button.
     */
    DownloadEvent downloadEvent = null;

    public MyAppAdapter(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<AppStoreItem>();
        this.context = context;
        // One options object is shared by every row. Icons are cached in memory and on disk, and
        // the default app picture stands in while loading, on failure or for an empty URL.
        // resetViewBeforeLoading clears a recycled ImageView so it never shows the previous row's
        // icon.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.appstore_default);
        builder.showImageOnLoading(R.drawable.appstore_default);
        builder.showImageForEmptyUri(R.drawable.appstore_default);
        // Fades in over 200 ms, and only for images loaded from the network, not from the disk or
        // memory cache.
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        options = builder.build();
    }

    @Override
    public int getViewTypeCount() {
        // Header, app row and footer, matching the 0, 1 and 2 from getItemViewType. ListView only
        // hands back a convertView of the same type.
        return 3;
    }

    @Override
    public int getCount() {
        // With n items the count is n + 2 (header plus footer), so 3 items give 5 rows. With a
        // null list only the header is counted.
        int count = 0;
        if (items != null) {
            count += items.size();
            count++; // footer
        }
        count++; // title
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and positions 1 to n map to items[position - 1]. The footer at
        // n + 1 and anything past it yield null.
        if (0 == position) {
            return null;
        }
        position -= 1;
        if (items != null && items.size() > position) {
            return items.get(position);
        } else if (position - (items != null ? items.size() : 0) == 0) {
            return null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks both the layout to inflate and the way to bind it, so a recycled
        // convertView always carries the tag object that this type expects.
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.appstore_myapp_update_title,
                            parent, false);
                    // The header keeps its Button itself as the tag rather than a holder.
                    view.setTag((Button) view
                            .findViewById(R.id.appstore_myapp_btn_allupdate));
                    break;
                case 1: {
                    view = inflater.inflate(R.layout.appstore_update_list_item, parent,
                            false);
                    UpdateViewHolder holder = new UpdateViewHolder();
                    holder.iconView = (ImageView) view
                            .findViewById(R.id.appstore_item_image);
                    holder.nameView = (TextView) view
                            .findViewById(R.id.appstore_selected_item_name);
                    holder.sizeView = (TextView) view
                            .findViewById(R.id.appstore_selected_item_size);
                    holder.infoView = (TextView) view
                            .findViewById(R.id.appstore_selected_item_info);
                    holder.updateButton = (Button) view
                            .findViewById(R.id.appstore_selected_item_update);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.install_progress);
                    view.setTag(holder);
                    break;
                }
                case 2: {
                    view = inflater.inflate(R.layout.appstore_mine_list_item_app,
                            parent, false);
                    MineViewHolder holder = new MineViewHolder();
                    holder.noUpdateView = (TextView) view
                            .findViewById(R.id.appstore_mine_app_no_update);
                    holder.moreView = (TextView) view
                            .findViewById(R.id.appstore_mine_app_more);
                    view.setTag(holder);
                    break;
                }
            }
        }
        switch (type) {
            case 0: {
                // With no items the button is disabled and drawn with the pressed background.
                // Otherwise this adapter becomes its click listener.
                Button button = (Button) view.getTag();
                if (items.size() == 0) {
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.myapp_updatebtn_bg_press);
                } else {
                    button.setEnabled(true);
                    button.setOnClickListener(this);
                    button.setBackgroundResource(R.drawable.myapp_updatebtn_bgs);
                }
                break;
            }
            case 1: {
                UpdateViewHolder holder = (UpdateViewHolder) view.getTag();
                // Not null here, because type 1 is only returned for positions inside the item
                // list.
                AppStoreItem info = (AppStoreItem) getItem(position);
                ImageLoader.getInstance().displayImage(info.iconUrl, holder.iconView, options);
                holder.nameView.setText(info.appTitle);
                holder.sizeView.setText(info.sizeText);
                holder.infoView.setText(info.summary);
                // The item rides on the button's tag, so onClick can tell which app to update.
                holder.updateButton.setTag(info);
                holder.updateButton.setOnClickListener(this);
                // Progress shows only on the row whose downloadUrl equals the event url, and only
                // below 99. For example, progress 45 shows the bar at 45 under a transparent
                // button with white text. At 99 the row goes back to the normal button.
                if (null != downloadEvent && downloadEvent.url.equals(info.downloadUrl) && downloadEvent.progress < 99) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.updateButton.setBackgroundColor(Color.TRANSPARENT);
                    holder.updateButton.setTextColor(Color.WHITE);
                    holder.progressBar.setProgress(downloadEvent.progress);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.updateButton.setBackgroundResource(R.drawable.appstore_btn_update_selector);
                    holder.updateButton.setTextColor(context.getResources().getColorStateList(R.color.app_update_text_selector));
                }
                break;
            }
            case 2: {
                MineViewHolder holder = (MineViewHolder) view.getTag();
                // The "no update" note is visible only when the list is null or empty.
                if (items == null || items.isEmpty()) {
                    holder.noUpdateView.setVisibility(View.VISIBLE);
                } else {
                    holder.noUpdateView.setVisibility(View.GONE);
                }
                holder.moreView.setOnClickListener(this);
                break;
            }
        }
        return view;
    }

    private final class MineViewHolder {
        public TextView noUpdateView;
        public TextView moreView;
    }

    private final class UpdateViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView infoView;
        public Button updateButton;
        public ProgressBar progressBar;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as the raw position, which comes back unchanged only for positions past the
        // footer. With 2 items: 0 maps to 0, 1 and 2 map to 1, and 3 maps to 2.
        int type = position;
        if (0 == position) {
            type = 0;
        } else {
            position -= 1;
            if (items != null && items.size() > position) {
                type = 1;
            } else if (position - (items != null ? items.size() : 0) == 0) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appstore_myapp_btn_allupdate:
                if (items != null) {
                    // A new batch starts only when none exists or the previous one has stopped
                    // running.
                    if (updateAllTask == null
                            || updateAllTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // Copies the list so that the background loop walks a snapshot that later
                        // changes to items cannot affect.
                        List<AppStoreItem> tempItems = new ArrayList<AppStoreItem>();
                        for (AppStoreItem item : items) {
                            tempItems.add(item);
                        }
                        updateAllTask = new UpdateAllTask(tempItems);
                        updateAllTask.execute(new String[0]);
                    }
                }

                /* 一键更新 */
                if (reportTask == null || reportTask.status != AsyncTask.Status.RUNNING) {
                    // Skipped while the previous report is still running, so a quick second click
                    // sends no second report. The toast and Umeng event below still fire on every
                    // click.
                    reportTask = new AppStatTask(context, "8", "21", new String[] {
                        "allpkg"
                    });
                    reportTask.start();
                }
                Toast.makeText(context,
                        context.getString(R.string.appstore_all_update_toast),
                        Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(context, "APP_STORE_UPDATE_ALLAPP");
                break;
            case R.id.appstore_selected_item_update:
                // The row's AppStoreItem, set as the button tag in getView.
                AppStoreItem info = (AppStoreItem) view.getTag();
                // The size text is converted to megabytes and built into an install URL for the
                // current device, together with the download URL, package name and title.
                String sizeInMB = CommonUtils.parseSizeMb(info.sizeText);
                UdpClient.getInstance();
                String url = RemoteUrlBuilder.buildInstallUrl(UdpClient.getCurrentDevice(),
                        info.downloadUrl, info.packageName, info.appTitle, sizeInMB);
                new InstallTask().start(new String[] {
                        url
                });

                /* 更新 */
                if (reportTask == null || reportTask.status != AsyncTask.Status.RUNNING) {
                    // Reported with the row's package name. As with update-all, it is skipped
                    // while an earlier report is running.
                    reportTask = new AppStatTask(context, "1", "21", new String[] {
                            info.packageName
                    });
                    reportTask.start();
                }
                MobclickAgent.onEvent(context, "APP_STORE_UPDATE_SINGLE_APP", info.packageName);
                break;
            case R.id.appstore_mine_app_more:
                Intent intent = null;
                UdpClient.getInstance();
                DeviceInfo info2 = UdpClient.getCurrentDevice();
                // Without a selected device that has an address, the user goes to the device
                // screen instead of the uninstall list.
                if (info2 == null || info2.address == null) {
                    intent = new Intent(context, DeviceFragmentActivity.class);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, AppUninstallActivity.class);
                    context.startActivity(intent);
                    MobclickAgent.onEvent(context, "appstore_mine_look_more_app");
                }
                break;
        }
    }

    /**
     * Sends one install URL per item, one after another, off the UI thread. Its list is the
     * snapshot taken in onClick.
     */
    private final class UpdateAllTask extends AsyncTask<Object, Integer, Object> {
        List<AppStoreItem> items;

        public UpdateAllTask(List<AppStoreItem> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Returns true for a null list and null after the loop. onPostExecute isn't
            // overridden, so neither value is read.
            if (items == null) {
                return true;
            } else {
                for (AppStoreItem item : items) {
                    // Items with an empty or null download URL are skipped. Each remaining item
                    // produces one HttpHelper.httpGet.
                    if (TextUtils.isEmpty(item.downloadUrl)) {
                        continue;
                    }
                    String sizeInMB = CommonUtils.parseSizeMb(item.sizeText);
                    // The device is read again for each item, so changing the device mid-batch
                    // sends the remaining requests to the new one.
                    UdpClient.getInstance();
                    String url = RemoteUrlBuilder.buildInstallUrl(UdpClient.getCurrentDevice(),
                            item.downloadUrl, item.packageName, item.appTitle, sizeInMB);
                    HttpHelper.httpGet(url);
                }
            }
            return null;
        }

    }
}
