/*
 * Connection lifecycle states, with UNKNOWN next to the four transition stages.
 */
package com.jaltatia.wearablecamera.core;

public enum ConnectionState {
	UNKNOWN, DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING,
}
