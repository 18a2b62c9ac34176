package com.jaltatia.download;

/**
 * What the {@link Downloader} tells its owner about each task. All calls come on the thread that
 * runs the task, except onTaskWaiting, which comes on the caller's thread.
 */
public interface TaskListener {
	public void onTaskWaiting(long taskId);
	public void onTaskStarted(long taskId, int progress);
	public void onTaskCompleted(long taskId);
	public void onTaskError(long taskId, int errorCode);
	//暂停也经此通知
	public void onTaskCancelled(long taskId);
	public void onTaskProgress(long taskId, int progress);
	public void onTaskDone(long taskId);
}
