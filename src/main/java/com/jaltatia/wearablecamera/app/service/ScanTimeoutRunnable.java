package com.jaltatia.wearablecamera.app.service;

final class ScanTimeoutRunnable implements Runnable {

    ScanTimeoutRunnable(TpBluetoothService service) {
        this.service = service;
    }

    final TpBluetoothService service;

    @Override
    public final void run() {
        // The scan is stopped before dispatchScanStopped runs on the same service.
        service.stopScan();
        TpBluetoothService.dispatchScanStopped(service);
    }
}
