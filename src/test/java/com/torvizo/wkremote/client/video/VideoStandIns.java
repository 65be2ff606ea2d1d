/*
 * Starts a CloudStandIn and a TvStandIn for one video test, points "api.host" at the cloud and
 * makes the box the current device. The box's port and version are copied from TvStandIn's
 * constants, and the "video_channel" preference is set to "tuzi". stop() clears the property and
 * stops both servers. waitFor is the polling loop the video tests share.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/** The cloud and the box for the video tests: the "tuzi" video source and a connected box. */
final class VideoStandIns {
    /**
     * These fields are package-private so that tests can read the cloud's and the box's requests.
     */
    final CloudStandIn cloud;
    final TvStandIn tv;

    VideoStandIns() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.getInstance().context = app;
        // The video source is fixed to "tuzi", the source these tests expect to find.
        PreferenceHelper.setPreferenceString(app, "video_channel", "tuzi");
        DeviceInfo box = DeviceInfo.create(tv.address());
        box.port = TvStandIn.HTTP_PORT;
        box.version = TvStandIn.VERSION;
        DeviceManager.getInstance().setCurrentDevice(box);
    }

    void stop() {
        System.clearProperty("api.host");
        tv.stop();
        cloud.stop();
    }

    /** Runs the main looper until the condition holds (the replies arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
