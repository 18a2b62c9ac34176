package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.CommandFactory;
import com.jaltatia.wearablecamera.core.ConnectionManager;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProtocol;
import com.jaltatia.wearablecamera.core.beans.DeviceInfo;
import com.jaltatia.wearablecamera.core.download.Downloader;
import com.jaltatia.wearablecamera.httpdevice.download.HttpDownloader;

/**
 * <p>Base class for http camera .
 */
public abstract class HttpCameraBase extends DeviceContext {

	public HttpCameraBase(DeviceInfo info) {
		super(info);
	}

	/**
	 * The new connection reads the device IP from this context when it is constructed, so the
	 * device bean must hold the IP before this is called.
	 */
	@Override
	protected final ConnectionManager createConnectionManager() {
		return new HttpDeviceConnection(this);
	}

	@Override
	protected final DeviceProtocol createProtocol() {
		return new HttpDeviceProtocol();
	}

	@Override
	protected final CommandFactory getCommandFactory() {
		// One shared factory instance serves every HTTP camera.
		return HttpCommandFactory.INSTANCE;
	}

	@Override
	protected final Downloader createDownloader() {
		return new HttpDownloader(this);
	}

}
