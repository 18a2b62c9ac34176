/*
 * Callbacks through which a download task reports its start, progress, pause, errors and
 * completion, and changes to its total size.
 */
package com.jaltatia.download;

public interface DownloadListener {
	//当一个下载线程开始以后
	public void onStart(long taskId);
	public void onError(long taskId, int errorCode);
	//当下载变化以后
	public void onTaskChanged(DownloadTask changedTask, boolean isComplete);
	//当一个下载线程暂停以后
	public void onPause(long taskId);
	//下载进度改变以后
	public void onProgress(long taskId, int newProgress);
	public void onComplete(long taskId);
}
