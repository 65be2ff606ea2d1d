/*
 * Full-screen pager that shows one media folder item by item and pushes the current item to the
 * selected device. The intent carries the folder name and a start position. On resume the activity
 * registers on the event bus and asks MediaLoader to load. requestMediaStoreData then finds the
 * matching folder, builds MediaPagerAdapter, jumps to the start item and either sends a preview
 * through PushPreviewHelper or opens DeviceFragmentActivity. Page changes, image taps, back and
 * menu clicks are handled by listener classes given this activity, which can reach its
 * package-private fields.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.OrientationViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushScreenMediaActivity extends Activity {

    OrientationViewPager viewPager;
    private DisplayImageOptions displayOptions;
    String folderName;
    int initPosition;
    MediaFolder folder;
    private MediaPagerAdapter pagerAdapter;
    View titleLayout;
    private ImageView backButton;
    private TextView rightButton;
    View menuAnchor;
    PopupWindow folderPopup;
    private TextView titleText;
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window is made full-screen before the layout is set.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_forscreen_media);
        final Intent intent = getIntent();
        // Both extras are required. If either one is missing, the activity is asked to finish.
        if(!intent.hasExtra("INTENT_KEY_FOLDER_NAME") || !intent.hasExtra("INTENT_KEY_INIT_POSITION")){
            finish();
        }
        viewPager = (OrientationViewPager) findViewById(R.id.forscreen_single_viewpager);
        titleLayout = findViewById(R.id.pushscreen_title_layout);
        backButton = (ImageView) findViewById(R.id.pushscreen_title_back);
        titleText = (TextView) findViewById(R.id.pushscreen_title);
        rightButton = (TextView) findViewById(R.id.pushscree_right);
        menuAnchor = findViewById(R.id.media_folder_menu_anchor);
        backButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(rightClickListener);
        folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        initPosition = intent.getIntExtra("INTENT_KEY_INIT_POSITION", 0);
        // Same image options as the folder grid: memory cache, EXIF orientation, RGB_565, exact
        // scaling, a 200 ms fade-in for network loads, and a reset before loading.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();
    }

    /**创建文件夹菜单的弹出窗口*/
    void initFolderPopup(){
        // Inflated with no parent, so the popup sizes the view itself by WRAP_CONTENT. The time
        // and name entries and their divider lines are hidden, and the slide entry gets
        // slideClickListener.
        View view = getLayoutInflater().inflate(R.layout.media_folder_popup_layout, null);
        view.findViewById(R.id.media_folder_popup_time).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_time_line).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_name).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_name_line).setVisibility(View.GONE);
        view.findViewById(R.id.media_folder_popup_slide).setOnClickListener(slideClickListener);
        folderPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        folderPopup.setTouchable(true);
        folderPopup.setOutsideTouchable(true);
        folderPopup.setFocusable(true);
        // A transparent ColorDrawable is set as the background because older Android versions do
        // not dismiss a PopupWindow on outside touches without one.
        folderPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * cur is zero-based. For example, cur 0 in a folder of 12 items shows "1/12". While folder is
     * null the title is left as it is.
     */
    void updateTitle(int cur){
        if(folder != null){
            int numTotal = folder.items.size();
            titleText.setText(cur + 1 + "/" + numTotal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // Obtains the ScreenPushManager instance with this context on every resume;
        // releaseResources releases it again.
        com.torvizo.wkremote.client.api.push.ScreenPushManager.getInstance(this);
        com.torvizo.wkremote.client.event.EventBus.getInstance().register(this);
        // The loaded folders come back as an event to requestMediaStoreData, which is registered
        // just above.
        com.torvizo.wkremote.client.pushscreen.MediaLoader.getInstance().load(this, true);
    }

    @Override
    protected void onPause() {
        com.torvizo.wkremote.client.event.EventBus.getInstance().unregister(this);
        visible = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Previews are cleared with the same response handler used for sending them. After that,
        // local views and the push manager are released before the normal back handling.
        PushPreviewHelper.clearPreviews(mediaLoadListener);
        releaseResources();
        super.onBackPressed();
    }

    /**
     * Blanks every pooled ImageView so its bitmap is no longer held, empties the pool and releases
     * ScreenPushManager. Both back and onUserLeaveHint call it.
     */
    private void releaseResources(){
        if(pagerAdapter != null){
            if(pagerAdapter.recycledViews != null){
                for(ImageView imageView : pagerAdapter.recycledViews){
                    imageView.setImageDrawable(null);
                }
                pagerAdapter.recycledViews.clear();
            }
        }
        com.torvizo.wkremote.client.api.push.ScreenPushManager.getInstance(this).release();
    }

    @Override
    protected void onUserLeaveHint() {
        releaseResources();
        super.onUserLeaveHint();
    }

    private final class MediaPagerAdapter extends PagerAdapter{
        /**
         * Pool of page views: destroyItem adds to it and instantiateItem takes from it first.
         */
        List<ImageView> recycledViews = new ArrayList<>();

        @Override
        public int getCount() {
            // Zero pages until a matching folder with items has been found.
            return folder == null || folder.items == null ? 0 : folder.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // Setup runs only for new views. Pooled views keep their FIT_CENTER scaling and their
            // focusable and clickable flags.
            if(recycledViews.isEmpty()){
                imageView = new ImageView(PushScreenMediaActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setFocusable(true);
                imageView.setClickable(true);
            }else{
                imageView = recycledViews.remove(0);
            }
            MediaFolder.MediaItem media = folder.items.get(position);
            // Images use their stored thumbnail. Videos use a generated thumbnail file, and a null
            // file leaves the page blank, as does any other mime type.
            if(media.mimeType.contains("image")){
                ImageLoader.getInstance().displayImage("file://" + media.thumbnailPath, imageView, displayOptions);
            }else if(media.mimeType.contains("video")){
                File thumb = MediaLoader.getVideoThumbnail(PushScreenMediaActivity.this, media.filePath);
                if(thumb != null) ImageLoader.getInstance().displayImage("file://" + thumb.getAbsolutePath(), imageView, displayOptions);
            }
            imageView.setOnClickListener(imageClickListener);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The drawable and click listener are cleared before the view joins the pool, so a
            // reused page shows nothing stale. instantiateItem sets the listener again.
            ImageView view = (ImageView) object;
            view.setImageDrawable(null);
            view.setOnClickListener(null);
            recycledViews.add(view);
            container.removeView(view);
        }
    }

    /**绑定数据的回调*/
    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(com.torvizo.wkremote.client.pushscreen.MediaLoader.LoadResult result){
        // Ignored while paused or when the result has no folder list.
        if(visible && result.folders != null){
            final List<MediaFolder> folders = result.folders;
            for(MediaFolder folder : folders){
                // Folders are matched by exact name, and the first match wins.
                if(folder.folderName.equals(folderName)){
                    this.folder = folder;
                    break;
                }
            }
            if(folder != null) {
                updateTitle(initPosition);
                // A new adapter is built each time a result arrives, and the title shows the start
                // position.
                pagerAdapter = new MediaPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setChangeViewCallback(viewChangeListener);
                viewPager.setCurrentItem(initPosition);
                // initPosition must be a valid index into folder.items, or this get throws.
                MediaFolder.MediaItem media = folder.items.get(initPosition);
                updateRightButtonVisibility(media.mimeType);
                // getInstance is called before the static getCurrentDevice; its return value is
                // not used.
                UdpClient.getInstance();
                DeviceInfo currentDevice = UdpClient.getCurrentDevice();
                // A preview is pushed only when a current device with an address exists. Otherwise
                // the device screen opens instead.
                if(currentDevice != null && currentDevice.address != null){
                    PushPreviewHelper.sendPreviewWindow(this, folder.items, initPosition, mediaLoadListener);
                    Toast.makeText(this, R.string.push_screen_image_by_tv, Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(this, DeviceFragmentActivity.class);
                    startActivity(i);
                }
            }
        }
    }

    /**当ViewPager的某个页面被选择时的回调*/
    private OrientationViewPager.ChangeViewCallback viewChangeListener = new PageChangeListener(this);

    /**
     * A mime type containing "image", such as "image/jpeg", shows the menu button. Anything else,
     * such as "video/mp4", hides it.
     */
    void updateRightButtonVisibility(String mimeType){
        if(mimeType.contains("image")){
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener imageClickListener = new PushCurrentClickListener(this);

    /**推屏应答的回调*/
    TextHttpResponseHandler mediaLoadListener = new SilentResponseHandler(this);

    private View.OnClickListener backClickListener = new BackClickListener(this);

    private View.OnClickListener rightClickListener = new PopupShowListener(this);

    View.OnClickListener slideClickListener = new MediaMenuClickListener(this);

}
