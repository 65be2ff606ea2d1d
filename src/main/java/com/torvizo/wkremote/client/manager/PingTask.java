/*
 * Runnable that sends one operation-2073 packet carrying the app version code to the command port
 * of an address. Unlike HelloTask, it sends nothing to the notify port.
 */
package com.torvizo.wkremote.client.manager;

import com.torvizo.diag.Packet;

import java.net.InetAddress;

final class PingTask implements Runnable {
    final InetAddress address;
    final UdpClient owner;
    final int versionCode;

    PingTask(UdpClient client, InetAddress addr, int versionCode) {
        this.owner = client;
        this.address = addr;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        Packet packet = Packet.create(address, UdpClient.commandPort);
        packet.operation = 2073;
        packet.param1 = versionCode;
        owner.sendPacket(packet);
    }
}
