/*
 * Callable that MediaDownloader.disconnectCamera runs through executeTask and waits on. It calls
 * CameraCommands.checkToken on the Wi-Fi channel with the current session, then resets the camera
 * connection and returns 0.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.TransportType;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class CameraSyncTask implements Callable {
	final MediaDownloader downloader;

	CameraSyncTask(MediaDownloader dataDownloader) {
		super();
		downloader = dataDownloader;
	}

	@Override
	public final Object call() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		CameraConnection connection = (CameraConnection) downloader.deviceContext.getConnection();
		RemoteApi remote = downloader.channel;
		// If checkToken throws, the reset below is skipped and the exception reaches
		// disconnectCamera wrapped in an ExecutionException.
		CameraCommands.checkToken(connection.getChannel(TransportType.WIFI), (CameraModeState) downloader.deviceContext.getSession());
		connection.reset();
		return 0;
	}
}
