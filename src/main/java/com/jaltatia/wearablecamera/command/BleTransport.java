/*
 * Opens a Bluetooth LE GATT link to the camera and uses it as a text command channel. open()
 * connects with gattCallback and waits on lock2 until discoverCharacteristics picks a command and
 * a data characteristic. It then enables notifications on the data characteristic and waits on
 * lock2 again, and it fails unless connectState has become 2. write() sends the first chunk of a
 * command, at most mtuSize bytes, and keeps the whole command with an offset and a length. read()
 * blocks until a byte array is placed on responseQueue and decodes it as a String.
 */
package com.jaltatia.wearablecamera.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.TransportType;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public final class BleTransport extends CommandChannel {
	/**
	 * Service and characteristic pair on the standard Bluetooth base UUID; when this service is
	 * matched first, the chunk size becomes 509 bytes.
	 */
	static final UUID GENERIC_SERVICE_UUID = UUID.fromString("00000000-0000-1000-8000-00805f9b34fb");
	static final UUID CONTROL_CHAR_UUID = UUID.fromString("00001111-0000-1000-8000-00805f9b34fb");
	static final UUID DATA_CHAR_UUID = UUID.fromString("00003333-0000-1000-8000-00805f9b34fb");
	/**
	 * Second service and characteristic pair, used when its service comes before the first one in
	 * the discovered list; it sets a chunk size of 18 bytes.
	 */
	static final UUID LEGACY_SERVICE_UUID = UUID.fromString("00000000-616d-6261-5f69-645f62617365");
	static final UUID LEGACY_CONTROL_CHAR_UUID = UUID.fromString("11111111-616d-6261-5f69-645f62617365");
	static final UUID LEGACY_DATA_CHAR_UUID = UUID.fromString("33333333-616d-6261-5f69-645f62617365");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it asks the peripheral to push changes of the data characteristic.
	 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Monitor that open() waits on, for discovery and then for the descriptor write;
	 * discoverCharacteristics notifies it.
	 */
	final Object lock2 = new Object();
	byte[] writeBuffer;
	int writeOffset;
	int writeLength;
	ScheduledFuture timeoutFuture;
	/**
	 * 0 while connecting, set to 1 just before the descriptor write, and required to be 2 when
	 * open() finishes.
	 */
	int connectState;
	/**
	 * Static single-thread scheduler shared by every instance, used here for the 5-second connect
	 * timeout task.
	 */
	static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private String deviceAddress;
	BluetoothDevice device;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic dataCharacteristic;
	BluetoothGattCharacteristic commandCharacteristic;
	/**
	 * Bounded to 32 entries by the constructor; read() takes byte arrays from it.
	 */
	LinkedBlockingQueue responseQueue;
	final BluetoothGattCallback gattCallback;
	boolean serviceDiscovered;
	/**
	 * Chunk limit chosen by discovery, either 509 or 18, that caps how much of a command write()
	 * sends in one characteristic write.
	 */
	int mtuSize;
	Context context;

	public BleTransport() {
		super(TransportType.BLE);
		connectState = 0;
		responseQueue = new LinkedBlockingQueue(32);
		gattCallback = new GattCallback(this);
		serviceDiscovered = false;
		context = WearableCameraApplication.getInstance();
	}

	/**
	 * Picks the command and data characteristics from the first known service
	 * and wakes the thread waiting in {@link #open()}.
	 */
	static void discoverCharacteristics(BleTransport transport) {
		List<BluetoothGattService> services = transport.gatt.getServices();
		// Both are cleared first, so a service list with neither known service leaves them null
		// and open() then throws code 2.
		transport.commandCharacteristic = null;
		transport.dataCharacteristic = null;
		for (BluetoothGattService service : services) {
			String serviceMessage = "Service: " + service.getUuid().toString();
			Logger.flush();
			if (service.getUuid().equals(GENERIC_SERVICE_UUID)) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					String characteristicMessage = "characteristic0: " + characteristic.getUuid().toString();
					Logger.flush();
					if (characteristic.getUuid().equals(CONTROL_CHAR_UUID)) {
						transport.commandCharacteristic = characteristic;
					}
					if (characteristic.getUuid().equals(DATA_CHAR_UUID)) {
						transport.dataCharacteristic = characteristic;
					}
				}
				// With this service, a 1200-byte command sends bytes 0–508 in its first write.
				transport.mtuSize = 509;
				break;
			}
			// Services that match neither UUID are skipped; the loop stops at the first known
			// service, so a later one is never examined.
			if (!service.getUuid().equals(LEGACY_SERVICE_UUID)) {
				continue;
			}
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				String characteristicMessage = "characteristic1: " + characteristic.getUuid().toString();
				Logger.flush();
				if (characteristic.getUuid().equals(LEGACY_CONTROL_CHAR_UUID)) {
					transport.commandCharacteristic = characteristic;
				}
				if (characteristic.getUuid().equals(LEGACY_DATA_CHAR_UUID)) {
					transport.dataCharacteristic = characteristic;
				}
			}
			transport.mtuSize = 18;
			break;
		}
		// Notification happens even when nothing matched, so open() wakes at once and reports the
		// missing characteristics instead of waiting the full 15 seconds.
		synchronized (transport.lock2) {
			transport.lock2.notify();
		}
	}

	@Override
	public final int write(byte[] data) {
		// Without a command characteristic nothing is sent, and the return value is 0 in both
		// cases.
		if (commandCharacteristic != null) {
			// A private copy is kept, so the caller's array can change after the call without
			// affecting the chunks still to be sent.
			writeBuffer = Arrays.copyOf(data, data.length);
			writeOffset = 0;
			writeLength = writeBuffer.length;
			// Example: with mtuSize 18 and a 40-byte command, bytes 0–17 go out now while
			// writeOffset stays 0 and writeLength is 40.
			commandCharacteristic.setValue(Arrays.copyOfRange(writeBuffer, 0, Math.min(writeLength, mtuSize)));
			gatt.writeCharacteristic(commandCharacteristic);
		}

		return 0;
	}

	@Override
	public final String read() throws ChannelException {
		try {
			// take() blocks with no time limit until an array arrives.
			byte[] data = (byte[]) responseQueue.take();
			if (data != null) {
				return new String(data);
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		// Reached when the wait is interrupted, since the queue cannot hold null; the caller gets
		// code 4.
		throw new ChannelException(4, "IOException");
	}

	public final void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	@Override
	protected final int open() throws ChannelException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			throw new ChannelException(-1, "BT not enabled");
		}

		// Reset so a reopen does not reuse the state of an earlier connection.
		connectState = 0;
		String connectMessage = "Connnect device: " + deviceAddress;
		Logger.flush();
		device = adapter.getRemoteDevice(deviceAddress);
		Logger.flush();
		// autoConnect false asks for a direct connection attempt rather than waiting in the
		// background for the device to appear.
		gatt = device.connectGatt(context, false, gattCallback);
		Logger.flush();
		timeoutFuture = scheduler.schedule(new ConnectTimeoutTask(this), 5, TimeUnit.SECONDS);
		try {
			synchronized (lock2) {
				// Waits up to 15 seconds for the discovery notify; a timeout or an interrupt falls
				// through to the characteristic check below.
				lock2.wait(15 * 1000);
			}
		} catch (InterruptedException ex) {

		}

		if (commandCharacteristic == null || dataCharacteristic == null) {
			Logger.error(TAG, "Can't find target amba characteristics");
			throw new ChannelException(2, "Can't find target amba characteristics");
		}

		Logger.flush();
		// This only enables local delivery of notifications; the descriptor write below tells the
		// device to send them.
		gatt.setCharacteristicNotification(dataCharacteristic, true);
		try {
			synchronized (lock2) {
				// Set inside the lock before the descriptor write, so the state is in place before
				// any notify on lock2 can run.
				connectState = 1;
				BluetoothGattDescriptor descriptor = dataCharacteristic.getDescriptor(CCCD_UUID);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				lock2.wait(15 * 1000);
			}
		} catch (InterruptedException ex) {
		}

		if (connectState != 2) {
			Logger.error(TAG, "Can't write descriptor characteristics");
			throw new ChannelException(2, "Can't write descriptor characteristics");
		}

		return 0;
	}

	@Override
	protected final void close() {
		// The reference is cleared after closing, so a second close() does nothing.
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}
}
