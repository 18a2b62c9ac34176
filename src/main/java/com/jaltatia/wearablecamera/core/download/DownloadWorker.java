/*
 * Runs one download task: run() checks free external storage, builds the media list, fills in
 * sizes, then downloadAll() writes each item through copyStream into a free file name under
 * saveDir. The list is either a burst fetch, a single item, or the list the task already carries.
 * Subclasses supply the input stream and the hooks called on errors, on close and after each file.
 * Every state change posts a DownloadSnapshot, while progress changes are posted from the copy
 * loop. Failures end as codes in errorCode, and on cancel or failure the files already written are
 * removed if the task is enabled; the processor is released on every path.
 */
package com.jaltatia.wearablecamera.core.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class DownloadWorker implements Runnable {

	private static final String logTag = DownloadTask.TAG;
	
	/**
	 * Length of the window over which copyStream averages bytes into downloadSpeed.
	 */
	private static int updateIntervalMs = 3000;
	
	protected WorkerState state;
	protected int errorCode;
	protected int progress;
	protected long downloadedBytes;
	protected long totalBytes;
	/**
	 * Bytes per second from the last full window. It is set to 0 when a copy ends, so
	 * getRemainingTimeText returns null between files.
	 */
	protected float downloadSpeed;
	
	protected DownloadTask params;
	protected DownloadManager connection;
	/**
	 * Only read at the end of run(), where it picks CANCELED over FAILED; the copy itself stops on
	 * params.isIdle() instead.
	 */
	protected boolean cancelRequested;
	
	protected MediaInfo mediaInfo;
	protected MediaInfo currentMedia;
	
	/**
	 * When true, run() keeps the list copied from the task instead of building one from mediaInfo.
	 */
	protected boolean subListProvided;
	protected ArrayList mediaList;
	private ArrayList downloadedFiles;
	protected int quality;
	protected String saveDir;
	protected String savePath;
	/**
	 * Bytes already counted when the worker was made, so downloadedBytes and progress continue
	 * from the task's stored values.
	 */
	protected final long startOffset;

	
	public DownloadWorker(DownloadTask params) {
		this.params = params;
		this.state = WorkerState.QUEUED;
		this.errorCode = 0;
		
		connection = this.params.getProcessorContext();
		
		mediaInfo = this.params.getSourceMedia();
		currentMedia = this.params.getCurrentMedia();
		startOffset = this.params.getDownloadedBytes();
		downloadedBytes = startOffset;
		totalBytes = this.params.getTotalBytes();
		progress = this.params.getPercent();

		subListProvided = this.params.isLocal();
		mediaList = new ArrayList();
		mediaList.addAll(this.params.getItems());
		downloadedFiles = new ArrayList();
		downloadedFiles.addAll(this.params.getChildren());

		saveDir = this.params.getKey();
		savePath = this.params.getDisplayName();
		quality = this.params.getSourceType();
		cancelRequested = false;
	}

	/**
	 * Every call posts a new snapshot even if the state is unchanged, which is why run() posts
	 * RUNNING twice.
	 */
	private void setState(WorkerState state) {
		this.state = state;
		params.getManager().postTaskState(new DownloadSnapshot(params, downloadedBytes, totalBytes, progress,
				this.state, errorCode, saveDir, savePath, currentMedia, downloadedFiles, mediaList));
	}
	
	public final MediaInfo getCurrentMedia() {
		return currentMedia;
	}
	
	public final int getDownloadedCount() {
		return downloadedFiles.size();
	}

	public final int getProgress() {
		return progress;
	}
	
	/**
	 * Returns null when speed is 10000 bytes/s or less, or nothing remains, so callers must handle
	 * null. For example, 7,200,000 bytes left at 20,000 bytes/s gives 360 s, shown as 6 and 0.
	 * When left/3600 exceeds 24, the days string gets left/86400, so 90,000 s gives 1.
	 */
	public final String getRemainingTimeText() {
		String timeText = null;
		if (downloadSpeed > 10000 && totalBytes - downloadedBytes > 0) {
			int left = (int) ((totalBytes - downloadedBytes) / downloadSpeed);
			if (left / 3600 > 24) {
				timeText = WearableCameraApplication.getInstance().getString(
						R.string.download_remaining_days, left/86400);
			} else {
				timeText = WearableCameraApplication.getInstance().getString(
						R.string.download_remaining_time, left/60, left%60);
			}
		}
		
		return timeText;
	}

	public final void cancel() {
		cancelRequested = true;
	}
	
	protected abstract InputStream openStream(DownloadManager connection, 
			String url, DownloadRecord record);
	
	protected abstract void onIoError(DownloadManager connection);
	
	protected abstract void onDigestError(DownloadManager connection);
	
	protected abstract void onDownloadFailure(DownloadManager connection);

	protected abstract void onStreamClosed();
	
	protected abstract void onFileDownloaded(MessageDigest digest, 
			DownloadRecord record, File downloadedFile) 
					throws DownloadException;
	
	// Builds the next free name: "name.ext" -> "name(1).ext", "name(1).ext" -> "name(2).ext"
	private static String uniqueFileName(String fileName) {
		String ext = "";
		int extPos = fileName.lastIndexOf('.');
		if (extPos != -1) {
			ext = "." + fileName.substring(extPos + 1);
		}
		String title = extPos != -1 ? fileName.substring(0, extPos) : fileName;
		boolean appendNum = true;
		int num = 0;
		int parenPos = -1;
		// Only a title ending in a number in parentheses, with '(' not at the start, has that
		// number bumped. "a(x).jpg" fails to parse and becomes "a(x)(1).jpg", and "(3).jpg"
		// becomes "(3)(1).jpg".
		if (title.charAt(title.length() - 1) == ')') {
			parenPos = title.lastIndexOf('(');
			if (parenPos > 0) {
				final String numStr = title.substring(parenPos + 1, title.length() - 1);
				try {
					num = Integer.parseInt(numStr);
					appendNum = false;
				} catch (Exception e) { }
			}
		}
		
		return !appendNum ? 
				title.substring(0, parenPos) + "(" + (num + 1) + ")" + ext : 
					title + "(" + (num + 1) + ")" + ext;
	}
	
	/**
	 * Keeps renaming until the path is free. A path that exists but isn't a regular file also ends
	 * the loop and is returned.
	 */
	private static File findAvailableFile(String fileName) {
		while (true) {
			File file = new File(fileName);
			if (!file.exists() || !file.isFile()) {
				Logger.flush();
				return file;
			}
			
			fileName = uniqueFileName(fileName);
		}
	}
	
	/**
	 * If mediaInfo's create time isn't valid, asks the device downloader to fill it in, and fails
	 * with code 3 if it is still invalid. Sizes are summed only when totalBytes is 0 or the
	 * display name is empty. Each item adds screenSize if it is video-like and quality isn't 1,
	 * otherwise size. This is the same choice downloadFile makes about which file to fetch.
	 */
	private void prepareMediaInfo() throws DownloadException {
		if (!mediaInfo.isCreateTimeValid()) {
			params.getProcessorContext().getDeviceContext().getDownloader().downloadMedia(mediaInfo);
			if (!mediaInfo.isCreateTimeValid()) {
				Logger.error(logTag, "Failed to prepare media info for download");
				throw new DownloadException(3);
			}
		}
		if (totalBytes == 0 || TextUtils.isEmpty(mediaInfo.getDisplayName())) {
			for (Object entry : mediaList) {
				MediaInfo item = (MediaInfo) entry;
				if (!item.isCreateTimeValid()) {
					params.getProcessorContext().getDeviceContext().getDownloader().downloadMedia(item);
				}
				if (TextUtils.isEmpty(item.getDisplayName()) || item.size == 0) {
					Logger.error(logTag, "Failed to prepare media info for download");
					throw new DownloadException(3);
				}
				totalBytes += quality != 1 && item.isVideoLike() ? item.screenSize : item.size;
			}
		}
		
	}
	
	/**
	 * Creates saveDir when missing and stores its absolute path in savePath. Items are then
	 * fetched in list order, with a cancel check before each one. Progress is set to 100 after the
	 * last item, whatever the byte count reached.
	 */
	private void downloadAll() throws DownloadException, IOException {
		File dir = new File(saveDir);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		savePath = dir.getAbsolutePath();
		Logger.flush();

		for (int i = 0; i < this.mediaList.size(); i++) {
			checkNotCancelled();
			MediaInfo media = (MediaInfo) this.mediaList.get(i);
			downloadFile(connection, media, dir);
			Logger.flush();
		}
		
		progress = 100;
		Logger.flush();
	}
	
	/**
	 * The destination is the base name of the item's display name inside saveDir, renamed when
	 * taken. When quality isn't 1, video-like items get "-screen" appended to their URI, matching
	 * the screenSize used in the total.
	 */
	private File downloadFile(DownloadManager connection, MediaInfo mediaInfo, 
			File saveDir) throws DownloadException, IOException {
		File source = new File(mediaInfo.getDisplayName());
		File destFile = findAvailableFile(saveDir.getAbsolutePath()+ File.separator + source.getName());
		currentMedia = mediaInfo;
		
		String suffix = "";
		if (quality != 1) {
			if (mediaInfo.isVideoLike()) {
				suffix = "-screen";
			} else {
				Logger.warn(logTag, "Low quality image downloading is not supported. Try downloading high quality files instead.");
			}
		}
		
		String uri = MediaUtils.getFullUri(mediaInfo) + suffix;
		FileOutputStream destStream = null;
		boolean completed = true;
		DownloadRecord record = new DownloadRecord(uri);
		// Whatever openStream leaves in the record's startTime and endTime becomes the start and
		// end positions for copyStream.
		InputStream inputStream = openStream(connection, uri, record);
		
		// A null stream surfaces as an IOException, which run() turns into code 7.
		if (inputStream == null) {
			throw new IOException();
		}
		
		MessageDigest digest;
		try {
			destStream = new FileOutputStream(destFile);
			digest = copyStream(inputStream, destStream, record.startTime, record.endTime);
		} catch (IOException e) {
			completed = false;
			onIoError(connection);
			throw e;
		} catch (NoSuchAlgorithmException e) {
			completed = false;
			onDigestError(connection);
			throw new DownloadException(5);
		} catch (DownloadException e) {
			completed = false;
			onDownloadFailure(connection);
			throw e;
		} finally {
			if (destStream != null) {
				try {
					destStream.close();
				} catch (IOException e) {
				}
			}
			
			// remove the file partially downloaded if failed
			if (!completed && destFile.exists() && params.isEnabled()) {
				destFile.delete();
			} 
			// Called after both success and failure, once the output file is closed.
			onStreamClosed();
		}
		
		onFileDownloaded(digest, record, destFile);
		// Only files that passed onFileDownloaded are listed, so these are the files
		// cleanupDownloadedFiles later removes.
		downloadedFiles.add(destFile);
		
		// Only resumable tasks ask the media scanner to index the new file.
		if (params.isResumable()) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
			WearableCameraApplication.getInstance().sendBroadcast(intent);
		}
		
		return destFile;
	}
	
	/**
	 * Copies in 1 KiB reads, writing each chunk, hashing it with MD5 and adding it to
	 * downloadedBytes. It stops at end of stream or once fromPos has reached toPos, a test made
	 * after each chunk.
	 */
	private MessageDigest copyStream(InputStream inputStream, OutputStream destStream, 
			long fromPos, long toPos) throws DownloadException, IOException, NoSuchAlgorithmException {
		final int BUFFER_SIZE = 1 << 10;
        byte[] buffer = new byte[BUFFER_SIZE];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        float speed = 0;
        long now;
        long lastUpdated =  System.currentTimeMillis();
        long lastDbUpdated = System.currentTimeMillis();
        
        while (true) {
        	int bytes = inputStream.read(buffer, 0, BUFFER_SIZE);
        	if (bytes == -1) {
        		break;
        	}
        	
        	// Checked after a read and before the write, so a chunk read after cancellation is
        	// dropped and the copy stops with code 8.
        	checkNotCancelled();
        	destStream.write(buffer, 0, bytes);
        	digest.update(buffer, 0, bytes);
        	
        	fromPos += bytes;
        	now = System.currentTimeMillis();
        	long milsec = now - lastUpdated;
        	speed += bytes;
        	
        	// For example, 60,000 bytes over 3,000 ms gives a speed of 20,000 bytes/s.
        	if (milsec >= updateIntervalMs) {
        		downloadSpeed = speed * 1000 / milsec;
        		speed = 0;
        		lastUpdated = now;
        	}
        	
        	downloadedBytes += bytes;
        	// For example, 2,500 of 10,000 bytes gives 25. Values above 100 are capped.
        	int percent = (int) (downloadedBytes * 100 / totalBytes);
        	if (percent > 100) {
        		percent = 100;
        	}
        	
        	if (progress != percent) {
        		progress = percent;
        		// A change is posted only if more than 500 ms have passed since the last post. A
        		// change inside that window waits for a later change to be posted.
        		if (now - lastDbUpdated > 500) {
        			params.getManager().getManager().postTaskChanged(params);
        			lastDbUpdated = now;
        		}
        	}
        	
        	if (!(fromPos < toPos)) break;
        }
        
        downloadSpeed = 0;

    	destStream.flush();
        return digest;
	}
	
	/**
	 * Does nothing when the task isn't enabled. Otherwise it deletes the written files newest
	 * first, empties the list and zeroes downloadedBytes and progress, which the following
	 * CANCELED or FAILED snapshot then carries.
	 */
	private void cleanupDownloadedFiles() {
		if (!params.isEnabled()) {
			return;
		}

		for (int i = downloadedFiles.size() - 1; i >= 0; i--) {
			File file = (File) downloadedFiles.get(i);
			if (file.exists()) {
				file.delete();
			}
			downloadedFiles.remove(i);
		}
		
		downloadedBytes = 0;
		progress = 0;
	}
	
	private void checkNotCancelled() throws DownloadException {
		// Cancellation is read from the task: any task that is no longer idle stops with code 8.
		if (!params.isIdle()) {
			// interrupted
			throw new DownloadException(8);
		}
	}

	@Override
	public void run() {
		// A task that is no longer idle before the worker starts is posted as CANCELED without
		// touching storage or files, and still releases the processor.
		if (!params.isIdle()) {
			Logger.flush();
			setState(WorkerState.CANCELED);
			params.getManager().getManager().getProcessor().release();
			return;
		}
		
		setState(WorkerState.RUNNING);
		
		try {
			StatFs statfs;
			// Compares totalBytes, as it stands before prepareMediaInfo, with the free bytes
			// (block size times available blocks). Equal counts as too little and gives code 2.
			long storage = totalBytes;
			File sdcard;
			long size = 0;
			long count = 0;
			long blockSize = 0;

			sdcard = Environment.getExternalStorageDirectory();
			statfs = new StatFs(sdcard.getPath());
			// The long getters exist from API 18; older versions use the int ones.
			if (Build.VERSION.SDK_INT >= 18) {
				blockSize = statfs.getBlockSizeLong();
				count = statfs.getAvailableBlocksLong();
			} else {
				blockSize = statfs.getBlockSize();
				count = statfs.getAvailableBlocks();
			}
			size = blockSize * count;
			if (storage >= size) { // insufficient storage
				throw new DownloadException(2);
			}
			
			if (!subListProvided) {
				if (mediaInfo.isBurstUri()) {
					mediaList = params.getProcessorContext().getDeviceContext().getDownloader().fetchAllMedia(mediaInfo);
				} else {
					ArrayList list = new ArrayList(1);
					list.add(mediaInfo);
					mediaList = list;
				}
			}
	
			if (mediaList == null) {
				throw new IOException("Failed to get media sub list");
			}
			
			if (mediaList.size() == 0) {
				throw new DownloadException(3);
			}

			prepareMediaInfo();
			// Recomputes progress from the bytes carried over and the now-known total, for example
			// 2,500 of 10,000 gives 25, before posting RUNNING again.
			progress = (int) (downloadedBytes * 100/ totalBytes);
			setState(WorkerState.RUNNING);
			downloadAll();
		} catch (DownloadException e) {
			errorCode = e.code;
		} catch (IOException e) {
			// I/O failure
			errorCode = 7;
		}
		
		// With no error, a task that is no longer idle still ends as CANCELED. Code 8 or a
		// cancel() call gives CANCELED, and any other code gives FAILED. Every outcome except
		// COMPLETED runs cleanupDownloadedFiles first.
		if (errorCode == 0) {
			if (params.isIdle()) {
				setState(WorkerState.COMPLETED);
			} else {
				cleanupDownloadedFiles();
				setState(WorkerState.CANCELED);
			}
		} else if (errorCode == 8 || cancelRequested) {
			cleanupDownloadedFiles();
			setState(WorkerState.CANCELED);
		} else {
			cleanupDownloadedFiles();
			setState(WorkerState.FAILED);
		}
		
		// Runs after every outcome: gives back the keep-alive reference that submit took.
		params.getManager().getManager().getProcessor().release();
	}

}
