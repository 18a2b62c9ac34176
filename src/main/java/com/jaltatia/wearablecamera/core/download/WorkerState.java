/*
 * States a DownloadWorker posts in each snapshot it sends.
 */
package com.jaltatia.wearablecamera.core.download;

public enum WorkerState {
	QUEUED, RUNNING, CANCELED, COMPLETED, FAILED
}
