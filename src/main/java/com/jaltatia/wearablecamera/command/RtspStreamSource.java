/*
 * Names the camera's live stream as an RTSP URL built from the device IP with a /live path.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.ControlTaskBase;
import com.jaltatia.wearablecamera.core.DeviceContext;

public final class RtspStreamSource extends ControlTaskBase {
    public RtspStreamSource(DeviceContext ctx) {
        super(ctx);
    }

    @Override
    public final String getName() {
        return "rtsp://" + this.deviceContext.getDeviceBean().ip + "/live";
    }
}
