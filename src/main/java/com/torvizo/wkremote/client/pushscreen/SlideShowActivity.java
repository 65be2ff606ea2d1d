/*
 * Runs a slideshow of the images in one named media folder on the bound device. onResume registers
 * for media events and asks the loader for cached folders. The LoadResult handler keeps only the
 * named folder's images, pushes the current item and arms a five-second timer. Each tick advances
 * one item and re-arms until the last item is shown. onPause pauses pushing and unregisters; back
 * stops pushing, clears previews and cancels the timer.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.UdpClient;

public class SlideShowActivity extends Activity {
    /**
     * Both this listener and the push response handler are built with a reference back to this
     * activity.
     */
    private View.OnClickListener closeListener = new SlideShowBackClickListener(this);

    private Button closeButton;
    private TextView countView;

    private String folderName;
    private int position;
    private int slidePage;

    /**
     * True only between onResume and onPause; media events arriving outside that window are
     * ignored.
     */
    private boolean resumed;

    private MediaFolder folder;
    private TextHttpResponseHandler loadCallback = new SlideShowResponseHandler(this);
    private TextView deviceView;

    private String deviceName;

    private SlideHandler slideHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_show_act);
        Intent intent = getIntent();
        // finish() does not return from onCreate, so the setup below still runs before the
        // activity closes.
        if (!intent.hasExtra("INTENT_KEY_FOLDER_NAME")) {
            finish();
        }

        countView = (TextView) findViewById(R.id.slideshow_count);
        deviceView = (TextView) findViewById(R.id.slideshow_device);
        closeButton = (Button) findViewById(R.id.slideshow_close);
        closeButton.setOnClickListener(closeListener);

        // 幻灯片根据folderName加载图片
        this.folderName = intent.getStringExtra("INTENT_KEY_FOLDER_NAME");
        this.position = intent.getIntExtra("INTENT_KEY_INIT_POSITION", 0);
        this.slidePage = intent.getIntExtra("INTENT_KEY_SLIDEPAGE", 2);


        // 设定设备名
        DeviceInfo info = UdpClient.getInstance().getCurrentDevice();
        // The device label is set only when a device with an address is bound.
        if (info != null && info.address != null) {
            deviceName = info.name;
            deviceView.setText(getString(R.string.push_screen_slide_title, deviceName));
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        ScreenPushManager.getInstance(this).pause();

        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @com.squareup.otto.Subscribe
    public void requestMediaStoreData(MediaLoader.LoadResult result) {
        if (!resumed) {
            return;
        }
        if (result.folders == null) {
            return;
        }
        folder = new MediaFolder();
        for (MediaFolder local : result.folders) {
            if (local.folderName.equals(folderName)) {
                for (MediaFolder.MediaItem item : local.items) {
                    if (item.mimeType.contains("image")) {
                        folder.items.add(item);
                    }
                }
                break;
            }
        }

        // 加载
        if (folder != null && updateCount(position)) {
            PushPreviewHelper.sendPreviewWindow(this, folder.items, position, loadCallback);
            slideHandler = new SlideHandler(this);
            slideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Returns false only for a missing or empty folder, after showing the zero-count texts;
     * otherwise it returns true. The label is 1-based, so position 2 of 5 items reads "3/5". The
     * label is left unchanged when position is past the end.
     */
    private boolean updateCount(int position) {
        if (folder != null) {
            int count = folder.items.size();
            if (count == 0) {
                countView.setText(getString(R.string.push_screen_slide_zero));
                deviceView.setText(R.string.push_screen_folder_no_file);
                return false;
            } else {
                if (count >= position + 1) {
                    countView.setText((position + 1) + "/" + count);
                }
                return true;
            }
        } else {
            return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // 绑定推屏通道
        resumed = true;
        ScreenPushManager.getInstance(this);
        // 注册读文件内容的回调
        EventBus.getDefault().register(this);
        // Passing true lets the loader post folders already in memory instead of querying again.
        MediaLoader.getInstance().load(this, true);
    }

    @Override
    public void onBackPressed() {
        ScreenPushManager.getInstance(this).stop();
        PushPreviewHelper.clearPreviews(loadCallback);
        if(slideHandler != null) {
            slideHandler.removeMessages(0);
        }
        super.onBackPressed();
    }

    /**
     * Each tick reads the activity through reference and does nothing once that returns null.
     */
    private static final class SlideHandler extends WeakHandler<SlideShowActivity> {

        public SlideHandler(SlideShowActivity reference) {
            super(reference);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            SlideShowActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // With 3 images starting at 0, the tick at 5 s shows item 1 and re-arms
                    // because 1 < 2. The tick at 10 s shows item 2 and stops.
                    activity.position++;
                    activity.updateCount(activity.position);
                    PushPreviewHelper.sendPreviewWindow(activity, activity.folder.items, activity.position, activity.loadCallback);
                    if (activity.position < activity.folder.items.size() - 1) {
                        // Removing pending messages before re-arming keeps a single tick queued.
                        activity.slideHandler.removeMessages(0);
                        activity.slideHandler.sendEmptyMessageDelayed(0, 5000);
                    }
            }
        }
    }

}
