package com.jaltatia.wearablecamera.core;

/**
 * Result of a DeviceMonitor request (request id with the high bit set), posted on the device's
 * bus instead of a CommandEvent.
 */
public final class DeviceEvent {
	public int deviceId;
	public int command;
	public int errno;
	public Object data;

	public DeviceEvent(int deviceId, int command, int errno, Object data) {
		this.deviceId = deviceId;
		this.command = command;
		this.errno = errno;
		this.data = data;
	}
}
