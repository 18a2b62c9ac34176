/*
 * Supplies the camera-specific parts of a DeviceContext: an RTSP stream module, a settings
 * manager, a media downloader, a CameraConnection, a command set, a base downloader and the
 * default mode session. Each create method builds a new object, except createDefaultSession, which
 * returns the shared CameraModeState.DEFAULT.
 */
package com.jaltatia.wearablecamera.command;

import android.content.Context;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ConnectionManager;
import com.jaltatia.wearablecamera.core.ControlTaskBase;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.download.BaseDownloader;

public final class CameraDevice extends DeviceContext {
    private String cameraName;

    public CameraDevice(DevInfo bean) {
        super(bean);
    }

    @Override
    protected final ControlTaskBase createCameraModule() {
        return new RtspStreamSource(this);
    }

    @Override
    protected final String getDeviceName(Context context) {
        // Looks the localised name up once and caches it; later calls ignore their context
        // argument.
        if (this.cameraName == null) {
            this.cameraName = context.getString(R.string.common_type_camera);
        }
        return this.cameraName;
    }

    @Override
    protected final CameraCommandBase createSystemModule() {
        return new CameraSettingsManager(this);
    }

    @Override
    protected final DownloadManager createStorageModule() {
        return new MediaDownloader(this);
    }

    @Override
    protected final ConnectionManager createConnection() {
        return new CameraConnection(this);
    }

    @Override
    protected final RemoteApi createChannel() {
        return new CameraCommands();
    }

    @Override
    protected final Session createDefaultSession() {
        // DEFAULT holds value 0, which CameraModeState.isValid treats as invalid.
        return CameraModeState.DEFAULT;
    }

    @Override
    protected final BaseDownloader createDownloader() {
        return new BaseDownloader(this);
    }
}
