/*
 * Holds a point-in-time copy of a download worker's byte counts, progress, state, error code,
 * paths, current item and both file lists. DownloadWorker.setState builds one on every state
 * change and passes it to postTaskState, so each snapshot keeps the values from the moment it was
 * made.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;

/**
 * Captures the state of a DownloadWorker at each state change and is handed to saveTask.
 */
public final class DownloadSnapshot {

	public DownloadTask params;
	public long downloadedBytes;
	public long totalBytes;
	public int progress;
	public WorkerState state;
	public int errorCode;
	
	public ArrayList downloadedFiles;
	public ArrayList mediaList;
	public String saveDir;
	public String savePath;
	public MediaInfo currentMedia;

	public DownloadSnapshot(DownloadTask params, long downloadedBytes,
			long totalBytes, int progress, WorkerState state, int errorCode,
			String saveDir, String savePath, MediaInfo currentMedia,
			ArrayList downloadedFiles, ArrayList mediaList) {
		super();
		this.params = params;
		this.downloadedBytes = downloadedBytes;
		this.totalBytes = totalBytes;
		this.progress = progress;
		this.state = state;
		this.errorCode = errorCode;
		this.saveDir = saveDir;
		this.savePath = savePath;
		this.currentMedia = currentMedia;
		// Fresh lists are filled from the given ones, so later additions or removals by the worker
		// don't show in this snapshot. A null argument yields an empty list.
		this.downloadedFiles = new ArrayList();
		if (downloadedFiles != null) {
			this.downloadedFiles.addAll(downloadedFiles);
		}
		this.mediaList = new ArrayList();
		if (mediaList != null) {
			this.mediaList.addAll(mediaList);
		}
	}

}
