package com.torvizo.wkremote.client.changxian;

import android.content.Context;

import com.umeng.update.c;
import com.umeng.update.k;

/**
 * 开始检查更新的工具类 主要是通知友盟启动，以及配置一堆。
 */
public final class UpdateStarter {

    /**
     * The channel is set before the listener and before the check starts, so the check runs
     * against that channel.
     */
    public static void startUpdate(Context context, String channel, k listener) {
        c.a(channel);
        c.a();
        c.a(listener);
        c.b(context);
    }

}
