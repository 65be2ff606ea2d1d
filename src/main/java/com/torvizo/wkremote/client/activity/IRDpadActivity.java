/*
 * Turns taps on an on-screen d-pad and buttons into infrared transmissions for the device chosen
 * in IRControlActivity. onCreate loads that device's code table, keyed by view id, plus a carrier
 * entry holding the frequency. onClick maps the tapped view to a key id, and transmitCode looks up
 * the pattern and sends it through ConsumerIrManager. Each tap also vibrates briefly while the
 * shakeback preference is on, which is the default.
 */
package com.torvizo.wkremote.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torvizo.wkremote.client.Control.MultiNavigationButton;
import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.ir.IrRemoteCodes;

import java.util.HashMap;

public class IRDpadActivity extends AboutActivity implements View.OnClickListener {

    /* transmit code in infrared */
    private ConsumerIrManager irManager = null;
    /**
     * Key id (view id or navigator flag) to IR pattern; the carrierArrayKey entry holds carrier
     * data instead.
     */
    private HashMap<Integer, int[]> irCodes = new HashMap<>();
    private IrRemoteCodes irCodeRepository = new IrRemoteCodes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_dpad);
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        MultiNavigationButton imgNav = (MultiNavigationButton) findViewById(R.id.navigator);
        imgNav.setOnClickListener(this);
        bindClick(container, R.id.ir_dpad_home);
        ImageButton homeBtn = (ImageButton) findViewById(R.id.ir_dpad_home);
        RemoteControlFragment.updateHomeButtonBackground(homeBtn);
        homeBtn.setOnClickListener(this);
        bindClick(container, R.id.ir_dpad_back);
        bindClick(container, R.id.ir_dpad_volume_up);
        bindClick(container, R.id.ir_dpad_volume_down);
        bindClick(container, R.id.ir_dpad_menu);
        bindClick(container, R.id.ir_dpad_power);

        Intent intent = getIntent();
        // The id is -1 when the extra is missing; only ids above 0 load codes and change the
        // title.
        int deviceId = intent.getIntExtra("DEVICE_ID", -1);
        if (deviceId > 0) {
            irCodes.clear();
            // The returned map replaces the empty one, so the clear above only affects the old
            // map.
            irCodes = irCodeRepository.getCodesForDevice(deviceId);
            // the carrier entry holds the frequency at index 0 and the name resource at index 2
            String bland = "(" + getString(irCodeRepository.getCodesForDevice(deviceId).get(IrRemoteCodes.carrierArrayKey)[2]) + ")";
            titleView.setTextSize(16);
            setTitle(getString(R.string.txt_ir_dpad_activity_title) + bland);
        }
        // May be null; transmitCode checks for that before sending.
        irManager = IrRemoteCodes.getConsumerIrManager(getApplicationContext());
    }

    private void bindClick(View container, int tId) {
        container.findViewById(tId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int ir_key_id;
        // The navigator reports which part was pressed; 0 means none, so nothing is sent.
        if (v instanceof MultiNavigationButton) {
            ir_key_id = ((MultiNavigationButton) v).getPressedFlag();
            if (ir_key_id != 0) {
                transmitCode(ir_key_id);
            }
        } else {
            // Other buttons use their view id as the key into irCodes.
            ir_key_id = v.getId();
            transmitCode(ir_key_id);
        }
        // The vibration runs on every tap, including a navigator tap that sent nothing.
        if (PreferenceHelper.getPreferenceBoolean(this, "shakeback", true)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                // An exception from the vibrator is logged and the tap still completes.
                vibrator.vibrate(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi") private void transmitCode(int id) {
        // ConsumerIrManager exists only from API 19 (KITKAT), hence this check and the NewApi
        // suppression.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && irManager != null && irCodes != null) {
            // Element 0 of the carrier entry is the carrier frequency in hertz, as transmit
            // expects.
            int frequency = irCodes.get(IrRemoteCodes.carrierArrayKey)[0];
            // The pattern holds alternating on and off durations in microseconds, the form
            // transmit takes.
            int[] pattern = irCodes.get(id);
            irManager.transmit(frequency, pattern);
        }
    }
}
