/*
 * Picks the concrete DeviceContext for a device description and returns null when none applies.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.device.dock.DockDevice;
import com.jaltatia.wearablecamera.utils.Logger;

public class DeviceContextFactory {

    private static final String TAG = DeviceContextFactory.class.getSimpleName();

    public static DeviceContext create(DevInfo devInfo) {

        if (devInfo == null) {
            // A null description fails fast here, before any of its flags are read.
            throw new NullPointerException();
        }

        DeviceContext deviceContext;

        // Checked in this order, so a description reporting several kinds becomes a TCP camera
        // first, then an HTTP camera, then a dock.
        if (devInfo.isCameraTcp()) {
            deviceContext = new com.jaltatia.wearablecamera.command.CameraDevice(devInfo);
        } else if (devInfo.isCameraHttp()) {
            deviceContext = new com.jaltatia.wearablecamera.transfer.camera.CameraDevice(devInfo);
        } else if (devInfo.isSmartCharger()) {
            deviceContext = new DockDevice(devInfo);
        } else {
            Logger.error(TAG, "cann't create dev context");
            deviceContext = null;
        }
        return deviceContext;
    }

}
