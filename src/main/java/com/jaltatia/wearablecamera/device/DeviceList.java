/*
 * Holds a raw device list in one public field, null until assigned.
 */
package com.jaltatia.wearablecamera.device;

import java.util.List;

public final class DeviceList {

    public List devices;
    
    public DeviceList() {
    }
}
