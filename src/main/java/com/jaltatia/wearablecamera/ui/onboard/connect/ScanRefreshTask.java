/*
 * Runs one Wi-Fi scan cycle for ScanDeviceFragment: with no loading dialog showing, it shows the
 * progress bar and starts a scan, keeping its id in connectId for onPause to cancel; during a
 * connect attempt it just retries in five seconds.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.utils.Logger;

final class ScanRefreshTask implements Runnable {
    final ScanDeviceFragment fragment;

    ScanRefreshTask(ScanDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Logger.debug();
        if (fragment.loadingDialog == null || !fragment.loadingDialog.isShowing()) {
            fragment.setProgressVisible(true);
            fragment.connectId = WifiDeviceManager.getInstance().queryWifiState();
            return;
        }
        fragment.handler.removeCallbacks(fragment.refreshTask);
        fragment.handler.postDelayed(fragment.refreshTask, 5000);
    }
}
