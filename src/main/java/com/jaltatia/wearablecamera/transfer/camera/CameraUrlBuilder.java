package com.jaltatia.wearablecamera.transfer.camera;

import com.jaltatia.wearablecamera.core.ControlTaskBase;
import com.jaltatia.wearablecamera.core.DeviceContext;

import java.util.Locale;

/**
 * Builds the camera control endpoint on the same port 9999 as the transfer URLs.
 */
public final class CameraUrlBuilder extends ControlTaskBase {

    public CameraUrlBuilder(DeviceContext context) {
        super(context);
    }


    @Override
    public final String getName() {
        return String.format(Locale.US, "http://%1$s:%2$d/camera",
                deviceContext.getDeviceBean().ip, 9999);
    }
}
