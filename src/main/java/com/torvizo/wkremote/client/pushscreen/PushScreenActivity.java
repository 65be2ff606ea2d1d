/*
 * Shows local media folders as a grid. Each cell holds the folder name, its item count and up to
 * four preview thumbnails. onResume registers with the event bus and asks MediaLoader to load, and
 * the result comes back as a LoadResult event in requestMediaStoreData. That method stores the
 * folders, refreshes GridAdapter and swaps the loading view for the grid. The resumed5 flag is set
 * in onResume and cleared in onPause, so results that arrive while the screen is paused are
 * ignored. Taps on a folder go to FolderItemClickListener2.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;

import java.io.File;
import java.util.List;

public class PushScreenActivity extends AboutActivity {

	private GridView gridView;

	private GridAdapter gridAdapter;

	private LinearLayout loadingView;

	private LayoutInflater inflater;

	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.forscreen_main_title));
        setContentView(R.layout.act_forscreen);

        gridView = (GridView) findViewById(R.id.forscreen_gridview);
        loadingView = (LinearLayout) findViewById(R.id.forscreen_loading_progress);
        gridAdapter = new GridAdapter();
        
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        inflater = LayoutInflater.from(this);
        
        // One set of options serves every thumbnail: memory caching, EXIF orientation, RGB_565 at
        // 2 bytes per pixel and exact scaling to the view. The fade-in lasts 200 ms, and its three
        // flags enable it for network loads only, not for disk or memory-cache hits.
        // resetViewBeforeLoading clears a recycled view before its new image arrives.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();
        // The loading view stays up and the grid stays hidden until the first usable result.
        setLoadingState(0);
	}
	
	List<MediaFolder> items;
	
	@com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaLoader.LoadResult result) {
		// Events are dropped unless the screen is between onResume and onPause. A result whose
		// folders list is null also changes nothing, so the loading view remains.
		if(resumed5){
            final List<MediaFolder> items = result.folders;
            if(items != null){
                // The list is replaced, not merged. GridAdapter reads this field directly, so
                // notifyDataSetChanged must come after the assignment.
                this.items = items;
                gridAdapter.notifyDataSetChanged();
                setLoadingState(1);
            }
         }
    }
	
	@Override
	protected void onPause() {
		com.torvizo.wkremote.client.Control.RemoteControlHelper.getInstance(this).onPause();
		resumed5 = false;
		// The unregister here pairs with the register in onResume, so events reach this screen
		// only while it is resumed.
		com.torvizo.wkremote.client.event.EventBus.getInstance().unregister(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed5 = true;
		com.torvizo.wkremote.client.Control.RemoteControlHelper.getInstance(this).onResume();
		com.torvizo.wkremote.client.event.EventBus.getInstance().register(this);
		 // Registration comes before the load call, so a result posted during load already finds
		 // this subscriber. Each resume requests the data again.
		 MediaLoader.getInstance().load(this, false);
	}
	
	/**
	 * 0 shows the loading view and hides the grid; 1 does the reverse. Any other value leaves both
	 * views unchanged.
	 */
	private void setLoadingState(int state){
		switch (state) {
		case 0:
			loadingView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;
		case 1:
			loadingView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private final class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// With items still null the grid has zero cells, so getView never runs before the
			// first result arrives.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are looked up only when a cell is first inflated. The holder stored as the
			// view's tag carries them into later reuse.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.forscreen_grid_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.folderName = (TextView)convertView.findViewById(R.id.forscreen_grid_item_foldername);
				viewHolder.fileCount = (TextView)convertView.findViewById(R.id.forscreen_grid_item_filecount);
				viewHolder.image0 = (ImageView)convertView.findViewById(R.id.forscreen_grid_item_image0);
				viewHolder.image1 = (ImageView)convertView.findViewById(R.id.forscreen_grid_item_image1);
				viewHolder.image2 = (ImageView)convertView.findViewById(R.id.forscreen_grid_item_image2);
				viewHolder.image3 = (ImageView)convertView.findViewById(R.id.forscreen_grid_item_image3);
				convertView.setTag(viewHolder);
			}
			MediaFolder item = items.get(position);
			viewHolder = (ViewHolder)convertView.getTag();
			viewHolder.folderName.setText(item.folderName);
			// The count shown is the folder's full size, not the number of previews (at most
			// four).
			viewHolder.fileCount.setText(String.valueOf(item.items.size()));
			// All four slots are cleared first. Without this, a recycled cell showing a folder
			// with fewer than four items would keep pictures from the folder it showed before.
			viewHolder.image0.setImageDrawable(null);
			viewHolder.image1.setImageDrawable(null);
			viewHolder.image2.setImageDrawable(null);
			viewHolder.image3.setImageDrawable(null);
			
			// Fills at most indices 0 to 3. For example, a folder of 2 items fills image0 and
			// image1 and leaves the other two blank. Images load from their stored thumbnailPath,
			// and videos load from the file returned by MediaLoader.getVideoThumbnail. A null
			// thumbnail file, or a mime type containing neither "image" nor "video", leaves that
			// slot empty.
			for (int i = 0; i < item.items.size() && i <= 3; i++) {
				MediaFolder.MediaItem imageItem = item.items.get(i);
				switch (i) {
				case 0:
					if(imageItem.mimeType.contains("image")){
						ImageLoader.getInstance().displayImage( "file://" + imageItem.thumbnailPath, viewHolder.image0, displayOptions);
					}else if(imageItem.mimeType.contains("video")){
						File thumb = MediaLoader.getVideoThumbnail(PushScreenActivity.this, imageItem.filePath);
						if(thumb != null)ImageLoader.getInstance().displayImage( "file://" + thumb.getAbsolutePath(), viewHolder.image0, displayOptions);
					}
					break;
				case 1:
					if(imageItem.mimeType.contains("image")){
						ImageLoader.getInstance().displayImage( "file://" + imageItem.thumbnailPath, viewHolder.image1, displayOptions);
					}else if(imageItem.mimeType.contains("video")){
						File thumb = MediaLoader.getVideoThumbnail(PushScreenActivity.this, imageItem.filePath);
						if(thumb != null)ImageLoader.getInstance().displayImage( "file://" + thumb.getAbsolutePath(), viewHolder.image1, displayOptions);
					}
					break;
				case 2:
					if(imageItem.mimeType.contains("image")){
						ImageLoader.getInstance().displayImage( "file://" + imageItem.thumbnailPath, viewHolder.image2, displayOptions);
					}else if(imageItem.mimeType.contains("video")){
						File thumb = MediaLoader.getVideoThumbnail(PushScreenActivity.this, imageItem.filePath);
						if(thumb != null)ImageLoader.getInstance().displayImage( "file://" + thumb.getAbsolutePath(), viewHolder.image2, displayOptions);
					}
					break;
				case 3:
					if(imageItem.mimeType.contains("image")){
						ImageLoader.getInstance().displayImage( "file://" + imageItem.thumbnailPath, viewHolder.image3, displayOptions);
					}else if(imageItem.mimeType.contains("video")){
						File thumb = MediaLoader.getVideoThumbnail(PushScreenActivity.this, imageItem.filePath);
						if(thumb != null)ImageLoader.getInstance().displayImage( "file://" + thumb.getAbsolutePath(), viewHolder.image3, displayOptions);
					}
					break;
				default:
					break;
				}
			}
			
			return convertView;
		}
		
		 /**
		  * Holds the six child views of one grid cell, looked up once per inflated view.
		  */
		 private final class ViewHolder{
			 public TextView folderName;
			 public TextView fileCount;
			 public ImageView image0;
			 public ImageView image1;
			 public ImageView image2;
			 public ImageView image3;
		 }

	}
	
	/**
	 * True only between onResume and onPause; requestMediaStoreData checks it before using a
	 * result.
	 */
	boolean resumed5;
    private AdapterView.OnItemClickListener itemClickListener = new FolderItemClickListener2(this);
}
