/*
 * Carries the weakly held context and the response listener for one push load; MingpaiManager
 * fills contextRef before it hands the listener to MingpaiApi.
 */
package com.torvizo.wkremote.client.mingpai;

import android.content.Context;

import com.torvizo.wkremote.client.api.ApiBase;

import java.lang.ref.WeakReference;

public final class MingpaiLoader {

    public ApiBase.ResponseListener listener;
    public static boolean loaded;
    public WeakReference<Context> contextRef;
    public static String pushUrl;

    public MingpaiLoader() {
        listener = new MingpaiLoadListener(this);
    }

}
