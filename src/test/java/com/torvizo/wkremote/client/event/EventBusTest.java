/*
 * Checks two properties of the app's EventBus: getDefault and getInstance deliver to the same
 * subscribers, and a post from a background thread reaches subscribers only when the main looper
 * runs. Screen is a subscriber that records the last InputMessage and DownloadEvent it received,
 * and the thread that delivered the download.
 */
package com.torvizo.wkremote.client.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.event.model.InputMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static final class Screen {
        InputMessage input;
        DownloadEvent download;
        Thread thread;

        @Subscribe
        public void onInputMessage(InputMessage input) {
            this.input = input;
        }

        @Subscribe
        public void onDownLoadArrived(DownloadEvent event) {
            download = event;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void postOnGetInstanceReachesScreenRegisteredOnGetDefault() {
        Screen screen = new Screen();
        // registered the way SlideShowActivity does, posted the way manager/MessageHandler does (2104)
        EventBus.getDefault().register(screen);
        try {
            InputMessage msg = new InputMessage();
            msg.version = 150;
            EventBus.getInstance().post(msg);
            // The version 150 arrives unchanged, showing that a post through one accessor reaches
            // a subscriber registered through the other.
            assertEquals(150, screen.input.version);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
    }

    @Test
    public void postFromBackgroundThreadIsDeliveredOnMainThread() throws Exception {
        Screen screen = new Screen();
        EventBus.getInstance().register(screen);
        try {
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new DownloadEvent("http://127.0.0.1/a.apk", 40));
                }
            });
            receiver.start();
            // join means the post has already happened before the check, so a null here means
            // delivery was queued for the main thread, not lost.
            receiver.join();
            assertNull(screen.download);
            // Running the main looper delivers the queued event, and assertSame confirms it ran on
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40, screen.download.progress);
            assertSame(Looper.getMainLooper().getThread(), screen.thread);
        } finally {
            EventBus.getInstance().unregister(screen);
        }
    }
}
