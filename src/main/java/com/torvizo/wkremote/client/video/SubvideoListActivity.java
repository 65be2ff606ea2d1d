/*
 * Shows a grid of sub-videos for one target path and, once a device is connected, opens
 * VideoDetailsTabAct for a tapped item. onCreate reads the title, content type, target and channel
 * from the intent and builds the image options. Each onResume starts the remote helper, records
 * the page and requests the path again through DianboApi with a SubvideoListCallback. onPause
 * stops the helper and ends the page record. The adapter reads the shared videos list directly,
 * and the channel decides both the downloader options and how each thumbnail is displayed.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.HeadCheckingImageLoader;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.List;

public class SubvideoListActivity extends AboutActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Passed to loadPath on every resume even when null or empty; onCreate only shows a toast for
     * that case.
     */
    String target;
    boolean resumed6;
    GridView gridView;
    VideoAdapter adapter;

    private static final String VALUE_TYPE_TUZI = "tuzi";
    /**
     * VideoAdapter and onItemClick read this by position, so it must be non-null whenever the
     * adapter is attached or an item can be clicked.
     */
    List<VideoData.SubvideoItem> videos;

    private String contentType;
    private String channel;

    private DisplayImageOptions imageOptions;

    /**
     * One Toast is created in onCreate and reused by showToast, so each message replaces the
     * previous text instead of creating a new toast.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subvideo_list);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        gridView = (GridView) findViewById(R.id.gv_subvideo_list);
        gridView.setOnItemClickListener(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("video_jumpto_titlename");
        if (intent.hasExtra("video_content_type")) {
            contentType = intent.getStringExtra("video_content_type");
        }
        if (!TextUtils.isEmpty(title)) {
            // Falls back to the popular string when the extra is missing or empty.
            setTitle(title);
        } else {
            setTitle(getString(R.string.popular));
        }
        target = intent.getStringExtra("to");
        if (TextUtils.isEmpty(target)) {
            // The toast does not stop setup: the image options are still built and onResume still
            // requests the empty path.
            showToast(getString(R.string.txt_request_data_failed_retry));
        }
        // Thumbnails are cached in memory only, decoded as RGB_565, scaled EXACTLY and faded in
        // over 200 ms. They show default_video while loading, on failure and for an empty URI.
        // resetViewBeforeLoading clears recycled grid cells before the new image arrives.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        channel = intent.getStringExtra("video_jumpto_videochannel");
        if (VALUE_TYPE_TUZI.equals(channel)) {
            // Only the "tuzi" channel attaches this HeadCheckingImageLoader option, with its fixed
            // parameter string.
            builder.extraForDownloader(new HeadCheckingImageLoader.LoaderOptions("!125x174"));
        }
        imageOptions = builder.build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed6 = true;
        com.umeng.analytics.MobclickAgent.onPageStart("SubvideoListActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
        RemoteControlHelper.getInstance(this).start();
        DianboApi.getInstance(this);
        // A new request is made on each resume, so coming back from the details screen reloads the
        // list.
        DianboApi.loadPath(target, new SubvideoListCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed6 = false;
        com.umeng.analytics.MobclickAgent.onPageEnd("SubvideoListActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
        RemoteControlHelper.getInstance(this).stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        VideoData.SubvideoItem video = videos.get(position);
        DeviceInfo dev = UdpClient.getInstance().getCurrentDevice();
        // Without a current device or its address, the event is recorded, the user is told to
        // connect first and no details screen opens.
        if (dev == null || dev.address == null) {
            com.umeng.analytics.MobclickAgent.onEvent(this,
                    "push_tuzi_apk_failed_device_null");
            showToast(getString(R.string.txt_device_is_null_connect_first));
            return;
        }
        Intent intent;
        intent = new Intent(SubvideoListActivity.this, VideoDetailsTabAct.class);
        intent.putExtra("vid", video.vid);
        intent.putExtra("itemname", video.itemName);
        intent.putExtra("pic", video.pic);
        intent.putExtra("type", video.type);
        intent.putExtra("starring", video.starring);
        intent.putExtra("from", video.from);
        intent.putExtra("intent", video.intent);
        // srcpage is fixed to "dianbo"; contentType may be null when its extra was absent.
        intent.putExtra("srcpage", "dianbo");
        intent.putExtra("video_content_type", contentType);
        startActivity(intent);
    }

    void showToast(String str) {
        if (toast != null) {
            toast.setText(str);
            toast.show();
        }
    }

    final class VideoAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return videos.size();
        }

        @Override
        public final Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and caches the view lookups in
            // the tag.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.item_subvideo_list, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_video_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_video_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(videos.get(position).itemName);
            String pic = videos.get(position).pic;
            ImageView i = holder.iconView;
            // Tuzi thumbnails go straight to the ImageView, while every other channel wraps it in
            // ImageTargets.ViewImageTarget; both use the same imageOptions.
            if (VALUE_TYPE_TUZI.equals(channel)) {
                ImageLoader.getInstance().displayImage(
                        pic, i, imageOptions
                );
            } else {
                ImageLoader.getInstance().displayImage(
                        pic, new ImageTargets.ViewImageTarget(i), imageOptions
                );
            }
            return convertView;
        }
    }

    private static final class ViewHolder {

        TextView nameText;
        ImageView iconView;
    }
}
