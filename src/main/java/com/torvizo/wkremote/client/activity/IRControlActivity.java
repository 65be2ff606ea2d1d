/*
 * Shows a grid of infrared device types and opens IRDpadActivity for the one tapped. onCreate
 * checks for an IR emitter, then fills deviceTypes (device id to label string resource) from
 * IrRemoteCodes. It copies the map's keys into deviceTypeIds, which fixes the grid order. The
 * adapter maps each position to an id through deviceTypeIds and to a label through deviceTypes, so
 * the two collections must stay in step.
 */
package com.torvizo.wkremote.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.ir.IrRemoteCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IRControlActivity extends AboutActivity {

    /**
     * Device id to the string resource of its label; onCreate replaces the whole map.
     */
    private HashMap<Integer, Integer> deviceTypes = new HashMap<>();

    /**
     * Device ids in the iteration order of deviceTypes; grid position i is deviceTypeIds.get(i).
     */
    private List<Integer> deviceTypeIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_control_activity);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0.0f);
        }
        setTitle(getString(R.string.txt_traditional_remote_control));

        // whether the device supports infrared remote control
        if (!IrRemoteCodes.hasIrEmitter(getApplicationContext())) {
            Toast.makeText(this, R.string.txt_current_device_not_supported_ircontrol, Toast.LENGTH_SHORT).show();
            finish();
        }

        GridView gv = (GridView) findViewById(R.id.gv_device_type);
        DeviceTypeAdapter deviceTypeAdapter = new DeviceTypeAdapter();
        // The adapter reads deviceTypes and deviceTypeIds each time it is asked, so it sees the
        // entries added below.
        gv.setAdapter(deviceTypeAdapter);
        deviceTypes = IrRemoteCodes.getDeviceNames();
        // HashMap order is unspecified, so the grid follows the map's iteration order; recording
        // it in deviceTypeIds keeps positions stable between adapter calls.
        Iterator<Map.Entry<Integer, Integer>> iterator = deviceTypes.entrySet().iterator();
        Map.Entry<Integer, Integer> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            int key = entry.getKey();
            deviceTypeIds.add(key);
        }
    }

    /**
     * Inner adapter over the outer activity's two collections; it is also the click listener for
     * every button it binds.
     */
    public final class DeviceTypeAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public final Object getItem(int position) {
            // Returns the label's resource id as an Integer, not its text.
            return getDeviceTypeLabel(position);
        }

        @Override
        public final int getCount() {
            return deviceTypes.size();
        }

        private Integer getDeviceTypeLabel(int position) {
            // Position 0 gives the first id in deviceTypeIds, which deviceTypes maps to that
            // device's label resource.
            return deviceTypes.get(deviceTypeIds.get(position));
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            DeviceTypeHolder holder;

            // Holder pattern: a recycled view already carries its holder in the tag, so inflation
            // and lookup happen once per view.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_device_type, parent, false);
                holder = new DeviceTypeHolder();
                holder.button = (Button) v.findViewById(R.id.gv_item_device_type);
                v.setTag(holder);
            }

            holder = (DeviceTypeHolder) v.getTag();
            holder.deviceId = deviceTypeIds.get(position);
            // The Integer unboxes to a resource id, so setText(int) loads the label string.
            holder.button.setText(getDeviceTypeLabel(position));
            holder.button.setOnClickListener(this);
            // The holder is also put on the button so onClick can read the device id from the
            // clicked view.
            holder.button.setTag(holder);


            return v;
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                // Only the grid item button is handled; any other view id falls through to
                // default.
                case R.id.gv_item_device_type:
                    DeviceTypeHolder dth = (DeviceTypeHolder) view.getTag();
                    int deviceId = dth.deviceId;
                    // enter irdpad activity according to device type
                    Intent dpadIntent = new Intent(IRControlActivity.this, IRDpadActivity.class);
                    // IRDpadActivity reads this extra and loads codes only for ids above 0.
                    dpadIntent.putExtra("DEVICE_ID", deviceId);
                    startActivity(dpadIntent);
                    // finish irdevice activity
                    finish();
                    break;
                default:

                    break;
            }
        }

        /**
         * Per-row state: the button and the device id bound to it in getView.
         */
        private final class DeviceTypeHolder {
            Button button;
            int deviceId;
        }
    }

}
