/*
 * Runnable that sends a single operation-2097 packet, with no parameters or payload, to the given
 * device's notify port. A device whose address is null at run time is silently dropped by
 * sendPacket.
 */
package com.torvizo.wkremote.client.manager;

import com.torvizo.diag.Packet;
import com.torvizo.wkremote.client.device.DeviceInfo;

/**
 * Unlike the other tasks here it is public, so code outside this package can schedule it.
 */
public final class NotifyTask implements Runnable {
    final UdpClient owner;
    final DeviceInfo device;

    public NotifyTask(UdpClient udpClient, DeviceInfo info) {
        this.owner = udpClient;
        this.device = info;
    }

    @Override
    public final void run() {
        Packet packet = Packet.create(device.address, UdpClient.notifyPort);
        packet.operation = 2097;
        owner.sendPacket(packet);
    }
}
