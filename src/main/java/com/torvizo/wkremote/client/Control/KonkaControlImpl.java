package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceType;

/**
 * Konka TV: found by its port (P_KONKA); keys go to the helper over UDP.
 */
public class KonkaControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "KonkaControlImpl";
    }

    @Override
    public boolean connect() {
        // connectPort decides reachability; this class only picks P_KONKA's port.
        return connectPort(DeviceType.P_KONKA.port);
    }
}
