/*
 * Wraps one StatusFlags value as an event; info is public and mutable, and toString prints it.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;

public class BatteryTemperatureEvent {
	public StatusFlags info;

	public BatteryTemperatureEvent(StatusFlags flags) {
		info = flags;
	}

	@Override
	public String toString() {
		return "BatteryTemperatureExceptionEvent [info=" + info + "]";
	}
}
