package com.jaltatia.wearablecamera.core.download;

/**
 * QUEUED on construction. run() moves a task to RUNNING, then to CANCELED, COMPLETED or FAILED.
 */
public enum DownloadState2 {
	QUEUED, RUNNING, CANCELED, COMPLETED, FAILED
}
