/*
 * Kinds of link a device connection may use, plus UNKNOWN.
 */
package com.jaltatia.wearablecamera.core;

public enum TransportType {
	UNKNOWN, WIFI, BLE, BT,
}
