/*
 * Wakes every thread waiting on the helper's scanLock once new scan results are reported;
 * WifiHelper.scan and connect register it around their scan loops.
 */
package com.jaltatia.wearablecamera.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jaltatia.wearablecamera.utils.Logger;

final class ScanResultReceiver extends BroadcastReceiver {

    final WifiHelper helper;

    ScanResultReceiver(WifiHelper w) {
        helper = w;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug();
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // notifyAll needs the monitor held, so the lock is taken just to signal.
            synchronized (helper.scanLock) {
                helper.scanLock.notifyAll();
            }
        }
    }
}
