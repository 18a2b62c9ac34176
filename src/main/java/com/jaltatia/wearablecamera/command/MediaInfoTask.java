/*
 * Callable that passes its command channel, session and record to CameraCommands.fetchFileSizes
 * and returns that same record. MediaDownloader.fetchMediaInfo runs it through executeTask and
 * reads the result with get(), so any exception thrown here comes back wrapped in an
 * ExecutionException, and the caller then keeps its original record.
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

final class MediaInfoTask implements Callable {
	final CommandChannel camera;
	final MediaDownloader downloader;
	final Session settings;
	final DownloadRecord media;

	MediaInfoTask(MediaDownloader dataDownloader, CommandChannel cameraConnection, Session cameraSettings, DownloadRecord video) {
		super();
		downloader = dataDownloader;
		camera = cameraConnection;
		settings = cameraSettings;
		media = video;
	}

	@Override
	public final Object call() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		RemoteApi remote = downloader.channel;
		CameraCommands.fetchFileSizes(camera, settings, media);
		// Returns the same object that fetchFileSizes received; MediaDownloader.openStream then
		// checks its finished flag.
		return media;
	}
}
