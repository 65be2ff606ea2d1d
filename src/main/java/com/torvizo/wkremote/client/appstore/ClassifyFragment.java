/*
 * Shows the app-store categories in a grid. Each onStart requests the category list through
 * AppStoreClassifyLoadCallback. The adapter draws whatever classifyItems holds and shows no cells
 * while it is null. Grid taps go to AppStoreClassifyClickListener, and each cell loads its image
 * with the options built in onCreateView.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.AppStoreApi;

import java.util.List;

public final class ClassifyFragment extends BaseFragment {
    /**
     * Created with the fragment, so the same adapter is attached again when the view is recreated.
     */
    ClassifyAdapter adapter = new ClassifyAdapter();
    private DisplayImageOptions imageOptions;
    /**
     * Read by the adapter on every call; null means the grid has no cells.
     */
    List<ClassifyItem> classifyItems;

    public static ClassifyFragment newInstance() {
        ClassifyFragment fragment = new ClassifyFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_appstore_classify, container, false);
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.cacheOnDisk(true);
        optionBuilder.cacheInMemory(true);
        optionBuilder.showImageOnFail(R.drawable.appstore_default);
        optionBuilder.showImageOnLoading(R.drawable.appstore_default);
        optionBuilder.showImageForEmptyUri(R.drawable.appstore_default);
        optionBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        optionBuilder.resetViewBeforeLoading(true);
        // Assigned before the grid gets its adapter, since getView passes these options to every
        // image load.
        imageOptions = optionBuilder.build();
        GridView gridView = (GridView) view.findViewById(R.id.appstore_classify_grid);

        gridView.setOnItemClickListener(new AppStoreClassifyClickListener(this));
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppStoreApi.getInstance(getActivity());
        // Runs on every start, so returning to the fragment fetches the categories again.
        AppStoreApi.loadCategories(new AppStoreClassifyLoadCallback(this));
    }

    /**
     * Plain holder for one category; the grid shows only title, imageUrl and details.
     */
    public static final class ClassifyItem {
        public String title;
        public String code;
        public String imageUrl;
        public String details;
        public String link;
    }

    final class ClassifyAdapter extends BaseAdapter {

        public ClassifyAdapter() {
            super();
        }

        @Override
        public final int getCount() {
            return (classifyItems != null ? classifyItems.size() : 0);
        }

        @Override
        public final Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (classifyItems != null && classifyItems.size() > position) return classifyItems.get(position);
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            // Inflates the layout and caches its child views only for a fresh cell; a recycled
            // cell reuses its holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.appstore_classify_griditem, parent, false);
                ClassifyViewHolder holder = new ClassifyViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.classify_name);
                holder.titleView = (TextView) convertView.findViewById(R.id.classify_title);
                holder.detailsView = (TextView) convertView.findViewById(R.id.classify_details);
                convertView.setTag(holder);
            }
            ClassifyViewHolder holder = (ClassifyViewHolder) convertView.getTag();
            ClassifyItem item = (ClassifyItem) getItem(position);

            // Images are cached in memory and on disk, and show appstore_default while loading, on
            // failure or for an empty URL.
            ImageLoader.getInstance().displayImage(item.imageUrl, holder.icon, imageOptions);
            holder.titleView.setText(item.title);
            holder.detailsView.setText(item.details);
            return convertView;
        }

        private final class ClassifyViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView detailsView;
        }

    }
}
