/*
 * Binder that only carries the TpBluetoothService passed to its constructor.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.Binder;

public final class LocalBinder extends Binder {

    public LocalBinder(TpBluetoothService service) {
        this.service = service;
    }

    final TpBluetoothService service;
}
