package com.torvizo.wkremote.client.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BrandPorts;
import stubs.CloudStandIn;

/**
 * ControlManager.detectProtocol, the entry MainActivity2's DeviceProtocolTask calls, against the
 * brand stand-in (127.0.0.1) and the cloud stand-in, which knows no protocol for this model.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPickTest {

    /**
     * The model and host parts match serverInfo.model and hostName set in setUp, so change them
     * together.
     */
    private static final String KEY = "device_protocol=pick-model,pick-host";

    private Application app;
    private CloudStandIn cloud;
    private BrandPorts box;
    private DeviceInfo device;
    private ControlManager manager = ControlManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        // A fresh temporary cache directory per test, so no cloud answer cached by an earlier test
        // is reused.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        device = DeviceInfo.create(InetAddress.getByName("127.0.0.1"));
        device.type = 1;
        device.serverInfo = new ServerInfo();
        device.serverInfo.model = "pick-model";
        device.serverInfo.product = "box";
        device.serverInfo.hostName = "pick-host";
        UdpClient.setCurrentDevice(device);
        // picked() treats any control other than defaultControl as the result, so every test must
        // begin on it.
        manager.switchControl(manager.defaultControl);
    }

    @After
    public void tearDown() {
        manager.switchControl(manager.defaultControl);
        box.stop();
        cloud.stop();
        System.clearProperty("api.host");
    }

    private ControlBase picked() throws InterruptedException {
        manager.detectProtocol(app, device);
        // At most 400 rounds of 50 ms, about 20 s, with each round running posted main-thread
        // work. On timeout it returns defaultControl and the instanceof check fails.
        for (int i = 0; i < 400 && manager.current == manager.defaultControl; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return manager.current;
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("preference", Activity.MODE_PRIVATE);
    }

    @Test
    public void probePicksTheBrandTheBoxAnswersForAndCachesIt() throws Exception {
        box = BrandPorts.start("changhong");
        assertTrue(picked() instanceof ChangHongControl);
        assertEquals("changhong", preferences().getString(KEY, ""));
    }

    @Test
    public void cachedChoiceIsUsedOnTheNextConnect() throws Exception {
        box = BrandPorts.start("konka", "haier");
        // commit writes synchronously, so the choice is stored before detection reads it; the box
        // answers for both brands, and the check is that the stored haier choice gives
        // HaierControlImpl.
        preferences().edit().putString(KEY, "haier").commit();
        assertTrue(picked() instanceof HaierControlImpl);
    }

    @Test
    public void portScannedBoxGetsItsPlatformsControl() throws Exception {
        box = BrandPorts.start("konka");
        // Type 5 with no serverInfo leaves only the platform field to choose the control.
        device.type = 5;
        device.serverInfo = null;
        device.platform = DeviceType.P_KONKA;
        assertTrue(picked() instanceof KonkaControlImpl);
    }
}
