/*
 * Camera system command module with no start-up work in onStart. It supplies CameraParams as its
 * profiler and passes itself as the command object through which settings are applied.
 */
package com.jaltatia.wearablecamera.transfer.camera;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProfiler;

public final class CameraSettings extends CameraCommandBase {
    public CameraSettings(DeviceContext context) {
        super(context);
    }

    @Override
    protected final void onStart() {

    }

    @Override
    protected final DeviceProfiler createQueue() {
        return new CameraParams(this);
    }
}
