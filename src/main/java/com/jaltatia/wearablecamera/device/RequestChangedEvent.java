/*
 * Event carrying a DevRequest; its toString names the request for logging.
 */
package com.jaltatia.wearablecamera.device;

public final class RequestChangedEvent {

    public DevRequest request;

    @Override
    public final String toString() {
        return "RequestChangedEvent [req=" + request + "]";
    }
}
