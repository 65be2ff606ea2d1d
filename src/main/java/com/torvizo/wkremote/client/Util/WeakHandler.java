/*
 * An Android Handler that holds its target only through a WeakReference, so the handler does not
 * keep it reachable.
 */
package com.torvizo.wkremote.client.Util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler{

    public WeakReference<T> reference;

    public WeakHandler(T referent) {
        this.reference = new WeakReference<T>(referent);
    }
}
