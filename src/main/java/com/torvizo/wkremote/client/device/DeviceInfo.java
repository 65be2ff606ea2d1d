package com.torvizo.wkremote.client.device;

import com.torvizo.common.net.device.ServerInfo;

import java.net.InetAddress;

/**
 * One TV box on the network. type ranks how it was found (1 helper answer, 2/3 adb, 4 notify,
 * 5 port scan); a lower type replaces a higher one.
 */
public final class DeviceInfo {

    public InetAddress address;

    public int port;

    public int type;

    public String name;

    // 助手版本，未上报时为30
    public int version = 30;

    public DeviceType platform = DeviceType.P_NULL;

    public ServerInfo serverInfo;

    /**
     * Only address is set. port and type stay 0, name null, version 30 and platform P_NULL until
     * filled in.
     */
    public static DeviceInfo create(InetAddress address) {
        DeviceInfo info = new DeviceInfo();
        info.address = address;
        return info;
    }

    /**
     * Shallow copy: serverInfo is shared.
     */
    public final DeviceInfo copy() {
        DeviceInfo info = new DeviceInfo();
        info.copyFrom(this);
        return info;
    }

    /**
     * Every field is copied here. A new field must be added too, or copies lose it.
     */
    public final void copyFrom(DeviceInfo other) {
        address = other.address;
        port = other.port;
        type = other.type;
        name = other.name;
        version = other.version;
        platform = other.platform;
        serverInfo = other.serverInfo;
    }
}
