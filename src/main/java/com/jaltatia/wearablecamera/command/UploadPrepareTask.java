/*
 * Callable that passes its command channel, session and record to CameraCommands.getFileName and
 * returns the result, which MediaDownloader.prepareUpload casts to String. It runs through
 * executeTask; prepareUpload unwraps and rethrows an InvalidReturnException thrown here, and turns
 * any other failure into a null result.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class UploadPrepareTask implements Callable {
	final CommandChannel camera;
	final MediaDownloader downloader;
	final Session settings;
	final DownloadRecord media;

	UploadPrepareTask(MediaDownloader dataDownloader, CommandChannel cameraConnection, Session cameraSettings, DownloadRecord video) {
		super();
		downloader = dataDownloader;
		camera = cameraConnection;
		settings = cameraSettings;
		media = video;
	}

	@Override
	public final Object call() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		RemoteApi remote = downloader.channel;
		return CameraCommands.getFileName(camera, settings, media);
	}
}
