package com.torvizo.shell;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

    /** A host without adb gives null, which ModelResolver turns into the generic name. */
    @Test
    public void hostWithoutAdbGivesNull() {
        assertNull(ShellExecutor.execute("cat /system/build.prop | grep product.model", "127.0.0.3"));
    }
}
