/*
 * Receives Bluetooth LE scan results, logs each device's name and signal strength, and hands the
 * device to the owning service's handler inside a DeviceFoundRunnable instead of processing it
 * within this callback.
 */
package com.jaltatia.wearablecamera.app.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jaltatia.wearablecamera.utils.Logger;

final class BluetoothScanCallback implements BluetoothAdapter.LeScanCallback {

    BluetoothScanCallback(TpBluetoothService service) {
        this.service = service;
    }

    final TpBluetoothService service;

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logger.info(TpBluetoothService.TAG, String.format("onLeScan: %s, RSSI: %d", device.getName(), rssi));
        service.handler.post(new DeviceFoundRunnable(this, device));
    }
}
