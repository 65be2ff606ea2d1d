package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceType;

/**
 * Honor box: answers HTTP on P_HONOR's port, which ChangHong TVs share without HTTP; keys go to
 * the helper over UDP.
 */
public class HonorControlImpl extends UdpKeyControl {

    /**
     * True when a GET of the port's root answers 200, so a ChangHong TV on the same port is not
     * taken for an Honor box.
     */
    public static boolean isReachable(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.address != null && isHttpOk(String.format("http://%s:%s/",
                deviceInfo.address.getHostAddress(), DeviceType.P_HONOR.port));
    }

    @Override
    public String getName() {
        return "HonorControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        // isReachable has already checked the device and address before they are used below.
        if (isReachable(deviceInfo)) {
            host = deviceInfo.address.getHostAddress();
            return true;
        }
        return false;
    }
}
