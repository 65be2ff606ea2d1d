/*
 * Shows the viewing-history screen: a list of watched videos grouped under date headers, with a
 * strip of saved live-channel tiles above it. onCreate builds two image-loading option sets and
 * binds the channel strip once from LiveChannelHistory. The video list is reloaded from
 * VideoHistoryManager on every onResume. loadHistory flags the first row of each date run, and
 * HistoryAdapter reads that flag to decide which rows draw a header. All clicks go through one
 * onClick switch: tiles save and play a channel, title links open MainActivity2 at a tab, and the
 * clear button wipes stored history and reloads.
 */
package com.torvizo.wkremote.client.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.DateUtils;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.hdlive.LiveChannelHistory;
import com.torvizo.wkremote.client.hdlive.LiveChannelLauncher;
import com.torvizo.wkremote.client.videohistory.VideoHistoryShareActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener and list-item listener, and uses the inherited setRightIcon and
 * setRightClickListener to add an achievement button whose clicks reach onClick.
 */
public class VideoHistoryActivity extends AboutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Parallel id tables for the four channel tile slots: index i in each array names the
     * container, icon and label of slot i, and onClick maps a clicked id back to i to pick
     * hdChannels.get(i).
     */
    public static final int[] layoutIds = {R.id.ll_myapp_history_1, R.id.ll_myapp_history_2,
            R.id.ll_myapp_history_3, R.id.ll_myapp_history_4};

    public static final int[] imageIds = {R.id.img_myapp_history_1, R.id.img_myapp_history_2,
            R.id.img_myapp_history_3, R.id.img_myapp_history_4};

    public static final int[] textIds = {R.id.tv_myapp_history_1, R.id.tv_myapp_history_2,
            R.id.tv_myapp_history_3, R.id.tv_myapp_history_4};

    private LayoutInflater inflater;
    private ListView listView;
    private TextView emptyView;

    private HistoryAdapter adapter;
    /**
     * True between onResume and onPause; onItemClick ignores taps while it is false.
     */
    private boolean resumed;
    /**
     * Rows shown by the adapter, replaced as a whole by each loadHistory call, which also sets the
     * isFirstTitle flags on its entries.
     */
    private List<VideoHistoryModel> historyList;
    /**
     * videoOptions decode posters as RGB_565 with exact scaling; channelOptions keep the builder
     * defaults and use the live-channel placeholder.
     */
    private DisplayImageOptions videoOptions,channelOptions;

    /**
     * Channels read once in onCreate; position i backs tile slot i.
     */
    private List<HDClassifyItem> hdChannels;
    /**
     * A single Toast, created in onCreate and reused through setText and show for each channel
     * tap.
     */
    private Toast toast;
    private TextView clearButton;

    /**
     * Read here only as the source argument of playChannel; this class never assigns it.
     */
    public String sourcePage;

    /**
     * The Toast is made here but shown only later in onClick, which is why the ShowToast lint
     * check is suppressed.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_history_act);
        setTitle(getString(R.string.video_history_title));
        inflater = LayoutInflater.from(this);
        listView = (ListView)findViewById(R.id.video_history_act_listview);
        emptyView = (TextView)findViewById(R.id.video_history_no_data);
        clearButton = (TextView)findViewById(R.id.video_history_act_clear);
        clearButton.setOnClickListener(this);

        // Poster options cache on disk and in memory, and show default_video while loading, on
        // failure and for an empty URI.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        // bitmapConfig returns the same builder, so videoBuilder and builder are one object;
        // RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888.
        DisplayImageOptions.Builder videoBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        videoBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        // A 200 ms fade runs only for images loaded from the network, not for those taken from the
        // disk or memory cache.
        videoBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        // Clears a recycled ImageView before loading, so a reused row does not briefly show the
        // previous poster.
        videoBuilder.resetViewBeforeLoading(true);
        videoOptions = videoBuilder.build();

        // Channel icon options copy the caching, fade and reset settings but keep the default
        // bitmap config and scale type.
        DisplayImageOptions.Builder builderc = new DisplayImageOptions.Builder();
        builderc.cacheOnDisk(true);
        builderc.cacheInMemory(true);
        builderc.showImageOnFail(R.drawable.default_live_channels);
        builderc.showImageOnLoading(R.drawable.default_live_channels);
        builderc.showImageForEmptyUri(R.drawable.default_live_channels);
        builderc.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builderc.resetViewBeforeLoading(true);
        channelOptions = builderc.build();
        hdChannels = new ArrayList<HDClassifyItem>();
        // The strip is read and bound only here, so channels played later in this session do not
        // reorder the tiles until the activity is created again.
        hdChannels = LiveChannelHistory.getHistory(this);
        bindHdChannels();
        // The text starts empty; the real message is set before each show in onClick.
        toast = Toast.makeText(this ,"" , Toast.LENGTH_SHORT);
        setRightIcon(R.drawable.video_history_my_achievement);
        setRightClickListener(this);
    }


    /**
     * Reloads rows from VideoHistoryManager and switches between the list and the empty view; runs
     * on every resume and after a clear.
     */
    private void loadHistory() {
        historyList = VideoHistoryManager.getRecentHistory(this);
        // The old adapter reads this field on each call, so notifying it after an empty or null
        // load makes getCount return 0 before the list is hidden.
        if (historyList == null || historyList.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setContentVisible(false);
        } else {
            // The first entry of each date gets the date header
            historyList.get(0).isFirstTitle = true;
            // Each row is compared only with the last header date, so rows with the same date must
            // be adjacent. Example: dates A, A, B, A give flags true, false, true, true.
            // Date.equals compares exact milliseconds, so rows group by day only if their
            // historyDate values share a time of day.
            Date parent = historyList.get(0).historyDate;
            VideoHistoryModel model = null;
            for (int i = 1; i < historyList.size(); i++) {
                model = historyList.get(i);
                if (!model.historyDate.equals(parent)) {
                    parent = model.historyDate;
                    historyList.get(i).isFirstTitle = true;
                }
            }
            // A fresh adapter is built on each non-empty load, and the item listener is registered
            // again with it.
            adapter = new HistoryAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            setContentVisible(true);
        }
    }

    /**
     * Toggles the list and the clear button together against the empty-state text, so the two
     * states never show at once.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // resumed is cleared before the pause is passed to the RemoteControlHelper singleton;
        // onResume mirrors this.
        super.onPause();
        resumed = false;
        RemoteControlHelper.getInstance(this).onPause();
    }

    /**
     * Hooks up the header and all-channels links, then fills one tile per saved channel. showView
     * makes each filled slot visible; unfilled slots keep the visibility the layout gives them.
     */
    private void bindHdChannels() {
        View channelLayout = null;
        channelLayout = findViewById(R.id.live_hsit_root);
        LinearLayout allLiveLayout = (LinearLayout)channelLayout.findViewById(R.id.ll_history_list);
        allLiveLayout.setOnClickListener(this);
        channelLayout.findViewById(R.id.video_item_list_title).setOnClickListener(this);
        channelLayout.findViewById(R.id.app_launcher_history_all_channels).setOnClickListener(this);
        channelLayout.findViewById(R.id.video_list_item_title).setOnClickListener(this);
        // The loop reads layoutIds[i], textIds[i] and imageIds[i], so the channel count must not
        // exceed the four slots.
        int max = hdChannels.size();
        // With no saved channels the whole channel section is hidden, links included.
        if(max == 0) {
            channelLayout.setVisibility(View.GONE);
        } else {
            LinearLayout ll = null;
            TextView tv = null;
            ImageView iv = null;
            for(int i = 0 ; i < max ; i++) {
                ll = (LinearLayout)channelLayout.findViewById(layoutIds[i]);
                ll.setOnClickListener(this);
                showView(ll);
                tv = (TextView)channelLayout.findViewById(textIds[i]);
                tv.setText(hdChannels.get(i).name);
                showView(tv);
                iv = (ImageView)channelLayout.findViewById(imageIds[i]);
                // The icon loads asynchronously, and the channel placeholder is shown meanwhile
                // and on failure.
                ImageLoader.getInstance().displayImage(hdChannels.get(i).icon, iv, channelOptions);
                showView(iv);
            }
        }
    }

    /**
     * Tolerates null, which findViewById returns when an id is not in the layout.
     */
    private static void showView(View v) {
        if(v != null) v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume, so it matches storage each time the screen returns
        // to the foreground.
        super.onResume();
        resumed = true;
        RemoteControlHelper.getInstance(this).onResume();
        loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (resumed && historyList != null && historyList.size() >= position) {
            VideoHistoryModel model = historyList.get(position);
            Intent intent = new Intent(this , VideoDetailsTabAct.class);
            intent.putExtra("vid", model.videoVid);
            intent.putExtra("itemname", model.videoName);
            intent.putExtra("pic", model.videoPic);
            intent.putExtra("type", model.videoPType);
            intent.putExtra("from", model.videoFrom);
            intent.putExtra("srcpage", "history");
            intent.putExtra("DETAILS_HISTORY_EPISODE", 0);
            this.startActivity(intent);
            // markRedPoint stores the change; setting the in-memory flag and notifying refreshes
            // the visible row without a full reload.
            VideoHistoryManager.markRedPoint(this, model, false);
            model.isRedPoint = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_right:
                // Logs an analytics event through MobclickAgent before opening the share screen.
                MobclickAgent.onEvent(this, "video_history_my_achievement");
                Intent intent = new Intent(this, VideoHistoryShareActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_myapp_history_1:
            case R.id.ll_myapp_history_2:
            case R.id.ll_myapp_history_3:
            case R.id.ll_myapp_history_4:
                // Chooses the id table matching the clicked view's type, then finds its slot
                // index; only the four tile container ids reach this case, and those views are
                // LinearLayouts.
                int[] ids = new int[layoutIds.length];
                if(v instanceof LinearLayout) {
                    ids = layoutIds;
                } else if (v instanceof ImageView) {
                    ids = imageIds;
                } else if (v instanceof TextView) {
                    ids = textIds;
                }
                int index = -1;
                for(int i=0 ;i<ids.length; i++) {
                    if(ids[i] == v.getId()) {
                        index = i;
                        break;
                    }
                }
                // index stays -1 when no entry matches, and then nothing happens.
                if(index >= 0) {
                    HDClassifyItem item = hdChannels.get(index);
                    // The message is the lv_player_toast string formatted with the channel name.
                    String tt = getString(R.string.lv_player_toast, item.name);
                    if (toast != null) {
                        toast.setText(tt);
                        toast.show();
                    }
                    // Saves the channel to live history first, then asks LiveChannelLauncher to
                    // play it; the tile strip is not rebuilt here.
                    LiveChannelHistory.saveHistory(this, item);
                    LiveChannelLauncher.getInstance().playChannel(this, getSupportFragmentManager(),
                            hdChannels.get(index), sourcePage);
                }
                break;
            // Both title links open MainActivity2 at tab 0; the all-channels link below uses tab
            // 1.
            case R.id.video_item_list_title :
            case R.id.video_list_item_title:
                 intent = new Intent(this, MainActivity2.class);
                 intent.putExtra("CURRENT_TAB_INDEX", 0);
                 startActivity(intent);
                 break;
            case R.id.app_launcher_history_all_channels :
                 intent = new Intent(this, MainActivity2.class);
                 intent.putExtra("CURRENT_TAB_INDEX", 1);
                 startActivity(intent);
                 break;
            case R.id.video_history_act_clear:
                // Stored rows are deleted only when the app reports its database ready;
                // loadHistory runs either way, so a database that is not ready leaves the list
                // unchanged.
                if (this != null && MyApp.getInstance(this).databaseReady.get()) {
                    VideoHistoryModel.deleteAll(VideoHistoryModel.class);
                }
                loadHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's historyList field on every call instead of holding its own copy, so
     * loadHistory can notify it after the list is replaced.
     */
    private final class HistoryAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // A null list counts as zero rows.
            return historyList == null ? 0 : historyList.size();
        }

        @Override
        public final Object getItem(int position) {
            return historyList == null ? null : historyList.size();
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.video_history_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.solidLine = (View) v.findViewById(R.id.video_history_solid);
                holder.dateLayout = (View) v.findViewById(R.id.video_history_data_layout);
                holder.daySuffix = (TextView) v.findViewById(R.id.video_history_day_bk);
                holder.dayText = (TextView) v.findViewById(R.id.video_history_day);
                holder.monthText = (TextView) v.findViewById(R.id.video_history_date);
                holder.poster = (ImageView) v.findViewById(R.id.video_history_imageview);
                holder.title = (TextView) v.findViewById(R.id.video_history_title);
                holder.episodes = (TextView)v.findViewById(R.id.video_histroy_episodes);
                holder.redPoint = (ImageView) v.findViewById(R.id.video_history_redpoint);
                v.setTag(holder);
            }
            ViewHolder tag = (ViewHolder) v.getTag();
            VideoHistoryModel model = historyList.get(position);
            // Header rows show the separator and the date block; other rows remove the separator
            // (GONE) but keep the date block's space (INVISIBLE).
            if (model.isFirstTitle) {
                tag.solidLine.setVisibility(View.VISIBLE);
                tag.dateLayout.setVisibility(View.VISIBLE);
                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                to.setTime(model.historyDate);
                // days comes from DateUtils.countDaysBetween, from the watch date to now. 0 shows
                // video_history_jin and 1 shows video_history_zuo, both with the
                // video_history_tian suffix. For example, 5 takes the else branch and shows the
                // date's "dd" day with the video_history_ri suffix.
                int days = DateUtils.countDaysBetween(to, from);
                String yearAndmonth = DateUtils.formatDate("yyyy-MM",model.historyDate);
                if (days < 2) {
                    tag.dayText.setVisibility(View.VISIBLE);
                    tag.daySuffix.setVisibility(View.VISIBLE);
                    switch (days) {
                        case 0:
                            tag.dayText.setText(R.string.video_history_jin);
                            tag.daySuffix.setText(R.string.video_history_tian);
                            break;
                        case 1:
                            tag.dayText.setText(R.string.video_history_zuo);
                            tag.daySuffix.setText(R.string.video_history_tian);
                            break;
                    }
                } else {
                    String day = DateUtils.formatDate("dd",model.historyDate);
                    tag.dayText.setText(day);
                    tag.daySuffix.setText(R.string.video_history_ri);
                    tag.daySuffix.setVisibility(View.VISIBLE);
                }
                // Every header row gets the yyyy-MM month line, whatever the day branch.
                tag.monthText.setText(yearAndmonth);
            } else {
                tag.solidLine.setVisibility(View.GONE);
                tag.dateLayout.setVisibility(View.INVISIBLE);
            }
            // Visibility is set in both branches because a recycled view keeps the state of the
            // row it last showed.
            if (model.isRedPoint) {
                tag.redPoint.setVisibility(View.VISIBLE);
            } else {
                tag.redPoint.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(model.videoPic, tag.poster, videoOptions);
            tag.title.setText(model.videoName);
            // TextUtils.isEmpty treats null and "" alike, so the episode line is hidden for both.
            if(TextUtils.isEmpty(model.episodesTitle)) {
                tag.episodes.setVisibility(View.GONE);
            } else {
                tag.episodes.setVisibility(View.VISIBLE);
                tag.episodes.setText(model.episodesTitle);
            }
            return v;
        }

        /**
         * Holds the row's child views, looked up once per inflated row, so getView avoids repeated
         * findViewById calls.
         */
        private final class ViewHolder {
            public View solidLine;
            public View dateLayout;
            public ImageView redPoint;
            public TextView daySuffix;
            public TextView dayText;
            public TextView monthText;
            public ImageView poster;
            public TextView title;
            public TextView episodes;
        }
    }

}
