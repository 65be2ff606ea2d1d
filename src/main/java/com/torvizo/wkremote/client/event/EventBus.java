package com.torvizo.wkremote.client.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one Otto bus of the app; getInstance and getDefault return the same object. A post made off
 * the main thread is delivered later on the main thread, because subscribers touch views.
 */
public final class EventBus extends Bus {
    private static final EventBus instance = new EventBus();

    private EventBus() {
        // ANY keeps register and post from throwing off the main thread. The hop to the main
        // thread is done in post instead.
        super(ThreadEnforcer.ANY);
    }

    public static EventBus getInstance() {
        return instance;
    }

    public static EventBus getDefault() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        // On the main thread, subscribers run before post returns. From any other thread they run
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // EventBus.super calls Bus.post directly, not this override, so the event is
                    // not queued again.
                    EventBus.super.post(event);
                }
            });
        }
    }
}
