package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

/**
 * Hisense TV, known by the model the helper reports (ControlManager.isExcludedModel); keys go to
 * the helper over UDP.
 */
public class HisenControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "HisenControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        // Every link down to model must be present; host is set only when this returns true.
        if (deviceInfo != null && deviceInfo.address != null && deviceInfo.serverInfo != null
                && deviceInfo.serverInfo.model != null && ControlManager.isExcludedModel(deviceInfo.serverInfo.model)) {
            host = deviceInfo.address.getHostAddress();
            return true;
        }
        return false;
    }
}
