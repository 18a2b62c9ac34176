/*
 * Moves media between the phone and the camera over the camera's socket data channel. Every camera
 * command is wrapped in a FutureTask, passed to executeTask and awaited with get(). processRecord
 * hashes a local file, opens the data channel's output stream, runs the prepare command, streams
 * the bytes with progress, runs the command wrapped by UploadTask, and reports the outcome to the
 * TaskListener. openStream connects the channel and fetches media info before it returns the
 * channel's input stream. Both executor getters create one single-thread executor on first use and
 * share it.
 */
package com.jaltatia.wearablecamera.command;

import android.os.SystemClock;

import com.jaltatia.wearablecamera.core.CollectionListCache;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.TaskListener;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.DownloadCache;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.device.download.ImageDownloadManager;
import com.jaltatia.wearablecamera.device.download.ImageDownloadService;
import com.jaltatia.wearablecamera.device.download.ImageDownloader;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class MediaDownloader extends DownloadManager {
	ExecutorService executor;

	public MediaDownloader(DeviceContext context) {
		super(context);
	}

	/**
	 * Copies the file into the stream, reporting progress at most every 500 ms.
	 * Returns true when the end of the file is reached or the listener is cancelled.
	 */
	private static boolean copyWithProgress(File src, OutputStream output, TaskListener listener) {
		// A null stream means the data channel could not be opened, and this counts as a failure.
		if (output == null) {
			return false;
		}

		long length = src.length();
		// A missing or empty file has length 0, so it fails here, which also prevents a division
		// by zero in the progress calculation.
		if (length == 0) {
			return false;
		}

		long lastTime = SystemClock.uptimeMillis();
		BufferedInputStream input = null;
		try {
			// Reads go through a 500 KiB buffer and are copied in 2 KiB chunks.
			input = new BufferedInputStream(new FileInputStream(src), 500 * 1024);
			byte buffer[] = new byte[2048];
			long totalRead = 0L;
			int lastProgress = 0;
			int progress = 0;
			do {
				int read = input.read(buffer);
				// Both end of file and cancellation return true; processRecord tells them apart by
				// checking listener.isCancelled() afterwards.
				if (read < 0 || listener.isCancelled())
					return true;
				output.write(buffer, 0, read);
				totalRead += read;
				// Example: for a 1,000,000-byte file, after 501,760 bytes have been read the
				// progress is 50.
				progress = (int) (totalRead * 100L / length);
				long now = SystemClock.uptimeMillis();
				// A percentage is reported once at least 500 ms have passed or it reaches 100, and
				// only when it has changed; it is delivered through listener.onError.
				if (((now - lastTime >= 500L) || (progress == 100)) && (progress != lastProgress)) {
					listener.onError(progress);
					lastProgress = progress;
					lastTime = now;
				}
			} while (true);
		} catch (Exception ex) {
			// Any read or write failure returns false, and processRecord then calls onCancel.
			return false;
		} finally {
			try {
				input.close();
			} catch (Exception ex) {

			}
		}
	}

	private boolean runUpload(boolean cancel, DownloadRecord media) {
		// On cancel only the socket data channel is closed, and no command is sent.
		if (cancel) {
			getDataChannel().close();
			return false;
		}

		CommandChannel connection = deviceContext.getActiveConnection();
		Session session = deviceContext.getSession();
		FutureTask uploadTask = new FutureTask(new UploadTask(this, connection, session, media));
		executeTask(uploadTask);
		try {
			// Only a task result of 0 counts as success; any exception while waiting returns
			// false.
			int result = (Integer) uploadTask.get();
			return result == 0;
		} catch (Exception ex) {
			Logger.error(TAG, "Failed to wait finish upload task.", ex);
		}

		return false;
	}

	/**
	 * If the task fails, the record passed in is returned unchanged.
	 */
	private DownloadRecord fetchMediaInfo(DownloadRecord media) {
		CommandChannel connection = deviceContext.getActiveConnection();
		Session session = deviceContext.getSession();
		FutureTask fetchInfoTask = new FutureTask(new MediaInfoTask(this, connection, session, media));
		executeTask(fetchInfoTask);
		try {
			media = (DownloadRecord) fetchInfoTask.get();
		} catch (Exception ex) {
			Logger.error(TAG, "Failed to get media");
		}

		return media;
	}

	private String prepareUpload(DownloadRecord media) throws InvalidReturnException {
		CommandChannel connection = deviceContext.getActiveConnection();
		Session session = deviceContext.getSession();
		FutureTask upstreamTask = new FutureTask(new UploadPrepareTask(this, connection, session, media));
		executeTask(upstreamTask);
		try {
			return (String) upstreamTask.get();
		} catch (Exception ex) {
			// The task's InvalidReturnException arrives wrapped in an ExecutionException; it is
			// unwrapped and rethrown so processRecord can report its returnValue. Any other
			// failure returns null.
			if (ex.getCause() instanceof InvalidReturnException) {
				throw ((InvalidReturnException) ex.getCause());
			} else {
				Logger.error(TAG, "Failed to wait prepare upload task.");
			}
		}

		return null;
	}

	private synchronized SocketConnection getDataChannel() {
		return (SocketConnection) ((CameraConnection) deviceContext.getConnection()).getSocketConnection();
	}

	/**
	 * Returns null when the connect task fails.
	 */
	private SocketConnection connectDataChannel() {
		FutureTask connectTask = new FutureTask(new WifiConnectTask(this));
		executeTask(connectTask);
		SocketConnection channel = null;
		try {
			channel = (SocketConnection) connectTask.get();
		} catch (Exception ex) {
			Logger.error(TAG, "Failed to connect data channel");
		}
		return channel;
	}

	private OutputStream openDataStream() {
		try {
			SocketConnection channel = connectDataChannel();
			return channel != null ? channel.getOutputStream() : null;
		} catch (DataChannelException ex) {
			Logger.error(TAG, "Failed to connect data channel", ex);
		}

		return null;
	}

	private ExecutorService createExecutor() {
		return Executors.newSingleThreadExecutor(new DataThreadFactory(this));
	}

	@Override
	protected final CollectionListCache createCollectionListCache() {
		return null;
	}

	@Override
	public final InputStream openStream(String uri, DownloadRecord media) {
		// Cleared first, so a stream is returned only if the record comes back from fetchMediaInfo
		// with finished set.
		media.finished = false;

		SocketConnection channel = connectDataChannel();

		try {
			media = fetchMediaInfo(media);
		} catch (Exception ex) {
				Logger.error(TAG, "Failed to get meta info");
		}

		return media.finished && channel != null? channel.getInputStream() : null;
	}

	@Override
	public final String resolveUri(MediaInfo source) {
		// A source path ending in ".MP4" becomes the same path ending in "_L.TPV", after the rtsp
		// scheme and the device IP; other paths keep their names.
		return ("rtsp://" + deviceContext.getDeviceBean().ip + source.filePath).replace(".MP4", "_L.TPV");
	}

	@Override
	public final String resolvePath(File file, String uri) {
		// Takes the text after the last dot of the last path segment: "dir/pkg.tar.gz" gives "gz",
		// so the result is "AmbaSysFW.bin.gz". A name with no dot is used whole as the suffix.
		String parts1[] = uri.split("[/]");
		String name = parts1[parts1.length - 1];
		String parts2[] = name.split("[.]");
		String ext = parts2[parts2.length - 1];
		return "AmbaSysFW.bin." + ext;
	}

	@Override
	protected final boolean processRecord(DownloadRecord src, TaskListener listener) {
		File file = new File(src.url);
		// The file's MD5 is stored in title; a null hash ends the record early with onStart and
		// false.
		src.title = CommonUtils.getFileMd5(file);
		if (src.title == null) {
			listener.onStart();
			return false;
		}

		// The output stream is opened before the prepare command and may be null, in which case
		// copyWithProgress fails.
		OutputStream output = openDataStream();
		try {
			String uri = prepareUpload(src);
			// A null name from the prepare step only reports onProgress(0); the copy still goes
			// ahead.
			if (uri == null) {
				listener.onProgress(0);
			}
		} catch (InvalidReturnException ex) {
			ex.printStackTrace();
			// The camera's return value is passed to onProgress and the record fails.
			listener.onProgress(ex.returnValue);
			return false;
		}

		// A failed copy calls onCancel; a completed copy followed by a finishing command that
		// returns 0, with no cancellation, calls onFinish; every other case calls onPause.
		if (!copyWithProgress(file, output, listener)) {
			listener.onCancel();
		} else if (runUpload(listener.isCancelled(), src) && !listener.isCancelled()) {
			listener.onFinish();
			return true;
		} else {
			listener.onPause();
		}

		return false;
	}

	/**
	 * Waits for CameraSyncTask to finish; its failures are only printed.
	 */
	public final void disconnectCamera() {
		FutureTask syncTask = new FutureTask(new CameraSyncTask(this));
		executeTask(syncTask);
		try {
			syncTask.get();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (ExecutionException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected final BaseImageLoader createMediaDb() {
		return new ImageDownloader(this);
	}

	@Override
	protected final DownloadCache createDownloadCache() {
		return new ImageDownloadService(this);
	}

	@Override
	protected final com.jaltatia.wearablecamera.core.download.DownloadManager createDownloadScheduler() {
		return new ImageDownloadManager(this);
	}

	@Override
	public final Executor getDownloadExecutor() {
		// Both getters share this one field, so every task submitted through either of them runs
		// on the same Data-executor thread, one after another.
		if (executor == null) {
			executor = createExecutor();
		}
		return executor;
	}

	@Override
	public final Executor getExecutor() {
		if (executor == null) {
			executor = createExecutor();
		}
		return executor;
	}

}
