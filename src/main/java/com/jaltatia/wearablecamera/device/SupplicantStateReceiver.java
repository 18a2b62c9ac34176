/*
 * Wakes WifiHelper.connect, which waits on connectLock, in two cases: when a Wi-Fi network reaches
 * CONNECTED, or when the supplicant reports an authentication error while the current connection
 * info names the target SSID. In the second case it sets authFailed before notifying, so connect
 * returns AUTH. In the first case connect still checks which network it joined. Other actions,
 * other error codes and non-Wi-Fi networks are ignored.
 */
package com.jaltatia.wearablecamera.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jaltatia.wearablecamera.utils.Logger;

final class SupplicantStateReceiver extends BroadcastReceiver {

    final WifiHelper helper;

    private WifiManager wifiManager;

    private String ssid;

    public SupplicantStateReceiver(WifiHelper w, WifiManager ctx, String ssid) {
        helper = w;
        this.wifiManager = ctx;
        this.ssid = ssid;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logger.debug();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            int networkType = info.getType();
            NetworkInfo.State state = info.getState();
            // Any Wi-Fi connection wakes the waiter, whatever its SSID; connect confirms the SSID
            // afterwards with isCurrentWifi.
            if ((ConnectivityManager.TYPE_WIFI == networkType) && (NetworkInfo.State.CONNECTED == state)) {
                synchronized (helper.connectLock) {
                    helper.connectLock.notifyAll();
                }
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

            Logger.debug();

            boolean hasError = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR);
            if (!hasError) {
                Logger.debug();
            } else {
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                Logger.debug();
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    Logger.debug();
                    // Checks framework SSID is same as current connected AP.
                    String currentSsid = wifiManager.getConnectionInfo().getSSID();
                    Logger.debug();
                    // The stored ssid is unquoted, so it is wrapped to match the quoted form
                    // compared against the current connection's SSID.
                    if (WifiHelper.quote(ssid).equals(currentSsid)) {
                        synchronized (helper.connectLock) {
                            // The flag is set while holding connectLock and before notifyAll, so
                            // the waiting connect sees it as soon as it reacquires the lock.
                            helper.authFailed = true;
                            helper.connectLock.notifyAll();
                        }
                    }
                }
            }
        }
    }
}
