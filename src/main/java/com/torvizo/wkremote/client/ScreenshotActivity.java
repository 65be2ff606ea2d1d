/*
 * Opens one image screen on the AboutActivity base. It builds the screen capture URL from the
 * device that is current at creation and hands it to the image loader.
 */
package com.torvizo.wkremote.client;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Shows what the TV shows: the helper's screen capture (?action=screencap).
 */
public class ScreenshotActivity extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        setTitle(R.string.screenshot_title);
        // ImageLoader fetches the image in the background and sets it into the view once it
        // arrives. The URL is built only here, so it does not follow a later change of device.
        ImageLoader.getInstance().displayImage(RemoteUrlBuilder.buildScreencapUrl(UdpClient.getCurrentDevice()),
                (ImageView) findViewById(R.id.screenshot_image));
    }
}
