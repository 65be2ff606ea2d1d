package com.torvizo.wkremote.client.control.iqiyi;

import com.torvizo.wkremote.client.control.UdpKeyControl;
import com.torvizo.wkremote.client.device.DeviceType;

/**
 * iQiyi box: found by its port (P_IQIYI); keys go to the helper over UDP.
 */
public class IqiyiControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "IqiyiControlImpl";
    }

    @Override
    public boolean connect() {
        // Probes the port for up to one second; on success host is the device's address.
        return connectPort(DeviceType.P_IQIYI.port);
    }
}
