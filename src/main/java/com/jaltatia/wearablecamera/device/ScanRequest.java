/*
 * Status message linking a WifiTask to a RequestStatus and an optional payload.
 */
package com.jaltatia.wearablecamera.device;

public final class ScanRequest {

    final WifiTask task;

    Object payload;

    RequestStatus state;

    public ScanRequest(WifiTask stt) {
        task = stt;
    }
}
