/*
 * Camera device that plugs camera-specific parts into HttpCameraBase through its factory hooks:
 * CameraUrlBuilder for control, CameraSettings for system commands and CameraHttpTransfer for
 * storage. The display name comes from the common_type_camera string resource. It is loaded on the
 * first call and cached in cameraName, so later calls do not read the Context they are given.
 */
package com.jaltatia.wearablecamera.transfer.camera;

import android.content.Context;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ControlTaskBase;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.httpdevice.HttpCameraBase;

public final class CameraDevice extends HttpCameraBase {
    private String cameraName;

    public CameraDevice(DevInfo bean) {
        super(bean);
    }

    @Override
    protected final ControlTaskBase createCameraModule() {
        return new CameraUrlBuilder(this);
    }

    @Override
    protected final String getDeviceName(Context context) {
        if (null == cameraName) {
            cameraName = context.getString(R.string.common_type_camera);
        }

        return cameraName;
    }

    @Override
    protected final CameraCommandBase createSystemModule() {
        return new CameraSettings(this);
    }

    @Override
    protected final DownloadManager createStorageModule() {
        return new CameraHttpTransfer(this);
    }
}
