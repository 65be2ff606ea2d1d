package com.torvizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

    private TvStandIn tv;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** The query DeviceManager.ModelResolver runs on a box found on the adb port. */
    @Test
    public void modelQueryReturnsTheBoxOutput() throws Exception {
        String out = ShellExecutor.execute("cat /system/build.prop | grep product.model", TvStandIn.HOST);
        ShellExecutor.close(TvStandIn.HOST);

        assertEquals("ro.product.model=" + TvStandIn.MODEL + "\n", out);
        assertEquals("cat /system/build.prop | grep product.model", tv.nextRequest("adb", 1000).body);
    }

    /** A host without adb gives null, which ModelResolver turns into the generic name. */
    @Test
    public void hostWithoutAdbGivesNull() {
        assertNull(ShellExecutor.execute("cat /system/build.prop | grep product.model", "127.0.0.3"));
    }
}
