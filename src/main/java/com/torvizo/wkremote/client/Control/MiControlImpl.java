package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;

/**
 * Xiaomi box or TV: connected when its service on P_XIAOMI's port answers isAlive; keys go to the
 * helper over UDP.
 */
public class MiControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "MiControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && deviceInfo.address != null && isHttpOk(String.format("http://%s:%s/request?action=isAlive",
                deviceInfo.address.getHostAddress(), DeviceType.P_XIAOMI.port))) {
            host = deviceInfo.address.getHostAddress();
            return true;
        }
        return false;
    }
}
