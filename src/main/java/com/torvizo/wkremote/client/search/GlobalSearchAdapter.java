/*
 * Flattens a SearchResult into one scrolling list of up to three sections: live channels, videos
 * and apps, each led by a header row, with each row bound to one of six view types. getCount,
 * getItemViewType and getItem each walk the three lists in the same section order, so the three
 * methods must change together. That order is lives, apps, videos when category is "app", and
 * lives, videos, apps otherwise. getView inflates rows by type, fills them from getItem and gives
 * every clickable view the shared ResultClickListener, which reads back the holder or data stored
 * in the view's tag. Each video row nests a VideoSourceAdapter strip whose third slot opens a
 * popup backed by SourceMoreAdapter.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.HeadCheckingImageLoader;
import com.torvizo.wkremote.client.search.result.AppItem;
import com.torvizo.wkremote.client.search.result.LiveItem;
import com.torvizo.wkremote.client.search.result.SearchResult;
import com.torvizo.wkremote.client.search.result.VideoItem;
import com.torvizo.wkremote.client.widget.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GlobalSearchAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the context alive; every use fetches it and skips
     * the work when it has been cleared.
     */
    WeakReference<Context> contextRef;
    private SearchResult result;

    /**
     * Compared against 273 in getView to decide whether the video and app headers show their
     * "more" link.
     */
    int viewMode;
    /**
     * "app" puts the app section before videos in every position walk; any other value, including
     * null, keeps videos before apps.
     */
    String category;

    /**
     * Built lazily by ResultClickListener on the first "more sources" click and reused afterwards;
     * sourceMoreAdapter is created in the same step and feeds its list.
     */
    PopupWindow sourceMorePopup;
    SourceMoreAdapter sourceMoreAdapter;

    DisplayImageOptions appIconOptions;
    private DisplayImageOptions videoPicOptions, liveIconOptions;

    /**
     * One listener instance serves every row, header link and source icon, and tells them apart by
     * view id.
     */
    View.OnClickListener itemClickListener = new ResultClickListener(this);

    public GlobalSearchAdapter(Context context) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        // 273: section headers offer a "more" link
        viewMode = 273;
        // App icons are cached on disk and in memory and show a placeholder while loading, on
        // failure and for an empty URI. They fade in over 200 ms only when freshly fetched from
        // the network. The view is reset before each load so a recycled row never flashes the
        // previous image.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.appstore_default);
        builder.showImageOnLoading(R.drawable.appstore_default);
        builder.showImageForEmptyUri(R.drawable.appstore_default);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        appIconOptions = builder.build();
        DisplayImageOptions.Builder videoBuilder = new DisplayImageOptions.Builder();
        videoBuilder.cacheOnDisk(true);
        videoBuilder.cacheInMemory(true);
        videoBuilder.showImageOnFail(R.drawable.default_video);
        videoBuilder.showImageOnLoading(R.drawable.default_video);
        videoBuilder.showImageForEmptyUri(R.drawable.default_video);
        // bitmapConfig returns the same builder, so picOptionsB keeps configuring videoBuilder.
        // Covers are decoded as ARGB_8888, scaled exactly to the view, and carry an extra object
        // for the downloader.
        DisplayImageOptions.Builder picOptionsB = videoBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        picOptionsB.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        picOptionsB.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        picOptionsB.extraForDownloader(new HeadCheckingImageLoader.LoaderOptions("!125x174"));
        picOptionsB.resetViewBeforeLoading(true);
        videoPicOptions = picOptionsB.build();
        // Live channel icons use the same caching and fade as app icons, with their own
        // placeholder.
        DisplayImageOptions.Builder liveBuilder = new DisplayImageOptions.Builder();
        liveBuilder.cacheOnDisk(true);
        liveBuilder.cacheInMemory(true);
        liveBuilder.showImageOnFail(R.drawable.default_live_channels);
        liveBuilder.showImageOnLoading(R.drawable.default_live_channels);
        liveBuilder.showImageForEmptyUri(R.drawable.default_live_channels);
        liveBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        liveBuilder.resetViewBeforeLoading(true);
        liveIconOptions = liveBuilder.build();
    }

    /**
     * Calling notifyDataSetChanged makes the list re-query getCount and rebind every row; null
     * empties the list.
     */
    public void setResult(SearchResult r) {
        this.result = r;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each non-empty list adds its items plus one header row, and an empty or null list adds
        // nothing. Example: 2 lives, 0 videos and 3 apps give 3 + 4 = 7 rows.
        int count = 0;
        if (result != null) {
            if (result.lives != null && !result.lives.isEmpty()) {
                count += result.lives.size() + 1;
            }
            if (result.videos != null && !result.videos.isEmpty()) {
                count += result.videos.size() + 1;
            }
            if (result.apps != null && !result.apps.isEmpty()) {
                count += result.apps.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is always a header, so it returns null. Otherwise the walk steps past the
        // first header; leaving a non-empty section subtracts its size plus the next section's
        // header. getView only asks for item rows, so later header positions never reach this.
        // Example (non-app): with 2 lives then 3 videos, position 4 becomes 3, which is past the
        // lives, so 3 - 2 - 1 = 0 and videos.get(0) is returned.
        if (position == 0) {
            return null;
        } else {
            position -= 1;
        }

        if ("app".equals(category)) {
            if (result.lives.size() > position) {
                return result.lives.get(position);
            } else {
                if (!result.lives.isEmpty()) {
                    position = position - result.lives.size() - 1;
                }
            }
            if (result.apps.size() > position) {
                return result.apps.get(position);
            } else {
                if (!result.apps.isEmpty()) {
                    position = position - result.apps.size() - 1;
                }
            }
            if (result.videos.size() > position) {
                return result.videos.get(position);
            } else {
                return null;
            }
        } else {    // 综合和视频显示影视，且同一块按照显示顺序重排
            if (result.lives.size() > position) {
                return result.lives.get(position);
            } else {
                if (!result.lives.isEmpty()) {
                    position = position - result.lives.size() - 1;
                }
            }
            if (result.videos.size() > position) {
                return result.videos.get(position);
            } else {
                if (!result.videos.isEmpty()) {
                    position = position - result.videos.size() - 1;
                }
            }
            if (result.apps.size() > position) {
                return result.apps.get(position);
            } else {
                return null;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the flat list position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type picks both the layout to inflate and the binding branch below. A recycled
        // convertView arrives with the same type because getViewTypeCount reports all six types.
        final int viewType = getItemViewType (position);
        if (convertView == null) {
            TitleViewHolder titleHolder;
            LiveViewHolder liveHolder;
            VideoViewHolder videoHolder;
            AppViewHolder appHolder;
            switch (viewType) {
                // Types 0, 2 and 4 are the live, video and app headers and share one title layout;
                // 1, 3 and 5 are the matching item rows.
                case 0:
                case 2:
                case 4:
                    convertView = inflater.inflate(
                            R.layout.global_search_list_item_title, parent, false
                    );
                    titleHolder = new TitleViewHolder();
                    titleHolder.interval = convertView.findViewById(R.id.global_search_item_interval);
                    titleHolder.titleView = (TextView) convertView.findViewById(R.id.global_search_item_title);
                    titleHolder.moreView = (TextView) convertView.findViewById(R.id.global_search_item_more);
                    convertView.setTag(titleHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(
                            R.layout.global_search_list_item_live, parent, false
                    );
                    liveHolder = new LiveViewHolder();
                    liveHolder.icon = (ImageView) convertView.findViewById(R.id.lb_all_contextlist_icon);
                    liveHolder.nameView = (TextView) convertView.findViewById(R.id.lb_all_contextlist_name);
                    liveHolder.showView = (TextView) convertView.findViewById(R.id.lb_all_contextlist_show);
                    convertView.setTag(liveHolder);
                    break;
                case 3:
                    convertView = inflater.inflate(
                            R.layout.global_search_list_item_video, parent, false
                    );
                    videoHolder = new VideoViewHolder();
                    videoHolder.picView = (ImageView) convertView.findViewById(R.id.global_search_item_video_pic);
                    videoHolder.titleView = (TextView) convertView.findViewById(R.id.global_search_item_video_title);
                    videoHolder.startLabel = (TextView) convertView.findViewById(R.id.global_search_item_video_start_t);
                    videoHolder.startView = (TextView) convertView.findViewById(R.id.global_search_item_video_start);
                    videoHolder.tagLabel = (TextView) convertView.findViewById(R.id.global_search_item_video_tag_t);
                    videoHolder.tagView = (TextView) convertView.findViewById(R.id.global_search_item_video_tag);
                    videoHolder.tagView = (TextView) convertView.findViewById(R.id.global_search_item_video_tag);
                    videoHolder.yearLabel = (TextView) convertView.findViewById(R.id.global_search_item_video_year_t);
                    videoHolder.yearView = (TextView) convertView.findViewById(R.id.global_search_item_video_year);
                    videoHolder.sourceList = (HorizontalListView) convertView.findViewById(R.id.global_search_item_video_src);
                    // Each video row owns its own source-strip adapter, which is refilled with
                    // that row's sources on every bind.
                    videoHolder.sourceAdapter = new VideoSourceAdapter();
                    videoHolder.sourceList.setAdapter(videoHolder.sourceAdapter);
                    convertView.setTag(videoHolder);
                    break;
                case 5:
                    convertView = inflater.inflate(
                            R.layout.global_search_list_item_app, parent, false
                    );
                    appHolder = new AppViewHolder();
                    appHolder.icon = (ImageView) convertView.findViewById(R.id.global_search_app_icon);
                    appHolder.titleView = (TextView) convertView.findViewById(R.id.global_search_app_title);
                    appHolder.sizeView = (TextView) convertView.findViewById(R.id.global_search_app_size);
                    appHolder.summaryView = (TextView) convertView.findViewById(R.id.global_search_app_summary);
                    convertView.setTag(appHolder);
                    break;
            }
        }

        switch (viewType) {
            case 0: {
                TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
                holder.titleView.setText(R.string.global_search_list_title_live);
                // The live section is always first, so its header hides both the spacer and the
                // "more" link.
                holder.interval.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            } break;
            case 1: {
                LiveViewHolder holder = (LiveViewHolder) convertView.getTag();
                LiveItem item = (LiveItem) getItem(position);
                holder.nameView.setText(item.name);
                holder.nameView.setText(item.name);
                ImageLoader.getInstance().displayImage(item.icon, holder.icon, liveIconOptions);
                // The holder keeps the bound item so the click listener, which only receives the
                // clicked view, can read it back from the tag.
                holder.item = item;
                convertView.setOnClickListener(itemClickListener);
            } break;
            case 2: {
                TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
                holder.titleView.setText(R.string.global_searct_title_video);
                // The spacer shows when lives are non-empty or when category is "app", whose order
                // puts apps ahead of videos.
                if ("app".equals(category) || !result.lives.isEmpty()) {
                    holder.interval.setVisibility(View.VISIBLE);
                } else {
                    holder.interval.setVisibility(View.GONE);
                }
                // The link stays hidden (space kept) outside viewMode 273 or when there are no
                // apps. Otherwise, tag 2 tells ResultClickListener to open the video sub page.
                if (viewMode != 273 || result.apps.isEmpty()) {
                    holder.moreView.setVisibility(View.INVISIBLE);
                } else {
                    holder.moreView.setOnClickListener(itemClickListener);
                    holder.moreView.setTag(2);
                }
            } break;
            case 3: {
                VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                VideoItem item = (VideoItem) getItem(position);
                ImageLoader.getInstance().displayImage(item.cover, holder.picView, videoPicOptions);
                holder.titleView.setText(item.itemName);
                // If the context has been released, the three text fields keep whatever the
                // recycled view last showed. Otherwise, empty fields show the "unknown" string.
                Context context = contextRef.get();
                if (context != null) {
                    holder.tagView.setText(
                            TextUtils.isEmpty(item.tag) ?
                                    context.getString(R.string.unknown) : item.tag
                    );
                    holder.startView.setText(
                            TextUtils.isEmpty(item.starring) ?
                                    context.getString(R.string.unknown) : item.starring
                    );
                    holder.yearView.setText(
                            TextUtils.isEmpty(item.showTime) ?
                                    context.getString(R.string.unknown) : item.showTime
                    );
                }
                // The nested strip is redrawn with this row's sources. holder.item takes the first
                // source, so a row click opens that source's details; sources must hold at least
                // one entry.
                holder.sourceAdapter.items = item.sources;
                holder.sourceAdapter.notifyDataSetChanged();
                holder.item = item.sources.get(0);
                convertView.setOnClickListener(itemClickListener);
            } break;
            case 4: {
                TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
                holder.titleView.setText(R.string.global_search_title_app);
                // Tag 4 routes the link click to the app sub page. The spacer setting in the else
                // branch is overwritten by the next check, which alone decides it: hidden only
                // when apps lead the list (category "app" with no lives).
                if (viewMode == 273) {
                    holder.moreView.setOnClickListener(itemClickListener);
                    holder.moreView.setTag(4);
                } else {
                    holder.interval.setVisibility(View.GONE);
                    holder.moreView.setVisibility(View.INVISIBLE);
                }
                if ("app".equals(category) && result.lives.isEmpty()) {
                    holder.interval.setVisibility(View.GONE);
                } else {
                    holder.interval.setVisibility(View.VISIBLE);
                }
            } break;
            case 5: {
                AppViewHolder holder = (AppViewHolder) convertView.getTag();
                AppItem item = (AppItem) getItem(position);
                // App rows bind icon, title, size and summary, and store the item for the click
                // listener's package-name lookup.
                ImageLoader.getInstance().displayImage(item.icon, holder.icon, appIconOptions);
                holder.titleView.setText(item.title);
                holder.sizeView.setText(item.size);
                holder.summaryView.setText(item.summary);
                holder.item = item;
                convertView.setOnClickListener(itemClickListener);
            } break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded, and the type comes from the walk below in getItem's
        // section order. At each section, an offset of 0 with a non-empty list is its header;
        // otherwise the walk steps past that header and tests the items. Positions past the end
        // fall back to 0. Example (non-app) with 2 lives and 3 videos: position 3 becomes 2 after
        // the live header, is not a live, drops to 0, and so returns 2 (the video header).
        super.getItemViewType(position);
        if ("app".equals(category)) {
            if (position == 0 && !result.lives.isEmpty()) {
                return 0;
            } else {
                if (!result.lives.isEmpty()) {
                    position -= 1;
                }
            }
            if (result.lives.size() > position) {
                return 1;
            } else {
                position = position - result.lives.size();
            }
            if (position == 0 && !result.apps.isEmpty()) {
                return 4;
            } else {
                if (!result.apps.isEmpty()) {
                    position = position - 1;
                }
            }
            if (result.apps.size() > position) {
                return 5;
            } else {
                position = position - result.apps.size();
            }
            if (position == 0 && !result.videos.isEmpty()) {
                return 2;
            } else {
                if (!result.videos.isEmpty()) {
                    position = position - 1;
                }
            }
            if (result.videos.size() > position) {
                return 3;
            } else {
                return 0;
            }
        } else {
            if (position == 0 && !result.lives.isEmpty()) {
                return 0;
            } else {
                if (!result.lives.isEmpty()) {
                    position -= 1;
                }
            }
            if (result.lives.size() > position) {
                return 1;
            } else {
                position = position - result.lives.size();
            }
            if (position == 0 && !result.videos.isEmpty()) {
                return 2;
            } else {
                if (!result.videos.isEmpty()) {
                    position = position - 1;
                }
            }
            if (result.videos.size() > position) {
                return 3;
            } else {
                position = position - result.videos.size();
            }
            if (position == 0 && !result.apps.isEmpty()) {
                return 4;
            } else {
                if (!result.apps.isEmpty()) {
                    position = position - 1;
                }
            }
            if (result.apps.size() > position) {
                return 5;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Three header types plus three item types.
        return 6;
    }

    /*  * * * * * * * * * * * * * * *  *
     *   View relative classes    *
     * * * * * * * * * * * * * * * * * */

    public final class AppViewHolder {

        public AppItem item;
        public ImageView icon;
        public TextView titleView;
        public TextView sizeView;
        public TextView summaryView;
    }

    final class LiveViewHolder {

        public LiveItem item;
        public ImageView icon;
        public TextView nameView;
        public TextView showView;
    }

    final class VideoViewHolder {

        /**
         * Holds the row's first play source rather than the VideoItem, because a row click opens
         * details for that source.
         */
        public VideoItem.PlaySource item;
        public ImageView picView;
        public TextView titleView;
        public TextView startLabel;
        public TextView startView;
        public TextView tagLabel;
        public TextView tagView;
        public TextView yearLabel;
        public TextView yearView;
        public HorizontalListView sourceList;
        public VideoSourceAdapter sourceAdapter;
    }

    private final class VideoSourceAdapter extends BaseAdapter {
        /**
         * Assigned directly by GlobalSearchAdapter.getView just before notifyDataSetChanged.
         */
        List<VideoItem.PlaySource> items;
        /**
         * Set as a side effect of getCount, so getView depends on getCount having run for the
         * current items, which the list does before laying out rows.
         */
        private boolean moreShown;

        @Override
        public int getCount() {
            int count = 0;
            if (items != null) {
                // With more than three sources, the strip shows two plus a "more" slot at index 2.
                // Example: 5 sources give count 3 with moreShown true, while exactly 3 sources are
                // all shown as icons.
                if (items.size() > 3) {
                    count = 3;
                    moreShown = true;
                } else {
                    moreShown = false;
                    count = items.size();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SourceViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.global_search_video_src_item, parent, false
                );
                holder = new SourceViewHolder();
                holder.picView = (ImageView) convertView.findViewById(
                        R.id.global_search_video_src_pic
                );
                holder.nameView = (TextView) convertView.findViewById(
                        R.id.global_search_video_src_name
                );
                convertView.setTag(holder);
            }

            holder = (SourceViewHolder) convertView.getTag();
            // the third slot becomes the button that opens the full source list
            if (moreShown && position == 2) {
                holder.picView.setImageResource(R.drawable.global_video_source_more);
                // The click is bound to the pic view, which ResultClickListener recognises by its
                // id, and the tag carries the full list for the popup.
                holder.picView.setOnClickListener(itemClickListener);
                holder.picView.setTag(items);
                holder.nameView.setVisibility(View.GONE);
            } else {
                VideoItem.PlaySource item = (VideoItem.PlaySource) getItem(position);
                ImageLoader.getInstance().displayImage(item.icon, holder.picView, appIconOptions);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.name);
                holder.item = item;
                // A recycled "more" view drops its pic click listener and tag here; its more icon
                // stays until a normal bind loads a new image over it.
                holder.picView.setOnClickListener(null);
                holder.picView.setClickable(false);
                holder.picView.setTag(null);
                // Ordinary entries are clicked through the root view, whose tag is this
                // SourceViewHolder.
                convertView.setOnClickListener(itemClickListener);
            }
            return convertView;
        }
    }

    final class SourceViewHolder {

        public ImageView picView;
        public TextView nameView;
        public VideoItem.PlaySource item;
    }

    /**
     * Feeds the popup opened from the strip's "more" slot.
     */
    final class SourceMoreAdapter extends BaseAdapter {
        private List<VideoItem.PlaySource> items;

        public void setItems(List<VideoItem.PlaySource> sources) {
            // Builds a fresh list starting at index 2, the sources hidden behind the "more" slot.
            // Example: 5 sources put indexes 2, 3 and 4 in the popup. sources must not be null.
            this.items = new ArrayList<>();
            for (int i = 2; i < sources.size(); i += 1) {
                items.add(sources.get(i));
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SourceViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.global_search_video_src_more_item, parent, false
                );
                holder = new SourceViewHolder();
                holder.picView = (ImageView) convertView.findViewById(
                        R.id.global_search_video_src_more_pic
                );
                holder.nameView = (TextView) convertView.findViewById(
                        R.id.global_search_video_src_more_name
                );
                convertView.setTag(holder);
            }

            holder = (SourceViewHolder) convertView.getTag();
            VideoItem.PlaySource item = (VideoItem.PlaySource) getItem(position);
            ImageLoader.getInstance().displayImage(item.icon, holder.picView, appIconOptions);
            holder.nameView.setText(item.name);
            holder.item = item;
            // Entry clicks let ResultClickListener close the popup before opening details.
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }
    }

    private final class TitleViewHolder {

        /**
         * Spacer above the header that separates it from the previous section.
         */
        public View interval;
        public TextView titleView;
        public TextView moreView;
    }
}
