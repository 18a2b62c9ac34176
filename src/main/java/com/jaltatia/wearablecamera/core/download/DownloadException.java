package com.jaltatia.wearablecamera.core.download;

/**
 * Carries the numeric code that DownloadWorker.run() copies into errorCode.
 */
public final class DownloadException extends Exception {

	public int code;
	
	public DownloadException(int code) {
		this.code = code;
	}
}
