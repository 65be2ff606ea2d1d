/*
 * Drives the infrared remote screens against an IConsumerIrService that records what it is asked
 * to transmit, registered through Robolectric's ShadowServiceManager. One test picks the first
 * device type in IRControlActivity's grid and builds IRDpadActivity from the intent the list
 * starts. It then presses power and compares the recorded carrier frequency and pattern with
 * IrRemoteCodes' entry for the intent's DEVICE_ID. The other test registers a service that reports
 * no emitter, and checks that the list finishes and shows the not-supported toast.
 */
package com.torvizo.wkremote.client.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.IBinder;
import android.os.Looper;
import android.widget.GridView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.ir.IrRemoteCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {

    /** The phone's emitter: Robolectric has none, so this one keeps what it is asked to send. */
    static final class Emitter implements IConsumerIrService {
        final boolean present;
        int frequency;
        int[] pattern;

        /**
         * Registering in the constructor means creating an Emitter is enough to install it. Each
         * test creates one before building an activity, so the activity finds this object under
         * CONSUMER_IR_SERVICE.
         */
        Emitter(boolean present) {
            this.present = present;
            ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, this);
        }

        @Override
        public boolean hasIrEmitter() {
            return present;
        }

        @Override
        public void transmit(String packageName, int carrierFrequency, int[] pattern) {
            // Only the last transmit call is kept, and the test reads it after a single click.
            this.frequency = carrierFrequency;
            this.pattern = pattern;
        }

        @Override
        public int[] getCarrierFrequencies() {
            return new int[]{30000, 60000};
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** A device type picked in the list opens its pad, whose power button transmits that type's pattern. */
    @Test
    public void padButtonTransmitsItsPattern() {
        Emitter emitter = new Emitter(true);
        IRControlActivity list = Robolectric.buildActivity(IRControlActivity.class).setup().get();
        ((GridView) list.findViewById(R.id.gv_device_type)).getChildAt(0).performClick();
        // The grid click only starts an intent, which Robolectric records. The pad activity is
        // then built by hand from that same intent, so it gets the DEVICE_ID extra the list put
        // there.
        Intent started = shadowOf(list).getNextStartedActivity();
        IRDpadActivity pad = Robolectric.buildActivity(IRDpadActivity.class, started).setup().get();
        pad.findViewById(R.id.ir_dpad_power).performClick();
        // 38000 is the carrier frequency the pad is expected to send with; it is checked
        // separately from the frequencies the emitter reports.
        assertEquals(38000, emitter.frequency);
        // The expected pattern is IrRemoteCodes' code table for the intent's DEVICE_ID (0 if the
        // extra is missing), indexed by the power button's view id.
        assertArrayEquals(new IrRemoteCodes().getCodesForDevice(started.getIntExtra("DEVICE_ID", 0))
                .get(R.id.ir_dpad_power), emitter.pattern);
    }

    /** Without an emitter the list closes at once and says so. */
    @Test
    public void phoneWithoutEmitterClosesTheList() {
        new Emitter(false);
        IRControlActivity list = Robolectric.buildActivity(IRControlActivity.class).setup().get();
        // Idling the main looper runs work posted during setup, so the finish and the toast can be
        // observed afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals(list.getString(R.string.txt_current_device_not_supported_ircontrol), ShadowToast.getTextOfLatestToast());
    }
}
