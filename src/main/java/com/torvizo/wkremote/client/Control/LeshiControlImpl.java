package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.Util.BrandMapper;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

/**
 * LeTV box or TV, known by the model the helper reports (BrandMapper's 乐视 names); keys go to the
 * helper over UDP.
 */
public class LeshiControlImpl extends UdpKeyControl {

    @Override
    public String getName() {
        return "LeshiControlImpl";
    }

    @Override
    public boolean connect() {
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && deviceInfo.address != null && deviceInfo.serverInfo != null
                && BrandMapper.getBrandName(deviceInfo.serverInfo.model).startsWith("乐视")) {
            host = deviceInfo.address.getHostAddress();
            return true;
        }
        return false;
    }
}
