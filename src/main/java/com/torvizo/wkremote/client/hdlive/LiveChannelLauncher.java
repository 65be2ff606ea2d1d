/*
 * Starts playback of a live channel from an HDClassifyItem. An item with an intent is launched
 * directly through VideoLauncher. Otherwise resolveAdapterType picks one of the dsj, dsm or vst
 * routes from the preferred package and the fields the item fills. The dsj route runs a
 * ChannelTask with the item's dsj value, and the other two hand a video adapter to VideoLauncher,
 * each logging an analytics event. The methods are static, so the singleton instance holds no
 * state even though callers go through getInstance.
 */
package com.torvizo.wkremote.client.hdlive;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.event.task.ChannelTask;
import com.torvizo.wkremote.client.video.VideoLauncher;

public class LiveChannelLauncher {
    /**
     * Created lazily by the first getInstance call; it has no fields, since all behaviour is
     * static.
     */
    private static LiveChannelLauncher sInstance;

    private LiveChannelLauncher() {}

    public static LiveChannelLauncher getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (LiveChannelLauncher.class) {
                if (sInstance == null) {
                    sInstance = new LiveChannelLauncher();
                }
            }
        }
        return sInstance;
    }

    public static void playChannel(final Context ctx, final FragmentManager fm, HDClassifyItem classifyItem, String pkg) {
        if (ctx != null && classifyItem != null) {
            // A non-empty intent takes precedence over dsj, dsm and vst, and in that case pkg is
            // ignored.
            if (!TextUtils.isEmpty(classifyItem.intent)) {
                VideoLauncher.getInstance().launch(ctx, fm, classifyItem.getLiveIntentAdapter(), null);
            } else {
                // An empty result means the item has none of the three values, so nothing is
                // launched and no event is logged.
                String vm = resolveAdapterType(pkg, classifyItem);
                if (!TextUtils.isEmpty(vm)) {
                    if (vm.equals("dsj")) {
                        ChannelTask intentData = new ChannelTask(ctx);
                        intentData.start(new String[]{classifyItem.dsj});
                        com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_dsj", classifyItem.name);
                    } else if (vm.equals("dsm")) {
                        // The dsm and vst routes need a FragmentManager: with fm null they do
                        // nothing and log nothing, while dsj runs without one.
                        if (fm != null) {
                            VideoLauncher.getInstance().launch(ctx, fm, classifyItem.getVideoMutualAdapter("dsm"), null);
                            com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_dsm", classifyItem.name);
                        }
                    } else if (vm.equals("vst")) {
                        if (fm != null) {
                            VideoLauncher.getInstance().launch(ctx, fm, classifyItem.getVideoMutualAdapter("vst"), null);
                            com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_vst", classifyItem.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses vm as given, without consulting pkg or the item's intent; any vm other than the three
     * route names does nothing.
     */
    public static void playChannelByType(final Context ctx, final FragmentManager fm, HDClassifyItem classifyItem, String vm) {
        if (ctx != null && !TextUtils.isEmpty(vm)) {
            if (vm.equals("dsj")) {
                ChannelTask intentData = new ChannelTask(ctx);
                intentData.start(new String[]{classifyItem.dsj});
                com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_dsj", classifyItem.name);
            } else if (vm.equals("dsm")) {
                if (fm != null) {
                    VideoLauncher.getInstance().launch(ctx, fm, classifyItem.getVideoMutualAdapter("dsm"), null);
                    com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_dsm", classifyItem.name);
                }
            } else if (vm.equals("vst")) {
                if (fm != null) {
                    VideoLauncher.getInstance().launch(ctx, fm, classifyItem.getVideoMutualAdapter("vst"), null);
                    com.umeng.analytics.MobclickAgent.onEvent(ctx, "open_tv_channel_vst", classifyItem.name);
                }
            }
        }
    }

    // Prefers the requested type if the item supports it, else the first type the item has
    public static String resolveAdapterType(String pkg, HDClassifyItem classifyItem) {
        String adapterVm = "";
        if (TextUtils.isEmpty(adapterVm)) {
            // An empty pkg defaults to dsj.
            if (TextUtils.isEmpty(pkg)) {
                pkg = "dsj";
            }
            // For example, pkg "dsm" with dsm empty but dsj set falls through to the fallback and
            // returns "dsj", while pkg "vst" with vst set returns "vst"; an unknown pkg always
            // falls through.
            if (pkg.equals("dsj") && !TextUtils.isEmpty(classifyItem.dsj)) {
                adapterVm = "dsj";
            } else if (pkg.equals("dsm") && !TextUtils.isEmpty(classifyItem.dsm)) {
                adapterVm = "dsm";
            } else if (pkg.equals("vst") && !TextUtils.isEmpty(classifyItem.vst)) {
                adapterVm = "vst";
            }
        }
        // The fallback order is dsj, then dsm, then vst, and an item with none of them returns the
        // empty string.
        if (TextUtils.isEmpty(adapterVm)) {
            if (!TextUtils.isEmpty(classifyItem.dsj)) {
                adapterVm = "dsj";
            } else if (!TextUtils.isEmpty(classifyItem.dsm)) {
                adapterVm = "dsm";
            } else if (!TextUtils.isEmpty(classifyItem.vst)) {
                adapterVm = "vst";
            }
        }
        return adapterVm;
    }
}
