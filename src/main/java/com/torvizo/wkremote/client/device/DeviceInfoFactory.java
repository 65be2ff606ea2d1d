package com.torvizo.wkremote.client.device;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.diag.DeviceInfoHolder;
import com.torvizo.diag.Packet;

public final class DeviceInfoFactory {

    /**
     * Reads a helper's answer (ops 2080/2098): param1 is its HTTP port, param2 carries the version
     * as for 2096, and the payload holds its name, model, product and host. Returns null when the
     * packet has no sender or no payload.
     */
    public static DeviceInfo fromPacket(Packet packet) {
        // A packet with no sender or no payload gives no device.
        if (packet.address == null || packet.dataLength <= 0) {
            return null;
        }
        DeviceInfo info = DeviceInfo.create(packet.address);
        info.port = packet.param1;
        // Type 1 is the best rank, so this entry replaces one found by any other means.
        info.type = 1;
        // The version is taken only when the top 16 bits match. Otherwise the default 30 stays.
        // Only the low byte counts: low bits 0x012D give version 0x2D, which is 45.
        if ((packet.param2 >> 16) == 1321) {
            info.version = packet.param2 & 0xff;
        }
        DeviceInfoHolder.DeviceInfo holder = DeviceInfoHolder.DeviceInfo.parse(packet.data);
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.name = holder.deviceName;
        serverInfo.model = holder.model;
        serverInfo.product = holder.product;
        serverInfo.hostName = holder.host;
        info.serverInfo = serverInfo;
        // The display name and serverInfo.name are the same string.
        info.name = holder.deviceName;
        return info;
    }
}
