/*
 * Sorts device entries so that connected devices come before disconnected ones in the device list;
 * two entries with the same connection state compare as equal.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import com.jaltatia.wearablecamera.core.beans.DevInfo;

import java.util.Comparator;

final class DeviceComparator implements Comparator {
    final DeviceListFragment fragment;

    DeviceComparator(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final int compare(final Object lhs, final Object rhs) {
        DevInfo dev1 = (DevInfo) lhs;
        DevInfo dev2 = (DevInfo) rhs;

        // Equal states return 0, and Collections.sort is stable, so devices keep their incoming
        // order within each group.
        if (dev1.connected && !dev2.connected) {
            return -1;
        } else if ((!dev1.connected) && (dev2.connected)) {
            return 1;
        } else {
            return 0;
        }

    }
}
