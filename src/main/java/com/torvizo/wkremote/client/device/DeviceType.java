/*
 * Lists each supported TV or box platform with its type id, discovery port and the ControlBase
 * class used for it. getAllPorts supplies the ports for the IP scan, fromPort maps a responding
 * port back to a platform, and fromTypeId resolves a stored id. Both lookups fall back to P_NULL.
 */
package com.torvizo.wkremote.client.device;

import com.torvizo.wkremote.client.control.BaiduControl;
import com.torvizo.wkremote.client.control.ChangHongControl;
import com.torvizo.wkremote.client.control.ControlBase;
import com.torvizo.wkremote.client.control.DefaultControlImpl;
import com.torvizo.wkremote.client.control.HaierControlImpl;
import com.torvizo.wkremote.client.control.HaimeidiControlImpl;
import com.torvizo.wkremote.client.control.HonorControlImpl;
import com.torvizo.wkremote.client.control.KonkaControlImpl;
import com.torvizo.wkremote.client.control.KuKaiControlImpl;
import com.torvizo.wkremote.client.control.MiControlImpl;
import com.torvizo.wkremote.client.control.TclControlImpl;
import com.torvizo.wkremote.client.control.YunControl;
import com.torvizo.wkremote.client.control.iqiyi.IqiyiControlImpl;

import java.util.ArrayList;
import java.util.List;

public enum DeviceType {
    // 通过adb端口连接的通用设备
    P_ADB(1, 5555, DefaultControlImpl.class),
    P_XIAOMI(2, 6095, MiControlImpl.class),
    P_ALIYUN(3, 13510, YunControl.class),
    P_KONKA(4, 8001, KonkaControlImpl.class),
    P_HONOR(5, 7766, HonorControlImpl.class),
    P_TCL(6, 8090, TclControlImpl.class),
    P_HAIER(7, 49152, HaierControlImpl.class),
    P_BAIDU(8, 4004, BaiduControl.class),
    P_IQIYI(9, 39621, IqiyiControlImpl.class),
    P_KUKAI(10, 50006, KuKaiControlImpl.class),
    P_HIMEDIA(11, 8899, HaimeidiControlImpl.class),
    P_CHANGHONG(12, 7766, ChangHongControl.class),
    P_NULL(0, 0, DefaultControlImpl.class);  // 错误类型

    /**
     * Control implementation for the platform; P_NULL reuses the generic ADB one.
     */
    public Class<? extends ControlBase> probeClass;
    public int port;
    public int typeId;
    /**
     * Set by fromPort on the first of two constants that share a port, not by the constructor, and
     * false until such a lookup runs.
     */
    public boolean duplicatePort;

    DeviceType(int typeId, int port, Class<? extends ControlBase> probeClass) {
        this.port = port;
        this.probeClass = probeClass;
        this.typeId = typeId;
    }

    public static Integer[] getAllPorts() {
        List<Integer> portList = new ArrayList<>();
        for (DeviceType type: DeviceType.values()) {
            // Skips P_NULL and repeated ports in declaration order, so 7766, shared by Honor and
            // ChangHong, is listed once and 11 ports result.
            if (type != P_NULL && !portList.contains(type.port)) {
                portList.add(type.port);
            }
        }
        return portList.toArray(new Integer[portList.size()]);
    }

    public static DeviceType fromPort(int port) {
        DeviceType type = P_NULL;
        for (DeviceType t: DeviceType.values()) {
            if (t.port == port) {
                // On a second match the earlier constant is kept and flagged. For 7766, P_HONOR
                // matches first; then P_CHANGHONG sets P_HONOR.duplicatePort, and P_HONOR is
                // returned.
                if (type != P_NULL) {
                    type.duplicatePort = true;
                    t = type;
                }
                type = t;
            }
        }
        return type;
    }

    public static DeviceType fromTypeId(int id) {
        DeviceType result = P_NULL;
        for (DeviceType type: DeviceType.values()) {
            // The first id match wins, and unknown ids give P_NULL.
            if (type.typeId == id) {
                result = type;
                break;
            }
        }
        return result;
    }
}
