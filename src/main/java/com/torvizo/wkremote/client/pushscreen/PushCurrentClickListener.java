/*
 * Handles a tap on the media view of a PushScreenMediaActivity. Every tap toggles the title bar.
 * When the current pager item is a video and a device is connected, it shows a toast, shares the
 * file through ScreenPushManager and uploads a JSON description of the file to the device's push
 * URL. The reply goes to the activity's mediaLoadListener.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.pushscreen.MediaFolder.MediaItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

final class PushCurrentClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    PushCurrentClickListener(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The toggle runs before the checks below, so it happens even for images or when no folder
        // is loaded.
        activity.titleLayout.setVisibility(activity.titleLayout.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);

        if (activity.viewPager == null || activity.folder == null || activity.folder.items == null) {
            return;
        }
        int position = activity.viewPager.getCurrentItem();
        if (activity.folder.items.size() > position) {
            MediaItem item = activity.folder.items.get(position);
            // Only items whose mimeType contains "video" are pushed from this handler.
            if (!item.mimeType.contains("video")) {
                return;
            }
            // The toast appears before the device check, so it shows even when nothing is sent.
            Toast.makeText(activity, R.string.push_screen_video_msg, Toast.LENGTH_SHORT).show();

            TextHttpResponseHandler responseHandler = activity.mediaLoadListener;
            UdpClient client = UdpClient.getInstance();
            DeviceInfo deviceInfo = client.getCurrentDevice();
            if (deviceInfo == null || deviceInfo.address == null) {
                return;
            }
            String order = RemoteUrlBuilder.buildPushScreenUrl(deviceInfo, 274);
            // The body is a one-element JSON array, for example
            // [{"filepath":"/sdcard/v.mp4","mimetype":"video/mp4"}]. The key order may vary
            // because the entry is a HashMap.
            List<Map<String, String>> params = new ArrayList<Map<String, String>>();
            Map<String, String> param = new HashMap<String, String>();
            param.put("filepath", item.filePath);
            ScreenPushManager.share(item.filePath);
            param.put("mimetype", item.mimeType);
            params.add(param);
            String json = new com.google.gson.Gson().toJson(params);
            try {
                CachedHttpClient.getInstance().upload(activity,
                        order, new StringEntity(json, "utf-8"),
                        "text/json;charset=utf-8", responseHandler);
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }
    }

}
