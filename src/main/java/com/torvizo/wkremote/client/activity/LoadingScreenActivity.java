/*
 * Splash screen that shows a remote image before opening MainActivity2. The image URI comes from
 * the intent or, failing that, from the stored cloud splash settings; with neither, the main
 * screen opens at once. Once the image is requested, the main screen opens after 5 seconds through
 * SkipHandler. It also opens on a tap on the skip text, or at once if LoadingImageListener reports
 * a failed load.
 */
package com.torvizo.wkremote.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;

public class LoadingScreenActivity extends Activity implements View.OnClickListener {

    private DisplayImageOptions displayOptions;
    private ImageView imageView;
    private SkipHandler skipHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);
        // Images are kept in memory, rotated by EXIF data, and decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4. They are scaled exactly to the target size.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        displayOptions = optionsBuilder.build();
        imageView = (ImageView) findViewById(R.id.img_loading_screen);
        // The handler reaches the activity only through reference.get(), and its message is
        // dropped when that is null or the activity is finishing.
        skipHandler = new SkipHandler(this);
        ((TextView) findViewById(R.id.tv_finish_curr_page)).setOnClickListener(this);

        // Without a URI in the intent the stored splash is used; an empty URI skips the splash and
        // goes straight to the main screen.
        String loadingScreenImgUri = getIntent().getStringExtra("LOADING_SCREEN_IMG_URI");
        if (loadingScreenImgUri == null) {
            loadingScreenImgUri = splashUri();
        }
        // TextUtils.isEmpty covers both a null from splashUri and an empty intent extra.
        if (TextUtils.isEmpty(loadingScreenImgUri)) {
            openMainActivity();
            // Returning here skips both the image load and the timer.
            return;
        }

        ImageLoader.getInstance().displayImage(loadingScreenImgUri, imageView, displayOptions,
                new LoadingImageListener(this));
        // Message 0 after 5000 ms opens the main screen unless the activity is already finishing,
        // so a skip or failed load earlier does not start it twice.
        skipHandler.sendEmptyMessageDelayed(0, 5000);
        // This analytics event is recorded only when the splash is actually shown.
        com.umeng.analytics.MobclickAgent.onEvent(this, "SHOW_LOADING_SCREEN");
    }

    /**
     * Started as the launcher: the splash image the cloud config stored (MainActivity2's
     * OnlineConfigSuccess), while its switch is "on" and its deadline, in seconds, is still ahead.
     */
    private String splashUri() {
        SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
        // The deadline is stored in seconds and multiplied by 1000 to compare with milliseconds,
        // so a stored 100 counts as 100000 ms. A missing deadline defaults to 0 and is always
        // past.
        if ("on".equals(preferences.getString("LOADING_SCREEN_SWITCH_FROM_166", null))
                && preferences.getLong("LOADING_SCREEN_DEADLINE_FROM_166", 0) * 1000 > System.currentTimeMillis()) {
            return preferences.getString("LOADING_SCREEN_URI_FROM_166", null);
        }
        return null;
    }

    /**
     * Starts MainActivity2 and finishes this screen, so pressing back on the main screen does not
     * return here.
     */
    final void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity2.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish_curr_page) {
            /** skip loading */
            com.umeng.analytics.MobclickAgent.onEvent(this, "SKIP_LOADING_SCREEN");
            openMainActivity();
        }
    }

    /**
     * A static nested class holds no implicit reference to the activity.
     */
    private static final class SkipHandler extends WeakHandler<LoadingScreenActivity> {
        public SkipHandler(LoadingScreenActivity loadingScreenActivity) {
            super(loadingScreenActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingScreenActivity that = reference.get();
            // Skips when the activity is gone or finishing, e.g. after the skip text already
            // opened the main screen.
            if ((that != null) && !that.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        that.openMainActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
