/*
 * Carries one found device through the service's handler; when run, it passes the scan callback's
 * service and the device to TpBluetoothService.handleFoundDevice.
 */
package com.jaltatia.wearablecamera.app.service;

import android.bluetooth.BluetoothDevice;

final class DeviceFoundRunnable implements Runnable {

    DeviceFoundRunnable(BluetoothScanCallback outer, BluetoothDevice device) {
        this.outer = outer;
        this.device = device;
    }

    final BluetoothScanCallback outer;
    final BluetoothDevice device;

    @Override
    public final void run() {
        TpBluetoothService.handleFoundDevice(outer.service, device);
    }
}
