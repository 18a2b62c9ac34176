/*
 * Reacts to Wi-Fi network state broadcasts by comparing each new state with the last one stored in
 * WifiState. A change into CONNECTED starts device discovery on the current SSID and records its
 * id as the manager's connectRequestId. A change into DISCONNECTED posts a disconnect request, and
 * a repeat of the same state does nothing.
 */
package com.jaltatia.wearablecamera.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jaltatia.wearablecamera.utils.Logger;

final class WifiStateReceiver extends BroadcastReceiver {

    final WifiState wifiState;

    WifiStateReceiver(WifiState wifiState) {
        this.wifiState = wifiState;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Logger.flush();
            NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // 暂时只考虑WIFI网络连接
            if (ConnectivityManager.TYPE_WIFI != info.getType()) {
                Logger.info(WifiDeviceManager.TAG, "Not a wifi network state changed event");
                return;
            }

            NetworkInfo.State state = info.getState();
            Logger.flush();

            switch (state) {
            case CONNECTED:
                // Only a change triggers discovery; for example CONNECTING then CONNECTED starts
                // one, while a second CONNECTED broadcast does not.
                if (this.wifiState.state != NetworkInfo.State.CONNECTED) {
                    WifiInfo currentWifi = this.wifiState.wifiManager.getConnectionInfo();
                    // Without connection info a placeholder SSID is passed instead.
                    String ssid = null == currentWifi ? "<unknown ssid>" : WifiHelper
                            .stripQuotes(currentWifi.getSSID());

                    this.wifiState.manager.connectRequestId = WifiDeviceManager.getInstance()
                            .discoverDevices(ssid);
                }
                break;
            case DISCONNECTED:
                if (this.wifiState.state != NetworkInfo.State.DISCONNECTED) {
                     WifiDeviceManager.getInstance().disconnectWifi();
                }
                break;
            default:
                Logger.flush();
                break;
            }
            // Stored for every Wi-Fi state, including ones in between, which is what lets the next
            // CONNECTED or DISCONNECTED count as a change.
            this.wifiState.state = state;
        }

    }
}
