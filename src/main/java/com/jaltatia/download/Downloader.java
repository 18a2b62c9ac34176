package com.jaltatia.download;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs {@link DownloadTask}s one at a time and reports their events to one {@link TaskListener}.
 * Task ids start at 1. A paused task keeps its partial files, and resuming it continues from there.
 */
public final class Downloader implements DownloadListener {

	private static Downloader instance;

	private final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();
	private final AtomicLong nextId = new AtomicLong(1);
	private ExecutorService executor;
	private TaskListener listener;

	private Downloader() {
	}

	public static synchronized Downloader getInstance(Context context) {
		if (instance == null) {
			instance = new Downloader();
		}
		return instance;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	/**
	 * Pauses every task and stops the worker thread; the tasks stay known and can be resumed after
	 * the next start().
	 */
	public synchronized void release() {
		pauseAll();
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/** Adds a download of url to savePath and queues it. */
	public long addTask(String url, String savePath) {
		DownloadTask task = new DownloadTask(url, savePath, nextId.getAndIncrement(), 0);
		task.setListener(this);
		tasks.put(task.getTaskId(), task);
		submit(task);
		return task.getTaskId();
	}

	public void resumeTask(long taskId) {
		DownloadTask task = tasks.get(taskId);
		if (task != null && !task.isWaiting() && !task.isDownloading() && !task.isComplete()) {
			submit(task);
		}
	}

	public void pauseTask(long taskId) {
		DownloadTask task = tasks.get(taskId);
		if (task != null) {
			task.pause();
		}
	}

	/** Cancels the task, deletes its partial files and forgets it. */
	public void removeTask(long taskId) {
		DownloadTask task = tasks.remove(taskId);
		if (task != null) {
			task.cancel();
		}
	}

	/** The task of this id, or null when there is none. */
	public DownloadTask getTask(long taskId) {
		return tasks.get(taskId);
	}

	public void pauseAll() {
		for (DownloadTask task : tasks.values()) {
			if (task.isWaiting() || task.isDownloading()) {
				task.pause();
			}
		}
	}

	private synchronized void submit(DownloadTask task) {
		start();
		task.queue();
		if (listener != null) {
			listener.onTaskWaiting(task.getTaskId());
		}
		executor.execute(task);
	}

	@Override
	public void onStart(long taskId) {
		DownloadTask task = tasks.get(taskId);
		if (listener != null) {
			listener.onTaskStarted(taskId, task == null ? 0 : task.getProgress());
		}
	}

	@Override
	public void onError(long taskId, int errorCode) {
		if (listener != null) {
			listener.onTaskError(taskId, errorCode);
		}
	}

	@Override
	public void onTaskChanged(DownloadTask changedTask, boolean isComplete) {
	}

	@Override
	public void onPause(long taskId) {
		if (listener != null) {
			listener.onTaskCancelled(taskId);
		}
	}

	@Override
	public void onProgress(long taskId, int newProgress) {
		if (listener != null) {
			listener.onTaskProgress(taskId, newProgress);
		}
	}

	@Override
	public void onComplete(long taskId) {
		if (listener != null) {
			listener.onTaskDone(taskId);
		}
	}
}
