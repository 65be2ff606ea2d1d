package com.torvizo.wkremote.client;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the tests that wait on the stand-ins: the main looper's side of the wait. */
public final class MainLooper {

    /** Runs the main looper (moving its clock on) until the condition holds, at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time because idleFor moves only the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short sleep leaves time to the worker threads that make the condition true.
            Thread.sleep(20);
        }
    }
}
