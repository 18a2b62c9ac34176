package com.jaltatia.wearablecamera.command;

/**
 * Wakes the thread waiting in BleTransport.open() when the connect takes too long.
 */
final class ConnectTimeoutTask implements Runnable {
	final BleTransport transport;

	ConnectTimeoutTask(BleTransport transport) {
		super();
		this.transport = transport;
	}

	@Override
	public final void run() {
		synchronized (transport.lock2) {
			transport.lock2.notify();
		}
	}
}
