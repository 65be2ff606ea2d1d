package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceType;

/**
 * Skyworth/Coocaa (KuKai) TV: found by its port (P_KUKAI); keys go to the helper over UDP.
 */
public class KuKaiControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "KuKaiControlImpl";
    }

    @Override
    public boolean connect() {
        // connectPort decides reachability; this class only picks P_KUKAI's port.
        return connectPort(DeviceType.P_KUKAI.port);
    }
}
