package com.jaltatia.wearablecamera.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;

/**
 * GATT events of one BleTransport: discovers services once connected, picks the characteristics,
 * confirms the notification descriptor, queues notified data as responses and sends the rest of a
 * command chunk by chunk.
 */
@SuppressLint("NewApi")
final class GattCallback extends BluetoothGattCallback {
	final BleTransport transport;

	GattCallback(BleTransport transport) {
		super();
		this.transport = transport;
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		}
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		transport.serviceDiscovered = true;
		BleTransport.discoverCharacteristics(transport);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		synchronized (transport.lock2) {
			if (transport.connectState == 1) {
				transport.connectState = 2;
				transport.lock2.notify();
			}
		}
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		transport.responseQueue.offer(characteristic.getValue());
	}

	/**
	 * Sends the next mtuSize chunk of the command until the whole buffer is written.
	 */
	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		transport.writeOffset += transport.mtuSize;
		if (transport.writeBuffer != null && transport.writeOffset < transport.writeLength) {
			characteristic.setValue(Arrays.copyOfRange(transport.writeBuffer, transport.writeOffset,
					Math.min(transport.writeLength, transport.writeOffset + transport.mtuSize)));
			gatt.writeCharacteristic(characteristic);
		}
	}
}
