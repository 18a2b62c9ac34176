/*
 * Callable that returns the camera connection's socket connection. When the connection is not
 * connected, it first opens the Wi-Fi data channel through CameraCommands with the current
 * session.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.TransportType;

import java.util.concurrent.Callable;

final class WifiConnectTask implements Callable {
	final MediaDownloader downloader;
	final boolean forceReconnect;

	WifiConnectTask(MediaDownloader dataDownloader) {
		super();
		downloader = dataDownloader;
		// Always false for tasks built by this constructor, so an existing connection is reused
		// and the reset branch never runs.
		forceReconnect = false;
	}

	@Override
	public final Object call() throws DataChannelException {
		CameraConnection connection = (CameraConnection) downloader.deviceContext.getConnection();
		if (connection.isConnected()) {
			if (!forceReconnect) {
				return connection.getSocketConnection();
			} else {
				connection.reset();
			}
		}

		((CameraCommands) downloader.channel).openDataChannel(TransportType.WIFI, connection.getChannel(TransportType.WIFI), (CameraModeState) downloader.deviceContext.getSession());
		connection.getConnectionState();
		return connection.getSocketConnection();
	}
}
