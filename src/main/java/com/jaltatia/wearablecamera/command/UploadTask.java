/*
 * Callable that returns the result of CameraCommands.deleteFile for its command channel, session
 * and record. MediaDownloader.runUpload runs it once the file bytes have been streamed, casts the
 * result to Integer and counts only 0 as success. Any exception thrown here makes runUpload log
 * the error and return false.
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

final class UploadTask implements Callable {
	final CommandChannel camera;
	final MediaDownloader downloader;
	final Session settings;
	final DownloadRecord media;

	UploadTask(MediaDownloader dataDownloader, CommandChannel cameraConnection, Session cameraSettings, DownloadRecord video) {
		super();
		downloader = dataDownloader;
		camera = cameraConnection;
		settings = cameraSettings;
		media = video;
	}

	@Override
	public final Object call() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
		RemoteApi remote = downloader.channel;
		return CameraCommands.deleteFile(camera, settings, media);
	}
}
