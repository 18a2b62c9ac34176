/*
 * Orders ScanDeviceFragment's scan results in three steps. Networks that
 * ScanDeviceFragment.isTargetCamera accepts come first. Then stronger signals come before weaker
 * ones, and ties are settled by SSID in case-insensitive order.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Comparator;

final class WifiSignalComparator implements Comparator {
    final ScanDeviceFragment owner;

    WifiSignalComparator(ScanDeviceFragment frag) {
        owner = frag;
    }

    public final int compare(Object obj1, Object obj2) {
        android.net.wifi.ScanResult scanresult = (android.net.wifi.ScanResult) obj1;
        android.net.wifi.ScanResult scanresult1 = (android.net.wifi.ScanResult) obj2;
        if (ScanDeviceFragment.isTargetCamera(scanresult) && !ScanDeviceFragment.isTargetCamera(scanresult1))
            return -1;
        if (!ScanDeviceFragment.isTargetCamera(scanresult) && ScanDeviceFragment.isTargetCamera(scanresult1))
            return 1;
        // The arguments are swapped so that stronger signals sort first. For example, levels of
        // -40 for obj1 and -70 for obj2 give a negative result, so obj1 comes earlier.
        int i = WifiManager.compareSignalLevel(scanresult1.level, scanresult.level);
        if (i == 0)
            i = scanresult.SSID.compareToIgnoreCase(scanresult1.SSID);
        return i;
    }
}
