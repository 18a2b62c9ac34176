/*
 * Keeps the in-memory map of tasks and mirrors each change into the store, running the changes on
 * a HandlerThread through DownloadHandler. Public methods only post messages, so calls from any
 * thread are applied in order on the worker. The package-private methods are what the handler
 * calls. They set a kind on the task (0 reset, 1 pause, 2 stop, 3 delete), which DownloadHandler
 * reads when a task reports CANCELED or FAILED.
 */
package com.jaltatia.wearablecamera.core.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class DownloadQueue {
    private static final String TAG;
    Handler workerHandler;
    DownloadTaskRegistry store;
    DownloadManager manager;
    HandlerThread workerThread;
    /**
     * Task id to task in insertion order; filled from the store by message -1 and kept in step
     * with it by the methods below.
     */
    LinkedHashMap tasks;

    static {
        TAG = DownloadTask.TAG;
    }

    public DownloadQueue(DownloadManager downloadManager) {
        this.tasks = new LinkedHashMap();
        this.manager = downloadManager;
        this.store = downloadManager.getStore();
        this.workerThread = new HandlerThread("DownloadHandlerThread", 10);
        this.workerThread.start();
        this.workerHandler = new DownloadHandler(this, this.workerThread.getLooper());
        // The load message goes first, so any message posted after construction sees the stored
        // tasks.
        this.workerHandler.sendEmptyMessage(-1);
    }

    /**
     * Deleted, completed and fatal tasks are logged and not stored, yet a StateEvent is still
     * posted for them; any other task is reset and stored.
     */
    final void addTask(DownloadTask downloadTask) {
        if (downloadTask.isDeleted()) {
            String tag = TAG;
            Logger.flush();
        } else if (downloadTask.isCompleted()) {
            String tag = TAG;
            Logger.flush();
        } else if (downloadTask.isFatal()) {
            String tag = TAG;
            Logger.flush();
        } else {
            resetTask(downloadTask);
            this.tasks.put(downloadTask.getId(), downloadTask);
            this.store.addTask(downloadTask);
        }
        this.manager.postTaskAdded(downloadTask);
    }

    final void saveTask(DownloadTask downloadTask) {
        if (!downloadTask.isDeleted()) {
            this.tasks.put(downloadTask.getId(), downloadTask);
            this.store.addTask(downloadTask);
            this.manager.postTaskAdded(downloadTask);
        }
    }

    /**
     * Only a task that can still run is reset; saveTask runs in every case and skips deleted
     * tasks.
     */
    final void recoverTask(DownloadTask downloadTask) {
        if (!downloadTask.isCompleted() && !downloadTask.isStopRequested() && !downloadTask.isFatal() && !downloadTask.isDeleted()) {
            resetTask(downloadTask);
        }
        saveTask(downloadTask);
    }

    final void pauseTask(DownloadTask downloadTask) {
        if (!downloadTask.isCompleted() && !downloadTask.isStopRequested() && !downloadTask.isFatal() && !downloadTask.isDeleted()) {
            downloadTask.setManager(this);
            downloadTask.setKind(1);
            // With a worker, the task is only canceled here; it becomes PAUSED when a later
            // CANCELED or FAILED snapshot reaches the handler with kind 1.
            if (downloadTask.hasWorker()) {
                downloadTask.getWorker().cancel();
            } else {
                downloadTask.setState(DownloadState.PAUSED);
            }
        }
        saveTask(downloadTask);
    }

    final void stopTaskInternal(DownloadTask downloadTask) {
        if (!downloadTask.isCompleted() && !downloadTask.isDeleted() && !downloadTask.isFatal()) {
            downloadTask.setManager(this);
            downloadTask.setKind(2);
            // A task with a worker keeps its state here; a later CANCELED or FAILED snapshot turns
            // kind 2 into STOPPED.
            if (!downloadTask.hasWorker()) {
                downloadTask.setState(DownloadState.STOPPED);
            }
        }
        saveTask(downloadTask);
    }

    /**
     * Applies whatever the task's state; the task is announced, then removed from both the map and
     * the store.
     */
    final void deleteTask(DownloadTask downloadTask) {
        downloadTask.setManager(this);
        downloadTask.setKind(3);
        if (!(downloadTask.hasWorker() || downloadTask.isCompleted() || downloadTask.isFatal())) {
            downloadTask.setState(DownloadState.STOPPED);
        }
        this.manager.postTaskAdded(downloadTask);
        this.tasks.remove(downloadTask.getId());
        this.store.removeTask(downloadTask);
    }

    private void resetTask(DownloadTask downloadTask) {
        downloadTask.setManager(this);
        downloadTask.setKind(0);
        // A task that already has a worker is not enqueued a second time.
        if (!downloadTask.hasWorker()) {
            downloadTask.enqueue();
        }
    }

    /**
     * Mask 1 selects priority-1 tasks, and also priority-0 tasks under the handler's bit test.
     */
    public final void pauseAll() {
        Message obtainMessage = this.workerHandler.obtainMessage(9);
        obtainMessage.arg1 = 1;
        this.workerHandler.sendMessage(obtainMessage);
    }

    public final void reportTasks(int cmd) {
        Message obtainMessage = this.workerHandler.obtainMessage(8);
        obtainMessage.arg1 = cmd;
        obtainMessage.arg2 = 1;
        this.workerHandler.sendMessage(obtainMessage);
    }

    public final void addTasks(int cmd, ArrayList arrayList) {
        Message obtainMessage = this.workerHandler.obtainMessage(2, arrayList);
        obtainMessage.arg1 = cmd;
        this.workerHandler.sendMessage(obtainMessage);
    }

    public final void stopTask(DownloadTask downloadTask) {
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(6, downloadTask));
    }

    public final void postTaskState(DownloadSnapshot downloadSnapshot) {
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(1, downloadSnapshot));
    }

    public final void resumeAll() {
        Message obtainMessage = this.workerHandler.obtainMessage(10);
        obtainMessage.arg1 = 1;
        this.workerHandler.sendMessage(obtainMessage);
    }

    public final void removeTask(DownloadTask downloadTask) {
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(7, downloadTask));
    }

    public final void clearTasks() {
        this.tasks.clear();
        this.store.shutdown();
    }

    public final void enqueueTask(DownloadTask downloadTask) {
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(3, downloadTask));
    }

    public final void shutdown() {
        this.workerHandler.sendEmptyMessage(14);
    }

    public final DownloadManager getManager() {
        return this.manager;
    }
}
