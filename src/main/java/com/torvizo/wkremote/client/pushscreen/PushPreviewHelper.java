/*
 * Sends preview requests to the selected device for a page and its neighbours, and can ask the
 * device to clear them. sendPreviewWindow gathers the items at pos, pos+1 and pos-1 and maps each
 * one to a file path, using a thumbnail file for videos. It shares every path through
 * ScreenPushManager and uploads them together as one JSON array. clearPreviews posts a request
 * with no parameters. Both methods do nothing when no device with an address is selected.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.pushscreen.MediaFolder.MediaItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public final class PushPreviewHelper {

    public static void sendPreviewWindow(
            final Context context, final List<MediaItem> items, final int pos,
            final TextHttpResponseHandler responseHandler) {
        if (context == null) {
            return;
        }
        UdpClient client = UdpClient.getInstance();
        DeviceInfo deviceInfo = client.getCurrentDevice();
        if (deviceInfo == null || deviceInfo.address == null) {
            return;
        }

        // The request lists items in the order current, next, previous. For example, pos 0 in a
        // 3-item list yields only items 0 and 1.
        List<Map<String, String>> previews = new ArrayList<Map<String, String>>();
        List<MediaItem> needLoading = new ArrayList<MediaItem>();
        // A pos past the end adds no current item, but a pos equal to the size still adds the
        // previous item.
        if (items.size() > pos) {
            needLoading.add(items.get(pos));
        }
        int c = pos + 1; // next one
        if (c >= 0 && c < items.size()) {
            needLoading.add(items.get(c));
        }
        c = pos - 1; // pre one
        if (c >= 0 && c < items.size()) {
            needLoading.add(items.get(c));
        }
        for (MediaItem mi : needLoading) {
            Map<String, String> item = new HashMap<String, String>();
            if (mi.mimeType.contains("video")) {
                // A video whose thumbnail lookup returns null leaves the map empty, so it is
                // skipped below.
                File thumbFile = MediaLoader.getVideoThumbnail(context, mi.filePath);
                if (thumbFile != null) {
                    item.put("mimetype", mi.mimeType);
                    item.put("filepath", thumbFile.getAbsolutePath());
                }
            } else {
                item.put("mimetype", mi.mimeType);
                item.put("filepath", mi.filePath);
            }
            if (!item.isEmpty()) {
                ScreenPushManager.share(item.get("filepath"));
                previews.add(item);
            }
        }
        // No request is made when every candidate was skipped or nothing was gathered.
        if (!previews.isEmpty()) {
            String order = RemoteUrlBuilder.buildPushScreenUrl(deviceInfo, 273);
            String json = new com.google.gson.Gson().toJson(previews);
            try {
                CachedHttpClient.getInstance().upload(context,
                        order, new StringEntity(json, "utf-8"),
                        "text/json;charset=utf-8", responseHandler);
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }

    }

    public static void clearPreviews(final TextHttpResponseHandler responseHandler) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo deviceInfo = client.getCurrentDevice();
        if (deviceInfo == null || deviceInfo.address == null) {
            return;
        }
        String order = RemoteUrlBuilder.buildPushScreenUrl(deviceInfo, 275);
        // The post carries no parameters, and the reply goes to responseHandler.
        CachedHttpClient.getInstance().post(order, null, responseHandler);
    }

}
