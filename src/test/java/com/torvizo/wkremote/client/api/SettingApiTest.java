/*
 * Tests SettingApi.init, which requests /setting/init from the cloud, fills RemoteConfig and
 * stores the sw_* tab switches. The test registers itself on EventBus, and onConfig collects each
 * TextHolder value, so "success" or "failure" shows how the request ended. init() sets api.host,
 * gives RemoteConfig its context, starts the request, and polls the main looper until the first
 * result arrives or 10 seconds pass.
 */
package com.torvizo.wkremote.client.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.event.EventBus;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingApiTest {

    private CloudStandIn cloud;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the cloud pick any free port, and init() reads its URL after it has started.
        cloud = CloudStandIn.start(0);
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        // Registered before any request, so no result is missed. tearDown unregisters it so events
        // from later tests do not reach this instance.
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        System.clearProperty("api.host");
        cloud.stop();
    }

    @Subscribe
    public void onConfig(TextHolder holder) {
        // Results are appended in arrival order; the tests read only the first.
        results.add(holder.value);
    }

    /** The cloud's /setting/init fills RemoteConfig, and the video, live and store tabs are switched on. */
    @Test
    public void initFillsRemoteConfigAndTabSwitches() throws Exception {
        Application app = init(cloud.url());

        assertEquals("success", results.get(0));
        RemoteConfig config = RemoteConfig.getInstance();
        // switch1 is read from the splash_screen object inside RemoteConfig's config map.
        assertEquals("on", config.config.get("splash_screen").getString("switch1"));
        // read as MainActivity2.TabPagerAdapter reads them
        for (String tab : new String[]{"sw_video", "sw_live", "sw_appstore"}) {
            // With "off" as the default, an unset switch reads the same as an explicit off. The
            // failure test relies on this to show the preference was left untouched.
            assertEquals("on", PreferenceHelper.getPreferenceStringOrDefault(app, tab, "off"));
        }
        assertEquals("tuzi", config.getVideoChannelName());
        assertEquals("dsj", config.getLiveChannelName());
        assertEquals(2, config.getVideoChannels().size());
        assertEquals("VST Live", config.getLiveChannels().get(1).name);
    }

    /** A cloud that does not answer leaves the switches unset, so the main screen hides those tabs. */
    @Test
    public void failedInitLeavesTabsHidden() throws Exception {
        // Appending /gone makes the request miss the cloud's route, so the callback reports
        // failure.
        Application app = init(cloud.url() + "/gone");

        assertEquals("failure", results.get(0));
        assertEquals("off", PreferenceHelper.getPreferenceStringOrDefault(app, "sw_video", "off"));
    }

    /** Runs SettingApi.init as MainActivity2.onCreate does and waits for the first result. */
    private Application init(String host) throws InterruptedException {
        System.setProperty("api.host", host);
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // One expression both sets RemoteConfig's context and passes the same app to
        // SettingApi.getInstance. This happens before init, because the test later reads the
        // switches from this app's preferences.
        SettingApi.getInstance(remoteConfig.context = app);
        // RemoteConfig's own callback is wrapped in ApiBase.JsonCallbackHandler. The TextHolder
        // that onConfig waits for reaches the test through the event bus.
        SettingApi.init(new ApiBase.JsonCallbackHandler(remoteConfig.callback));
        long end = System.currentTimeMillis() + 10000;
        // Idling delivers handler callbacks posted from the network thread, and the 20 ms sleep
        // gives the request time to progress.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return app;
    }
}
