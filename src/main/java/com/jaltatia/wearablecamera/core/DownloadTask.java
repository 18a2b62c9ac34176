/*
 * Runnable that gives one DownloadRecord to the DownloadManager along with a listener that posts
 * UploadEvents on the manager's device context. When processing returns, the task removes itself
 * from the registry's task table, keyed by its hash code.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.download.DownloadRecord;

public final class DownloadTask implements Runnable {
    boolean cancelled;
    DeviceContext connection;
    private DownloadRecord download;
    private TaskListener listener;
    private DownloadManager service;
    final TaskRegistry registry;

    public DownloadTask(TaskRegistry reg, DownloadRecord record, DownloadManager service) {
        this.registry = reg;
        this.listener = new DownloadTaskListener(this);
        this.download = record;
        this.service = service;
        this.connection = service.getDeviceContext();
    }

    /**
     * The hash code serves as the id in every UploadEvent and as the key used for removal in run.
     */
    public final int getId() {
        return hashCode();
    }

    @Override
    public final void run() {
        this.service.processRecord(this.download, this.listener);
        TaskRegistry taskRegistry = this.registry;
        int taskId = hashCode();
        // SparseArray is not thread-safe, so removal locks the shared table.
        synchronized (taskRegistry.tasks) {
            taskRegistry.tasks.remove(taskId);
        }
    }
}
