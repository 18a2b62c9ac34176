/*
 * Supplies the HTTP variant of a device context. The superclass uses these factory methods to
 * build the connection manager, remote API client, default session and downloader. Each is final,
 * so subclasses inherit this wiring and cannot replace any of the four parts.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.ConnectionManager;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.download.BaseDownloader;
import com.jaltatia.wearablecamera.device.download.DownloadTaskStrategy;

/**
 * <p>Base class for http camera .
 */
public abstract class HttpCameraBase extends DeviceContext {

	public HttpCameraBase(DevInfo info) {
		super(info);
	}

	@Override
	protected final ConnectionManager createConnection() {
		// Passes this context so the connection can read the device IP when it builds its server
		// URL.
		return new HttpDeviceConnection(this);
	}

	@Override
	protected final RemoteApi createChannel() {
		return new CameraJsonClient();
	}

	@Override
	protected final Session createDefaultSession() {
		// One shared empty token serves every HTTP camera.
		return OwnerToken.EMPTY;
	}

	@Override
	protected final BaseDownloader createDownloader() {
		return new DownloadTaskStrategy(this);
	}

}
