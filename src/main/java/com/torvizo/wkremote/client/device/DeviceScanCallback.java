/*
 * Turns each host and port reported by IpScanner into a DeviceInfo and routes it by platform.
 * Platforms known from their port alone get a fixed name and go straight into addOrUpdateDevice.
 * ADB hosts are added and also queued for model lookup, while TCL, HiMedia, Haier and Honor hits
 * must first pass a ProbeThread. The finish and cancel callbacks release scanTask so startScan can
 * begin again.
 */
package com.torvizo.wkremote.client.device;

import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.IpScanner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

final class DeviceScanCallback implements IpScanner.ScanListener {
    final DeviceManager manager;

    DeviceScanCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onHostFound(InetSocketAddress address) {
        DeviceInfo device = null;
        InetAddress mip = address.getAddress();
        if (mip != null) {
            device = DeviceInfo.create(mip);
            // Every hit starts at type 5 with version 30; only ADB hits drop to type 3 and so
            // outrank brand hits.
            device.version = 30;
            device.type = 5;
            // Port 7766 maps to P_HONOR, so P_CHANGHONG never comes out of this lookup. Unknown
            // ports give P_NULL, which the default branch ignores.
            device.platform = DeviceType.fromPort(address.getPort());
            switch (device.platform) {
                case P_ADB:
                    device.type = 3;
                    break;
                default:
                    break;
            }
        }
        if (device != null) {
            boolean createNew;
            switch (device.platform) {
                case P_ADB:
                    device.name = "我的设备";
                    createNew = true;
                    // Only the first entry with this address is checked, and the lookup is queued
                    // unless that entry already has type 3 or lower. The resolver gets a copy, so
                    // the entry added below is not changed off the main thread.
                    for (DeviceInfo deviceInfo: manager.devices) {
                        if (deviceInfo.address.equals(device.address)) {
                            createNew = deviceInfo.type > device.type;
                            break;
                        }
                    }
                    if (createNew) {
                        manager.executor.execute(manager.new ModelResolver(device.copy()));
                    }
                    manager.addOrUpdateDevice(device);
                    break;

                case P_XIAOMI:
                    device.name = "小米设备";
                    manager.addOrUpdateDevice(device);
                    break;

                case P_TCL:
                case P_HIMEDIA:
                case P_HAIER:
                case P_HONOR:
                    createNew = true;
                    // A host already listed at type 5 or lower is not probed again.
                    for (DeviceInfo deviceInfo: manager.devices) {
                        if (deviceInfo.address.equals(device.address)) {
                            createNew = deviceInfo.type > device.type;
                            break;
                        }
                    }
                    if (createNew) {
                        manager.new ProbeThread(device).start();
                    }
                    break;

                case P_ALIYUN:
                    device.name = "阿里云盒子";
                    manager.addOrUpdateDevice(device);
                    break;

                case P_KONKA:
                    device.name = "康佳电视";
                    manager.addOrUpdateDevice(device);
                    break;

                case P_BAIDU:
                    device.name = "百度影棒";
                    manager.addOrUpdateDevice(device);
                    break;

                case P_IQIYI:
                    device.name = "爱奇艺盒子";
                    manager.addOrUpdateDevice(device);
                    break;

                case P_KUKAI:
                    device.name = "创维电视";
                    manager.addOrUpdateDevice(device);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void onScanFinished() {
        // Clearing scanTask is what lets startScan build a new task; only this finished path posts
        // ScanFinishedEvent.
        manager.scanTask = null;
        EventBus.getInstance().post(new DeviceManager.ScanFinishedEvent());
    }

    @Override
    public final void onScanCancelled() {
        manager.scanTask = null;
    }
}
