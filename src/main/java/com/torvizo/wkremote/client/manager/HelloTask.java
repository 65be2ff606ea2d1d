/*
 * Runnable that repeats the connect handshake for one address. It sends an operation-2073 packet
 * carrying the app version code to the command port and a bare operation-2073 packet to the notify
 * port, both through the owning UdpClient.
 */
package com.torvizo.wkremote.client.manager;

import com.torvizo.diag.Packet;

import java.net.InetAddress;

final class HelloTask implements Runnable {
    final InetAddress address;
    final UdpClient owner;
    final int versionCode;

    /**
     * The version code is captured at construction, so later changes to the cached value do not
     * affect an already scheduled task.
     */
    HelloTask(UdpClient client, InetAddress inetAddress, int versionCode) {
        this.owner = client;
        this.address = inetAddress;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        Packet packet = Packet.create(address, UdpClient.commandPort);
        Packet packet2 = Packet.create(address, UdpClient.notifyPort);

        packet.operation = 2073;
        packet.param1 = versionCode;
        packet2.operation = 2073;

        this.owner.sendPacket(packet);
        this.owner.sendPacket(packet2);
    }
}
