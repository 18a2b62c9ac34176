/*
 * Forwards stop, enqueue and progress-listener removal to the package DownloadManager, whose queue
 * turns stop and enqueue into worker-thread messages.
 */
package com.jaltatia.wearablecamera.core.download;

public final class DownloadDispatcher {
    public DownloadManager manager;

    public DownloadDispatcher(DownloadManager downloadManager) {
        this.manager = downloadManager;
    }

    public final void dispatchStop(DownloadTask downloadTask) {
        this.manager.stopTask(downloadTask);
    }

    public final void dispatchProgressListener(ProgressListener progressListener) {
        this.manager.unregisterProgressListener(progressListener);
    }

    public final void dispatchEnqueue(DownloadTask downloadTask) {
        this.manager.enqueueTask(downloadTask);
    }
}
