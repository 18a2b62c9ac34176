/*
 * Posted on the presenter's main-thread handler after the device accepts new Wi-Fi settings. Each
 * run starts one more connectWifi attempt while retryCount is below nine, and stores the new
 * request id so later results can be matched.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.utils.Logger;

final class ReconnectTask implements Runnable {
    final WifiConnectPresenter presenter;

    ReconnectTask(WifiConnectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        String message = "start reconnect wifi " + presenter.retryCount;
        Logger.flush();
        if (presenter.retryCount < 9) {
            presenter.retryCount++;
            presenter.requestId = WifiDeviceManager.getInstance().connectWifi(presenter.targetSsid, presenter.targetPassword);
        }
        presenter.handler.removeCallbacks(this);
    }
}
