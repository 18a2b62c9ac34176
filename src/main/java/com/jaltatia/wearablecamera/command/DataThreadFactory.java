/*
 * Thread factory for MediaDownloader's single-thread executor; every thread it makes is named
 * "Data-executor" and runs at maximum priority.
 */
package com.jaltatia.wearablecamera.command;

import java.util.concurrent.ThreadFactory;

final class DataThreadFactory implements ThreadFactory {
	final MediaDownloader downloader;

	DataThreadFactory(MediaDownloader dataDownloader) {
		super();
		downloader = dataDownloader;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setName("Data-executor");
		thread.setPriority(Thread.MAX_PRIORITY);
		return thread;
	}
}
