/*
 * Describes a dock as an HTTP device by supplying the base class's module factories. It has no
 * camera-control module, uses DockDataSource for system commands and DockSettingsManager for
 * storage, and uses a plain DeviceMonitor. The display name comes from the common_type_dock string
 * resource and is cached after the first lookup.
 */
package com.jaltatia.wearablecamera.device.dock;

import android.content.Context;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ControlTaskBase;
import com.jaltatia.wearablecamera.core.DeviceMonitor;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.httpdevice.HttpCameraBase;

public final class DockDevice extends HttpCameraBase {

    public DockDevice(DevInfo devInfo) {
        super(devInfo);
    }

    private String dockName;

    @Override
    protected final ControlTaskBase createCameraModule() {
        // A dock has no camera-control module, so none is created.
        return null;
    }

    @Override
    protected final String getDeviceName(Context context) {
        // Resolved on first use because a Context is only available at this call. Later calls
        // reuse the first result even when a different Context is passed.
        if (dockName == null) {
            dockName = context.getString(R.string.common_type_dock);
        }
        return dockName;
    }

    @Override
    protected final CameraCommandBase createSystemModule() {
        return new DockDataSource(this);
    }

    @Override
    protected final DownloadManager createStorageModule() {
        return new DockSettingsManager(this);
    }

    @Override
    protected final DeviceMonitor createDeviceMonitor() {
        return new DeviceMonitor(this);
    }
}
