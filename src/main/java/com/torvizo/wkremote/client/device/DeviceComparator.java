/*
 * Orders devices by ascending type number, so lower values sort first, such as resolved models (2)
 * before ADB hits (3).
 */
package com.torvizo.wkremote.client.device;

import java.util.Comparator;

final class DeviceComparator implements Comparator {
    final DeviceManager manager;

    DeviceComparator(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((DeviceInfo) lhs).type - ((DeviceInfo) rhs).type;
    }
}
