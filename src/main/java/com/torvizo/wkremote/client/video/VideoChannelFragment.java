/*
 * Shows one entry of the VideoCategories singleton, chosen by the "position" argument, as a
 * ListView. onCreateView copies that entry's banners, name and id, plus its expanded section list,
 * into fields and builds one shared set of image options. SectionAdapter then draws row 0 as a
 * banner flipper when banners exist, a section of kind 1 as a header, and any other section as a
 * row of up to three cells. Clicking a cell opens VideoDetailsTabAct with the item's fields and
 * this page's contentType.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.WkImageFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * One category page of the video tab: its banners, then each section's header and up to three
 * rows of three videos.
 */
public final class VideoChannelFragment extends BaseVideoFragment {
    /**
     * Three cell views per row; a section with more items only shows its first three.
     */
    private static final int[] CELL_IDS = {R.id.video_channel_cell0, R.id.video_channel_cell1, R.id.video_channel_cell2};

    List<VideoData.Banner> banners;
    String videoChannel;
    String channelName;
    private String contentType;
    /**
     * Starts empty so the adapter shows no rows when the category at position is not loaded.
     */
    private List<VideoCategories.Section> sections = new ArrayList<VideoCategories.Section>();
    private DisplayImageOptions imageOptions;

    /**
     * Static accessor so other classes in the package can read the private contentType.
     */
    static String getContentType(VideoChannelFragment fragment) {
        return fragment.contentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_video_channel, container, false);
        // Without arguments the first category is shown.
        int position = getArguments() != null ? getArguments().getInt("position") : 0;
        VideoCategories categories = VideoCategories.getInstance();
        // After a restart the categories may not be loaded yet; the page then stays empty.
        if (categories.categories != null && categories.categories.size() > position) {
            VideoData data = categories.categories.get(position);
            banners = data.banners;
            channelName = data.name;
            contentType = data.id;
            videoChannel = categories.title;
            // The expanded list has one entry per list row, each carrying the kind that
            // getItemViewType returns.
            sections = VideoCategories.expandSections(data);
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving the memory
        // of the cached posters.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        ListView listView = (ListView) layout.findViewById(R.id.video_channel_list);
        listView.setAdapter(new SectionAdapter());
        return layout;
    }

    @Override
    public String getFragmentTitle() {
        return "VideoChannelFragment";
    }

    /**
     * Row 0 is the banner flipper when the category has banners; the other rows are the sections.
     */
    final class SectionAdapter extends BaseAdapter implements View.OnClickListener {
        final VideoChannelFragment outer = VideoChannelFragment.this;

        private int bannerRows() {
            // An empty banner list counts like a null one: no banner row and no position offset.
            return banners != null && !banners.isEmpty() ? 1 : 0;
        }

        @Override
        public final int getCount() {
            // Example: two banners and five sections give six rows, with the sections at positions
            // 1 to 5.
            return bannerRows() + sections.size();
        }

        @Override
        public final Object getItem(int position) {
            // The banner row returns the whole banner list; other positions are shifted down by
            // bannerRows().
            return position < bannerRows() ? banners : sections.get(position - bannerRows());
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // View types are 0 for the banner, 1 for a header and the section kind for a row;
            // every kind must stay below this count for views to be recycled correctly.
            return 3;
        }

        @Override
        public final int getItemViewType(int position) {
            return position < bannerRows() ? 0 : sections.get(position - bannerRows()).kind;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int type = getItemViewType(position);
            if (type == 0) {
                // The flipper's factory, listeners and images are set only when the view is first
                // inflated; a recycled banner view keeps them.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.video_channel_banner, parent, false);
                    WkImageFlipper flipper = (WkImageFlipper) convertView.findViewById(R.id.video_channel_banner);
                    flipper.setFactory(new BannerImageFactory(this));
                    flipper.setOnClickListener(new BannerClickListener(this));
                    flipper.setOnTouchListener(new BannerTouchListener(this));
                    List<String> pics = new ArrayList<String>();
                    // banners is non-null and non-empty here, since type 0 only occurs when
                    // bannerRows() is 1.
                    for (VideoData.Banner banner : banners) {
                        pics.add(banner.pic);
                    }
                    flipper.setImagePaths(pics);
                }
                return convertView;
            }
            // The position is shifted past the banner row; with banners, position 1 is section 0.
            VideoCategories.Section section = sections.get(position - bannerRows());
            if (type == 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.video_channel_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.video_channel_header_title)).setText(section.label);
                View more = convertView.findViewById(R.id.video_channel_header_more);
                // The tag hands the section to whichever listener is attached next.
                more.setTag(section);
                // A "page" category lists a section in full; the other categories lead to the
                // sibling tab of the section.
                more.setOnClickListener("page".equals(section.jumpType) ? new SubvideoClickListener(this) : new TitleBarClickListener(this));
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_channel_row, parent, false);
            }
            // Example: a section with two items shows cells 0 and 1 and hides cell 2. INVISIBLE
            // keeps the cell's space so columns stay aligned, and removing the listener stops the
            // empty cell from opening anything.
            for (int i = 0; i < CELL_IDS.length; i++) {
                View cell = convertView.findViewById(CELL_IDS[i]);
                if (i < section.items.size()) {
                    VideoData.SubvideoItem item = section.items.get(i);
                    cell.setVisibility(View.VISIBLE);
                    ((TextView) cell.findViewById(R.id.video_cell_name)).setText(item.itemName);
                    ImageLoader.getInstance().displayImage(item.pic, (ImageView) cell.findViewById(R.id.video_cell_pic), imageOptions);
                    // The tag carries the item to onClick, which reads it back from the view.
                    cell.setTag(item);
                    cell.setOnClickListener(this);
                } else {
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                }
            }
            return convertView;
        }

        @Override
        public final void onClick(View v) {
            // A click after the fragment is detached is ignored, since the Intent needs the
            // activity.
            if (getActivity() == null) {
                return;
            }
            VideoData.SubvideoItem item = (VideoData.SubvideoItem) v.getTag();
            Intent intent = new Intent(getActivity(), VideoDetailsTabAct.class);
            intent.putExtra("vid", item.vid);
            intent.putExtra("itemname", item.itemName);
            intent.putExtra("pic", item.pic);
            intent.putExtra("type", item.type);
            intent.putExtra("starring", item.starring);
            intent.putExtra("from", item.from);
            intent.putExtra("intent", item.intent);
            // srcpage is always "dianbo" for clicks from this page.
            intent.putExtra("srcpage", "dianbo");
            intent.putExtra("video_content_type", contentType);
            startActivity(intent);
        }
    }
}
