/*
 * Command base for this camera that supplies a CameraSettingsAccessor as its profiler and, on
 * start, resets the CameraConnection obtained from deviceContext.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProfiler;

public final class CameraSettingsManager extends CameraCommandBase {
	public CameraSettingsManager(DeviceContext context) {
		super(context);
	}

	@Override
	protected final DeviceProfiler createQueue() {
		return new CameraSettingsAccessor(this);
	}

	@Override
	protected final void onStart() {
		((CameraConnection) deviceContext.getConnection()).reset();
	}
}
