/*
 * One shared launcher that starts a video on the connected device. launch records non-live items
 * in the watch history, then either passes a prebuilt intent JSON to launchFromJson or, by server
 * name, runs a server version check and leaves the actual request to an upgrade callback. Each
 * path needs a current device with an address. Without one, it logs an analytics event, opens the
 * device screen and never calls the launch callback.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.UdpClient;

public class VideoLauncher {
    private static VideoLauncher instance;

    /**
     * Receives the final true or false from the shown version-check callbacks. Early returns in
     * this class never call it.
     */
    public interface LaunchCallback {
        void onResult(boolean success);
    }

    /**
     * Plain holder. launch reads jumpType, server and intentUrl, and UpgradeCallback reads apkUrl
     * and apkName. jumpType must be non-null, and so must server when intentUrl is empty.
     */
    public static final class VideoLaunchInfo {
        public String apkName;
        public String apkUrl;
        public String episode;
        public String from;
        public String intent;
        public String intentUrl;
        public String jumpType;
        public String pic;
        public String server;
        public String title;
        public String vid;
    }

    private VideoLauncher() {
    }

    public static VideoLauncher getInstance() {
        if (instance == null) {
            synchronized (VideoLauncher.class) {
                if (instance == null) {
                    instance = new VideoLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * A null context, manager or info makes this a no-op. The context must be an Activity, because
     * it is cast to one when saving history.
     */
    public final void launch(Context context, FragmentManager fm, VideoLaunchInfo launchInfo, LaunchCallback callback) {
        String server;
        if (context != null && fm != null && launchInfo != null) {
            if (!launchInfo.jumpType.equals("live")) {
                // History is saved before the device check, so an item is recorded even when no
                // device is connected.
                VideoHistoryManager.saveHistory((Activity) context, VideoHistoryModel.getVideoHistoryAdapter(launchInfo));
            }
            if (TextUtils.isEmpty(launchInfo.intentUrl)) {
                // The server name is trimmed, so " tuzi " matches "tuzi". An unknown name returns
                // after posting the event and never calls the callback.
                server = launchInfo.server.trim();
                // Posted for every server-based launch, before the device check.
                EventBus.getInstance().post(new VideoData.LaunchEvent());
                if (server.equals("tuzi")) {
                    UdpClient.getInstance();
                    DeviceInfo device = UdpClient.getCurrentDevice();
                    if (device == null || device.address == null) {
                        MobclickAgent.onEvent(context, "push_tuzi_apk_failed_device_null");
                        context.startActivity(new Intent(context, DeviceFragmentActivity.class));
                        return;
                    }
                    // The request happens later in UpgradeCallback, only when no update is needed;
                    // this method returns without waiting for it.
                    VersionChecker.getInstance().checkWithResources(context, 110, fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg, new UpgradeCallback(this, launchInfo, callback, context));
                    return;
                } else if (server.equals("vst")) {
                    UdpClient.getInstance();
                    DeviceInfo device = UdpClient.getCurrentDevice();
                    if (device == null || device.address == null) {
                        MobclickAgent.onEvent(context, "push_vst_apk_failed_device_null");
                        context.startActivity(new Intent(context, DeviceFragmentActivity.class));
                        return;
                    }
                    VersionChecker.getInstance().checkWithResources(context, 118, fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg, new VstUpgradeCallback(this, launchInfo, callback, context));
                    return;
                } else if (server.equals("dsm")) {
                    UdpClient.getInstance();
                    DeviceInfo device = UdpClient.getCurrentDevice();
                    if (device == null || device.address == null) {
                        MobclickAgent.onEvent(context, "push_moretv_apk_failed_device_null");
                        context.startActivity(new Intent(context, DeviceFragmentActivity.class));
                        return;
                    }
                    VersionChecker.getInstance().checkWithResources(context, 120, fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg, new DsmUpgradeCallback(this, launchInfo, callback, context));
                    return;
                } else {
                    return;
                }
            }
            // A non-empty intentUrl skips the server branches, and its value is sent as the JSON
            // body.
            launchFromJson(context, fm, launchInfo.intentUrl, callback);
        }
    }

    /**
     * json must be non-null, since it is searched after the device check.
     */
    public final void launchFromJson(Context context, FragmentManager fm, String json, LaunchCallback callback) {
        int code;
        UdpClient.getInstance();
        DeviceInfo device = UdpClient.getCurrentDevice();
        if (device == null || device.address == null) {
            MobclickAgent.onEvent(context, "push_intent_failed_device_null");
            context.startActivity(new Intent(context, DeviceFragmentActivity.class));
            return;
        }
        // Intents carrying a "b" key need a newer server version
        if (json.contains("\"b\"")) {
            // This is a plain text search, so {"n":"x","b":1} gets 168 and {"n":"x"} gets 144, and
            // a string value "b" would also match.
            code = 168;
        } else {
            code = 144;
        }
        // LaunchIntentCallback reads the current device again when it builds the upload URL.
        VersionChecker.getInstance().checkWithResources(context, code, fm, R.string.video_server_outdated_msg, R.string.video_upgrade_msg, new LaunchIntentCallback(this, json, callback, context));
    }
}
