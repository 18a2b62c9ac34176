package com.jaltatia.wearablecamera.core;

/**
 * Plain message on the device's bus: type 257 settings reloaded, 259 profiling done, 263
 * collections fetched; result 0 on success and -1 on failure.
 */
public final class EventMessage {
	public int type;
	public int result;

	public EventMessage(int type, int result) {
		this.type = type;
		this.result = result;
	}
}
