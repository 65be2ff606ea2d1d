/*
 * Shows app-store entries in a list and turns row taps into remote commands for the current
 * device. Each refresh re-marks which entries are already installed by comparing package names
 * with the device's app list. Rows then show one of three states. Ads show no buttons. Installed
 * apps show an open button. All other apps show an install button, with a progress bar while their
 * download runs. Buttons carry their row position in their tag, and onClick reads it back to send
 * an open or install request, start a stat task, or open details.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.ad.AdUtil;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.net.request.OpenTask;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.List;

public final class AppStoreListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * A null items list means an empty adapter; getCount then returns 0.
     */
    List<AppStoreItem> items;
    /**
     * Apps reported by the device; used only to set each item's installed flag.
     */
    List<AppLauncherFragment.AppItem> installedApps;
    /**
     * Passed unchanged to every stat task as its source.
     */
    String statSource;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    /**
     * The latest download event; only the row whose download URL matches it shows progress.
     */
    private DownloadEvent downloadProgress = null;
    /**
     * The last stat task started; a new one starts only when this one is absent or no longer
     * running.
     */
    private AppStatTask installTask;

    private final class ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public TextView infoText;
        public Button openButton;
        public RelativeLayout installLayout;
        public Button installButton;
        public RelativeLayout describeLayout;
        public ProgressBar progressBar;

        private ViewHolder() {
        }
    }

    public AppStoreListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.showImageOnFail(R.drawable.appstore_default);
        optionsBuilder.showImageOnLoading(R.drawable.appstore_default);
        optionsBuilder.showImageForEmptyUri(R.drawable.appstore_default);
        optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        // Recycled rows are cleared before loading, so an old icon never shows while a new one
        // loads.
        optionsBuilder.resetViewBeforeLoading(true);
        this.imageOptions = optionsBuilder.build();
    }

    public final void setItems(List<AppStoreItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public final void setDownloadProgress(DownloadEvent downloadEvent) {
        this.downloadProgress = downloadEvent;
        notifyDataSetChanged();
    }

    public final void clear() {
        this.items = null;
        notifyDataSetChanged();
    }

    /**
     * When items already exist, the new entries are added to that same list object, so a list
     * given earlier by the caller grows too.
     */
    public final void appendItems(List<AppStoreItem> list) {
        if (this.items == null) {
            this.items = list;
        } else {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public final void setInstalledApps(List<AppLauncherFragment.AppItem> list) {
        this.installedApps = list;
        notifyDataSetChanged();
    }

    @Override
    public final void notifyDataSetChanged() {
        // marks store items whose package is already installed on the device
        if (!(this.items == null || this.items.size() <= 0 || this.installedApps == null || this.installedApps.size() <= 0)) {
            for (AppStoreItem item : this.items) {
                // The flag is reset first so that an app removed from the device stops showing as
                // installed.
                item.installed = false;
                for (AppLauncherFragment.AppItem appItem : this.installedApps) {
                    if (appItem.packageName.equals(item.packageName)) {
                        item.installed = true;
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        int i = 0;
        if (this.items != null) {
            i = this.items.size();
        }
        return i;
    }

    @Override
    public final Object getItem(int i) {
        // Positions at or past the end return null instead of throwing.
        if (this.items == null || this.items.size() <= i) {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.appselected_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.appmng_selected_item_image);
            viewHolder.nameText = (TextView) view.findViewById(R.id.appmng_selected_item_name);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.appmng_selected_item_size);
            viewHolder.infoText = (TextView) view.findViewById(R.id.appmng_selected_item_info);
            viewHolder.openButton = (Button) view.findViewById(R.id.appmng_selected_item_open);
            viewHolder.installButton = (Button) view.findViewById(R.id.appmng_selected_item_install);
            viewHolder.describeLayout = (RelativeLayout) view.findViewById(R.id.appmng_selected_item_describe);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.install_progress);
            viewHolder.installLayout = (RelativeLayout) view.findViewById(R.id.install_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // items cannot be null here, because getCount returns 0 for a null list and no rows are
        // then asked for.
        AppStoreItem item = this.items.get(i);
        ImageLoader.getInstance().displayImage(item.iconUrl, viewHolder.icon, this.imageOptions);
        viewHolder.nameText.setText(item.appTitle);
        viewHolder.sizeText.setText(item.sizeText);
        viewHolder.infoText.setText(item.summary);
        // Ad entries hide both buttons and the install area, so the only action left is the
        // describe area.
        if (AdUtil.isAdTypeOne(item)) {
            viewHolder.installButton.setVisibility(View.INVISIBLE);
            viewHolder.openButton.setVisibility(View.INVISIBLE);
            viewHolder.installLayout.setVisibility(View.INVISIBLE);
        } else if (item.installed) {
            viewHolder.openButton.setVisibility(View.VISIBLE);
            // The tag holds the row position, and onClick parses it back; it is set again on every
            // bind because rows are recycled.
            viewHolder.openButton.setTag(Integer.valueOf(i));
            viewHolder.openButton.setOnClickListener(this);
            viewHolder.installLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.openButton.setVisibility(View.INVISIBLE);
            viewHolder.installButton.setVisibility(View.VISIBLE);
            viewHolder.installLayout.setVisibility(View.VISIBLE);
            // shows the progress bar while this item's download is running
            if (!(this.downloadProgress == null || !this.downloadProgress.url.equals(item.downloadUrl) || this.downloadProgress.progress >= 99)) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // A transparent background lets the bar show through behind the button.
                viewHolder.installButton.setBackgroundColor(0);
                viewHolder.progressBar.setProgress(this.downloadProgress.progress);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.installButton.setBackgroundResource(R.drawable.appmng_btn_install_selector);
            }
            viewHolder.installButton.setTag(Integer.valueOf(i));
            viewHolder.installButton.setOnClickListener(this);
        }
        // Every row, ad or not, gets a describe handler.
        viewHolder.describeLayout.setTag(Integer.valueOf(i));
        viewHolder.describeLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        int parseInt;
        AppStoreItem item;
        DeviceInfo currentDevice;
        String buildOpenAppUrl;
        String parseSizeMb;
        String buildInstallUrl;
        // All three cases read the row position from the tapped view's tag; a tag that does not
        // parse ends the click with no effect.
        switch (view.getId()) {
            case R.id.appmng_selected_item_open:
                try {
                    parseInt = Integer.parseInt(view.getTag().toString());
                } catch (Exception e) {
                    return;
                }
                item = this.items.get(parseInt);
                UdpClient.getInstance();
                currentDevice = UdpClient.getCurrentDevice();
                buildOpenAppUrl = RemoteUrlBuilder.buildOpenAppUrl(currentDevice, item.packageName);
                new OpenTask().send(buildOpenAppUrl);
                // The first argument marks the stat kind: "0" here for opening, "1" for
                // installing. A tap while the earlier stat task is still running sends no stat for
                // that tap.
                if (this.installTask == null || this.installTask.status != AsyncTask.Status.RUNNING) {
                    this.installTask = new AppStatTask(this.context, "0", this.statSource, new String[]{item.packageName});
                    this.installTask.start();
                }
                com.umeng.analytics.MobclickAgent.onEvent(this.context, "APP_STORE_OPEN_APP_FROM_162", item.packageName);
                return;
            case R.id.appmng_selected_item_install:
                try {
                    parseInt = Integer.parseInt(view.getTag().toString());
                } catch (Exception e2) {
                    return;
                }
                item = this.items.get(parseInt);
                // The size text is turned into megabytes for the install request.
                parseSizeMb = CommonUtils.parseSizeMb(item.sizeText);
                UdpClient.getInstance();
                currentDevice = UdpClient.getCurrentDevice();
                buildInstallUrl = RemoteUrlBuilder.buildInstallUrl(currentDevice, item.downloadUrl, item.packageName, item.appTitle, parseSizeMb);
                new InstallTask().start(new String[]{buildInstallUrl});
                if (this.installTask == null || this.installTask.status != AsyncTask.Status.RUNNING) {
                    this.installTask = new AppStatTask(this.context, "1", this.statSource, new String[]{item.packageName});
                    this.installTask.start();
                }
                // Casting the context requires the adapter to have been built with a
                // FragmentActivity; any other context makes this line throw.
                PreferenceUtil.showScoreDialog(this.context, ((FragmentActivity) this.context).getSupportFragmentManager(), 250);
                com.umeng.analytics.MobclickAgent.onEvent(this.context, "APP_STORE_INSTALL_APP_FROM_162", item.packageName);
                return;
            case R.id.appmng_selected_item_describe:
                try {
                    parseInt = Integer.parseInt(view.getTag().toString());
                } catch (Exception e3) {
                    return;
                }
                AppStoreItem describedItem = this.items.get(parseInt);
                // Ad entries open their web address instead of the details screen.
                if (AdUtil.isAdTypeOne(describedItem)) {
                    AdUtil.openWebsite(this.context, describedItem.url);
                    return;
                }
                Intent intent = new Intent(this.context, AppDetailsActivity.class);
                // The details screen gets the package name under the key "baoming".
                intent.putExtra("baoming", describedItem.packageName);
                this.context.startActivity(intent);
                com.umeng.analytics.MobclickAgent.onEvent(this.context, "APP_DETAILS", describedItem.packageName);
                return;
            default:
                return;
        }
    }
}
