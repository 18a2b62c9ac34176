/*
 * Outcome codes of WifiHelper.connect; NONE means connected or already connected.
 */
package com.jaltatia.wearablecamera.device;

public enum ConnectResult {

    NONE,
    CANCELED,
    AUTH,
    UNKNOWN,
    NO_DEVICE,
    ENABLE,
    TIMEOUT
}
