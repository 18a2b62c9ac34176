/*
 * Carries one event from the Bluetooth service as an integer type and an optional payload; the
 * one-argument constructor makes type 1 with no data.
 */
package com.jaltatia.wearablecamera.app.service;

public final class BluetoothEvent {

    public BluetoothEvent(TpBluetoothService service) {
        this(service, 1, null);
    }

    public BluetoothEvent(TpBluetoothService service, int type, Object data) {
        this.service = service;
        this.type = type;
        this.data = data;
    }

    final TpBluetoothService service;
    public int type;
    public Object data;

    @Override
    public final String toString() {
        // Only the type is printed, so the payload never shows in this text.
        return String.format("BluetoothEvent [type=%s]", type);
    }
}
