package com.jaltatia.wearablecamera.app.service;

final class ScanTimeoutRunnable implements Runnable {

    ScanTimeoutRunnable(TpBluetoothService service) {
        this.service = service;
    }

    final TpBluetoothService service;

    @Override
    public final void run() {
        // The scan is stopped before access$300 runs on the same service.
        service.stopScan();
        TpBluetoothService.access$300(service);
    }
}
