/*
 * Builds HTTP command URLs for a device on the local network from its DeviceInfo address and port.
 * Most builders form a query suffix and pass it to buildUrl, which fills the shared template. The
 * description and capture-screen builders use fixed ports instead. Every builder returns the empty
 * string rather than null when the device or its address is missing. Only some values are
 * URL-encoded.
 */
package com.torvizo.wkremote.client.Util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.torvizo.wkremote.client.device.DeviceInfo;

public final class RemoteUrlBuilder {

    private static String urlTemplate = "http://%s:%s?action=%s%s";

    @NonNull
    private static String buildUrl(DeviceInfo device, String action, String param) {
        String remoteUrl = "";
        if (device != null && device.address != null && !TextUtils.isEmpty(action)) {
            // A null suffix becomes empty, so "null" never appears as text in the URL.
            param = null == param ? "" : param;
            remoteUrl = String.format(urlTemplate, device.address.getHostAddress(), device.port, action, param);
        }
        return remoteUrl;
    }

    public static String buildListUrl(DeviceInfo device, boolean expire) {
        // With expire set, the current millisecond time is added as r, so each request URL
        // differs.
        String suffix = expire ? "&r=" + System.currentTimeMillis() : "";
        return buildUrl(device, "list", suffix);
    }

    public static String buildIconUrl(DeviceInfo device, String pkg) {
        // pkg goes in unencoded. Package names made of letters, digits, dots and underscores need
        // no escaping.
        String suffix = "&pkg=" + pkg;
        return buildUrl(device, "get_icon", suffix);
    }

    public static String buildOpenAppUrl(DeviceInfo device, String pkg) {
        String suffix = "&pkg=" + pkg;
        return buildUrl(device, "open", suffix);
    }

    public static String buildUninstallUrl(DeviceInfo device, String pkg, String isClean) {
        String suffix = "&pkg=" + pkg + "&isclean=" + isClean;
        return buildUrl(device, "uninstall", suffix);
    }

    public static String buildCleanUrl(DeviceInfo device) {
        return buildUrl(device, "clean", "");
    }

    public static String buildCleanQihuUrl(DeviceInfo device, boolean isQihu) {
        // The boolean prints as "true" or "false", as in "&qihu=true".
        return buildUrl(device, "clean", "&qihu=" + isQihu);
    }

    public static String buildChildLockUrl(DeviceInfo device, int timer) {
        String suffix = "&timer=" + timer;
        return buildUrl(device, "childlock", suffix);
    }

    public static String buildVersionUrl(DeviceInfo device) {
        return buildUrl(device, "getversion", "");
    }

    public static String buildInstallUrl(DeviceInfo device, String downloadUrl, String pkg,
                                         String appName, String appSize) {
        // An empty size is sent as "0".
        if (TextUtils.isEmpty(appSize)) {
            appSize = "0";
        }
        // downloadUrl must be non-null because it is always encoded. appName is encoded only when
        // non-empty, and if encoding throws, the values are left as they were.
        try {
            downloadUrl = URLEncoder.encode(downloadUrl, "UTF-8");
            if (!TextUtils.isEmpty(appName)) {
                appName = URLEncoder.encode(appName, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String suffix = "&url=" + downloadUrl + "&pkg=" + pkg + "&appname=" + appName + "&appsize=" + appSize;
        return buildUrl(device, "install", suffix);
    }

    public static String buildChannelUrl(DeviceInfo device, String url) {
        try {
            // The whole channel URL is encoded, so its own ? and & stay inside the url parameter.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String suffix = "&url=" + url;
        return buildUrl(device, "channel", suffix);
    }

    public static String buildCleanCacheUrl(DeviceInfo device) {
        return buildUrl(device, "clean_cache", "");
    }

    public static String buildTuziVodUrl(DeviceInfo device, String vid, String vtype) {
        String suffix = "&vtype=" + vtype + "&vid=" + vid;
        return buildUrl(device, "tuzi_vod", suffix);
    }

    public static String buildTuziVstVodUrl(DeviceInfo device, String requestType, String videoId) {
        String suffix = "&requestType=" + requestType + "&videoId=" + videoId;
        return buildUrl(device, "tuzivst_vod_vod", suffix);
    }

    public static String buildMoreTvUrl(DeviceInfo device, String linkData) {
        String suffix = "&linkData=" + linkData;
        return buildUrl(device, "more_tv", suffix);
    }

    public static String buildIntentUrl(DeviceInfo device) {
        return buildUrl(device, "intent","");
    }

    public static String buildVoiceInstallOpenUrl(DeviceInfo device, String packageName, String apkUrl, String appName) {
        String encode = "";
        try {
            // If encoding fails, url is sent empty rather than raw.
            encode = URLEncoder.encode(apkUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String suffix = "&pkg=" + packageName + "&url=" + encode + "&name=" + appName;
        return buildUrl(device, "voice_install_open",suffix);
    }

    public static String buildConfigUrl(DeviceInfo device) {
        return buildUrl(device, "getconfig", "");
    }

    public static String buildScreencapUrl(DeviceInfo device) {
        return buildUrl(device, "screencap", "");
    }

    public static String buildPowerOffUrl(DeviceInfo device, int delayTime) {
        // delay is appended as a plain integer; 30 gives "&delay=30".
        String suffix = "&delay=" + delayTime;
        return buildUrl(device, "poweroff", suffix);
    }

    public static String buildOpenSettingUrl(DeviceInfo device) {
        return buildUrl(device, "opensetting", "");
    }

    public static String buildPushScreenUrl(DeviceInfo device, int what) {
        String suffix = "&what=" + what;
        return buildUrl(device, "pushscreen_new", suffix);
    }

    public static String buildUninstallSystemUrl(DeviceInfo device, String appname, String appdir,
                                                 String pkgname) {
        try {
            // appname is encoded only together with appdir, so an empty appdir leaves appname as
            // given.
            if (!TextUtils.isEmpty(appdir)) {
                appdir = URLEncoder.encode(appdir, "UTF-8");
                appname = URLEncoder.encode(appname, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        String suffix = "&appname=" + appname + "&appdir=" + appdir + "&pkgname=" + pkgname;
        return buildUrl(device, "uninstallsystemspp", suffix);
    }

    public static String buildAssignChannelUpdateUrl(DeviceInfo device, String topic) {
        String suffix = "&channel=" + topic;
        return buildUrl(device, "assignchannelupdate", suffix);
    }

    public static String buildDescriptionUrl(DeviceInfo device) {
        String remoteUrl = "";

        if (null != device && null != device.address) {
            // Bypasses the template and uses fixed port 4004 and the path /description.xml, with
            // no action query.
            remoteUrl = "http://" + device.address.getHostAddress() + ":" + "4004" + "/"
                    + "description.xml";
        }

        return remoteUrl;
    }

    public static String buildCaptureScreenUrl(DeviceInfo device) {
        String remoteUrl = "";

        if (null != device && null != device.address) {
            // Uses the fixed port 6095 and the /controller path, not the device's own port.
            String url = "http://%s:%s" + "/" + "controller?action=%s";
            remoteUrl = String.format(url, device.address.getHostAddress(), "6095",
                    "capturescreen");
        }

        return remoteUrl;
    }

    public static String buildDeviceInfoUrl(DeviceInfo device) {
        String remoteUrl = "";

        // Repeats the null checks that buildUrl also makes, so the result equals a direct buildUrl
        // call.
        if (null != device && null != device.address) {
            remoteUrl = buildUrl(device, "deviceinfo", "");
        }

        return remoteUrl;
    }

    public static String buildPushFileOpenUrl(DeviceInfo device, File apkFile, String pkgname, String appname, String dluri) {
        String remoteUrl = "";
        // Only device and address are checked, so apkFile must be non-null.
        if (null != device && null != device.address) {
            String filepath = apkFile.getAbsolutePath();
            long size = apkFile.length();
            try {
                // An exception from encoding is swallowed, and whatever values are already set are
                // kept.
                filepath = Uri.encode(apkFile.getAbsolutePath(), "utf-8");
                appname = Uri.encode(appname, "utf-8");
            } catch (Exception e) {

            }
            String suffix = "&what=open&filepath=" + filepath + "&pkgname=" + pkgname
                    + "&appname=" + appname + "&dluri=" + dluri + "&filesize=" + (size / 1000) / 1000;
            remoteUrl = buildUrl(device, "pushfile", suffix);
        }
        return remoteUrl;
    }

    public static String buildPushFileInstallUrl(DeviceInfo device, File apkFile) {
        String remoteUrl = "";
        if (null != device && null != device.address) {
            String filepath = apkFile.getAbsolutePath();
            long size = apkFile.length();
            try {
                filepath = Uri.encode(apkFile.getAbsolutePath(), "utf-8");
            } catch (Exception e) {

            }
            // Uses the same size rule as the open variant, so files under 1,000,000 bytes report
            // 0.
            String suffix = "&what=install&filepath=" + filepath + "&filesize=" + (size / 1000) / 1000;
            remoteUrl = buildUrl(device, "pushfile", suffix);
        }
        return remoteUrl;
    }
}
