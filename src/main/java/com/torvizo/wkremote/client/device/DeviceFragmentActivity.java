/*
 * Lists the TV boxes found on the local network and lets the user pick one. onCreate shows the
 * devices DeviceManager already knows, registers on the bus and starts a scan. DeviceManager's bus
 * events then replace or clear the list, or hide the progress bar when the scan ends. Tapping a
 * row, or the input-IP dialog calling back, ends the screen with result 101. The bus registration
 * made in onCreate is undone in onDestroy.
 */
package com.torvizo.wkremote.client.device;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表：打开时广播并扫描局域网，列出找到的设备；选中的设为当前设备并返回101，
 * 也可以输入IP查找。
 */
public final class DeviceFragmentActivity extends AboutActivity implements InputIpDialog.InputIpListener {

    /**
     * Result code the caller checks to know that a current device was chosen; it is set just
     * before finish.
     */
    public static final int RESULT_DEVICE_SELECTED = 101;

    /**
     * The activity's own copy of the list, which the adapter reads; the row positions in the list
     * view index straight into it.
     */
    final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    DeviceAdapter adapter;
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.device_list_title);
        progressBar = findViewById(R.id.device_scanning);
        adapter = new DeviceAdapter();
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid only because the adapter counts and draws from this same list, so position
                // n is devices.get(n).
                DeviceManager.getInstance().setCurrentDevice(devices.get(position));
                onDeviceSelected();
            }
        });
        findViewById(R.id.btn_device_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        findViewById(R.id.btn_device_input_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InputIpDialog().show(getSupportFragmentManager(), "InputIpDialog");
            }
        });
        // Seeding before the scan lets boxes found earlier show at once instead of an empty list.
        devices.addAll(DeviceManager.getInstance().devices);
        // Registered before scan() so that no event from this first scan is posted to an activity
        // that is not yet subscribed.
        EventBus.getInstance().register(this);
        scan();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    final void scan() {
        // Stays visible until ScanFinishedEvent arrives; each rescan shows it again.
        progressBar.setVisibility(View.VISIBLE);
        DeviceManager.sendWakeBroadcast(this);
        DeviceManager.getInstance().startScan(this);
    }

    @com.squareup.otto.Subscribe
    public void onDeviceListChanged(DeviceManager.DeviceListEvent event) {
        // Replaces rather than merges, because each event carries DeviceManager's whole list.
        devices.clear();
        devices.addAll(event.devices);
        adapter.notifyDataSetChanged();
    }

    @com.squareup.otto.Subscribe
    public void onScanFinished(DeviceManager.ScanFinishedEvent event) {
        progressBar.setVisibility(View.GONE);
    }

    @com.squareup.otto.Subscribe
    public void onDevicesCleared(DeviceManager.DevicesClearedEvent event) {
        devices.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 选中设备（列表或输入IP）后返回
     */
    @Override
    public void onDeviceSelected() {
        // Must come before finish() or the caller would not see the result code.
        setResult(RESULT_DEVICE_SELECTED);
        finish();
    }

    final class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public DeviceInfo getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            DeviceInfo device = devices.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.address.getHostAddress());
            return convertView;
        }
    }
}
