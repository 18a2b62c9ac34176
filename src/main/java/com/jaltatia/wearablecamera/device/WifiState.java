/*
 * State shared by WifiDeviceManager and its broadcast receiver.
 */
package com.jaltatia.wearablecamera.device;

import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

final class WifiState {
    final WifiDeviceManager manager;
    BroadcastReceiver receiver;
    WifiManager wifiManager;

    /**
     * Last Wi-Fi state seen; null at first, so the first CONNECTED or DISCONNECTED counts as a
     * change.
     */
    NetworkInfo.State state;

    public WifiState(WifiDeviceManager manager) {
        this.manager = manager;
        this.state = null;
    }
}
