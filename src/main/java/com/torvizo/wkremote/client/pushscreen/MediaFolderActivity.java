/*
 * Shows one local media folder, named by the INTENT_KEY_FOLDER_NAME extra, as a thumbnail grid
 * with a popup menu. Each onResume shows the progress view, registers on the event bus and asks
 * MediaLoader to load. The LoadResult subscriber then picks the folder whose name matches,
 * installs the adapter and reveals the grid. onPause unregisters and clears resumed4, so results
 * that arrive while paused are dropped. Image cells load their stored thumbnail and video cells a
 * thumbnail file from MediaLoader, both through Universal Image Loader with options built once in
 * onCreate.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.event.EventBus;

import java.io.File;
import java.util.Comparator;

public class MediaFolderActivity extends AboutActivity
{
    private GridView gridView;
    /**
     * Set by requestMediaStoreData to the loaded folder whose name matches; while null, the
     * adapter reports zero items.
     */
    MediaFolder folder;
    String folderName;
    /**
     * True only between onResume and onPause; the subscriber uses it to ignore results outside
     * that window.
     */
    boolean resumed4;
    PopupWindow popupWindow;
    View menuAnchor;
    MediaGridAdapter adapter;
    private View progressView;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    private View.OnClickListener popupCloseListener = new FolderPopupClickListener(this);
    View.OnClickListener popupItemClickListener = new PopupItemClickListener(this);
    private AdapterView.OnItemClickListener gridItemClickListener = new FolderItemClickListener(this);

    /**
     * Builds the popup from the folder currently loaded and stores it in popupWindow.
     */
    static void createPopupWindow(MediaFolderActivity activity)
    {
        View view = activity.getLayoutInflater().inflate(R.layout.media_folder_popup_layout, null);
        view.findViewById(R.id.media_folder_popup_time).setOnClickListener(activity.popupItemClickListener);
        view.findViewById(R.id.media_folder_popup_name).setOnClickListener(activity.popupItemClickListener);
        View nameLine = view.findViewById(R.id.media_folder_popup_name_line);
        View slideView = view.findViewById(R.id.media_folder_popup_slide);
        // The slideshow entry is only offered when the folder holds at least one image
        boolean hasImage = true;
        // Until a folder has loaded, the slideshow entry is kept.
        if (activity.folder != null)
        {
            hasImage = false;
            for (MediaFolder.MediaItem item : activity.folder.items)
            {
                if (item.mimeType.contains("image"))
                {
                    hasImage = true;
                    break;
                }
            }
        }
        if (hasImage)
        {
            slideView.setOnClickListener(activity.popupItemClickListener);
        }
        else
        {
            nameLine.setVisibility(View.GONE);
            slideView.setVisibility(View.GONE);
        }
        // Being focusable and outside-touchable with a transparent background drawable lets a tap
        // outside the popup dismiss it.
        activity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.popupWindow.setTouchable(true);
        activity.popupWindow.setOutsideTouchable(true);
        activity.popupWindow.setFocusable(true);
        activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_folder);
        inflater = LayoutInflater.from(this);
        // Cells are cleared before loading and cached in memory. EXIF orientation is honoured,
        // RGB_565 uses half the bytes per pixel of ARGB_8888, scaling is exact, and a 200 ms
        // fade-in is enabled only for the network source.
        DisplayImageOptions.Builder cob = new DisplayImageOptions.Builder();
        cob.resetViewBeforeLoading(true);
        cob.cacheInMemory(true);
        cob.considerExifParams(true);
        cob.bitmapConfig(Bitmap.Config.RGB_565);
        cob.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        cob.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        imageOptions = cob.build();

        gridView = (GridView) findViewById(R.id.media_folder_gridview);
        progressView = findViewById(R.id.media_folder_progress);
        menuAnchor = findViewById(R.id.media_folder_menu_anchor);
        Intent intent = getIntent();
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (!intent.hasExtra("INTENT_KEY_FOLDER_NAME")){
            finish();
        }
        folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        setTitle(folderName);
        setRightIcon(R.drawable.media_popup_right);
        setRightClickListener(popupCloseListener); 
    }
    
    // 0 shows the loading indicator, 1 shows the grid
    private void setViewState(int viewState)
    {
        switch (viewState)
        {
            case 0:
                progressView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case 1:
                progressView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(gridItemClickListener);
                break;
        }
    }

    /**
     * Delivered by the event bus with MediaLoader's results; folder names are compared with exact
     * equals, and the first match wins.
     */
    @Subscribe
    public void requestMediaStoreData(MediaLoader.LoadResult result)
    {
        if (!resumed4){
            return;
        }
        if (result.folders == null){
            return;
        }
        // If nothing matches, folder keeps its earlier value. With no earlier value either, the
        // progress view stays up.
        for (MediaFolder mf : result.folders){
            if (mf.folderName.equals(folderName))
            {
                folder = mf;
                break;
            }
        }
        if (folder != null)
        {
            adapter = new MediaGridAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(gridItemClickListener);
            setViewState(1);
        }
    }
    
    /**
     * Reads folder.items on every call, so the count and cells follow whatever list folder holds
     * at that moment.
     */
    final class MediaGridAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return folder != null && folder.items != null ? folder.items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return folder != null && folder.items != null ? folder.items.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The ImageView is kept as the view's tag, so recycled cells skip findViewById.
            if (convertView == null)
            {
                convertView = (inflater.inflate(R.layout.media_folder_grid_item, parent, false));
                ImageView iv = (ImageView) convertView.findViewById(R.id.media_folder_gridview_item);
                convertView.setTag(iv);
            }
            MediaFolder.MediaItem item = folder.items.get(position);
            ImageView iv = (ImageView) convertView.getTag();
            // Clearing first stops a recycled cell from showing the previous item's picture. Items
            // that are neither image nor video, or have no video thumbnail, stay blank.
            iv.setImageDrawable(null);
            if (item.mimeType.contains("image"))
            {
                ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, iv, imageOptions);
            }
            else if (item.mimeType.contains("video"))
            {
                // When MediaLoader returns null, the cell is left empty.
                File path = MediaLoader.getVideoThumbnail(MediaFolderActivity.this, item.filePath);
                if (path != null)
                {
                    ImageLoader.getInstance().displayImage("file://" + path.getAbsolutePath(), iv, imageOptions);
                }
            }
            
            return convertView;
        }
    }

    /**
     * String.compareTo is case-sensitive, so "B" sorts before "a".
     */
    final class NameComparator implements Comparator<MediaFolder.MediaItem>
    {

        @Override
        public int compare(MediaFolder.MediaItem object1, MediaFolder.MediaItem object2)
        {
            return object1.displayName.compareTo(object2.displayName);
        }

    }
    final class TimeComparator implements Comparator<MediaFolder.MediaItem>
    {

        @Override
        public int compare(MediaFolder.MediaItem object1, MediaFolder.MediaItem object2)
        {
            // Oldest first: for example, dateAdded 100 against 200 gives -1, and equal values give
            // 0.
            return object1.dateAdded == object2.dateAdded ? 0 : object1.dateAdded > object2.dateAdded ? 1 : -1;
        }

    }

    @Override
    protected void onPause()
    {
        // Unregistering and clearing resumed4 together mean no result is applied while the
        // activity is paused.
        EventBus.getInstance().unregister(this);
        resumed4 = false;
        RemoteControlHelper.getInstance(this).onPause();
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed4 = true;
        // Each resume starts again from the progress view. The grid returns only when a matching
        // LoadResult arrives.
        setViewState(0);
        RemoteControlHelper.getInstance(this).onResume();
        // Registering before calling load means a result posted from inside load can still be
        // delivered.
        EventBus.getInstance().register(this);
        MediaLoader.getInstance().load(this, true);
    }
}
