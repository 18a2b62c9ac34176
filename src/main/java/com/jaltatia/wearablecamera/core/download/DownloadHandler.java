/*
 * Runs DownloadQueue operations on the queue's worker thread, one message at a time, so changes
 * posted through the queue's public methods apply in order. The what code picks the action. -1
 * loads stored tasks, 1 applies a state snapshot and 2 creates tasks from requests. 3 to 7 act on
 * one task, 8 reports tasks, 9 to 13 act on every task in a priority mask, and 14 shuts down.
 */
package com.jaltatia.wearablecamera.core.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class DownloadHandler extends Handler {
    final DownloadQueue queue;

    public DownloadHandler(DownloadQueue queue, Looper looper) {
        super(looper);
        this.queue = queue;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Sent first by the DownloadQueue constructor; fills tasks with copies of each stored
            // task under the store's keys.
            case -1:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.store.getTasks().entrySet()) {
                    this.queue.tasks.put(entry.getKey(), ((DownloadTask) entry.getValue()).copy());
                }
                return;
            case 1:
                // The task's fields are restored from the snapshot first. The snapshot state then
                // sets the new state, and for CANCELED or FAILED so does the kind set by
                // DownloadQueue (0 reset, 1 pause, 2 stop, 3 delete).
                DownloadSnapshot downloadSnapshot = (DownloadSnapshot) message.obj;
                DownloadTask downloadTask = downloadSnapshot.params;
                downloadTask.restoreFrom(downloadSnapshot);
                switch (downloadSnapshot.state) {
                    case QUEUED:
                        downloadTask.setState(DownloadState.QUEUED);
                        break;
                    case RUNNING:
                        downloadTask.setState(DownloadState.RUNNING);
                        break;
                    case COMPLETED:
                        downloadTask.detach();
                        downloadTask.setState(DownloadState.COMPLETED);
                        break;
                    case CANCELED:
                        downloadTask.detach();
                        // Kind 0 comes from resetTask, so a canceled task is re-added through
                        // addTask; kind 1 becomes PAUSED, kinds 2 and 3 become STOPPED, and any
                        // other kind throws.
                        switch (downloadTask.getKind()) {
                            case 0:
                                this.queue.addTask(downloadTask);
                                break;
                            case 1:
                                downloadTask.setState(DownloadState.PAUSED);
                                break;
                            case 2:
                                downloadTask.setState(DownloadState.STOPPED);
                                break;
                            case 3:
                                downloadTask.setState(DownloadState.STOPPED);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    case FAILED:
                        downloadTask.detach();
                        // Unlike a cancel, a failure with kind 0 stays FAILED instead of being
                        // re-added.
                        switch (downloadTask.getKind()) {
                            case 0:
                                downloadTask.setState(DownloadState.FAILED);
                                break;
                            case 1:
                                downloadTask.setState(DownloadState.PAUSED);
                                break;
                            case 2:
                                downloadTask.setState(DownloadState.STOPPED);
                                break;
                            case 3:
                                downloadTask.setState(DownloadState.STOPPED);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                }
                // saveTask stores and announces the result unless the task has been deleted.
                this.queue.saveTask(downloadTask);
                return;
            // Builds one task per DownloadRequest through the store and adds each. It then posts a
            // single kind-2 ProgressEvent whose data maps task id to task, tagged with the
            // caller's cmd from arg1.
            case 2:
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Iterator it = ((ArrayList) message.obj).iterator();
                while (it.hasNext()) {
                    DownloadTask task = this.queue.store.createTask((DownloadRequest) it.next());
                    this.queue.tasks.put(task.getId(), task);
                    linkedHashMap.put(task.getId(), task);
                    this.queue.addTask(task);
                }
                this.queue.manager.postEvent(message.arg1, 2, linkedHashMap);
                return;
            case 3:
                this.queue.addTask((DownloadTask) message.obj);
                return;
            case 4:
                this.queue.pauseTask((DownloadTask) message.obj);
                return;
            case 5:
                this.queue.recoverTask((DownloadTask) message.obj);
                return;
            case 6:
                this.queue.stopTaskInternal((DownloadTask) message.obj);
                return;
            case 7:
                this.queue.deleteTask((DownloadTask) message.obj);
                return;
            case 8:
                LinkedHashMap filtered = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    int priority = ((DownloadTask) entry.getValue()).getPriority();
                    // A task matches when all its priority bits lie in the arg2 mask. With mask 1,
                    // priority 1 gives 1 & 1 == 1 and matches, priority 2 gives 1 & 2 == 0 and is
                    // left out, and priority 0 always matches.
                    if ((message.arg2 & priority) == priority) {
                        filtered.put(entry.getKey(), entry.getValue());
                    }
                }
                this.queue.manager.postEvent(message.arg1, 1, filtered);
                return;
            // Cases 9 to 13 apply pause, recover, add, stop and delete to each task passing the
            // same bit test against the arg1 mask.
            case 9:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    int priority = task.getPriority();
                    if ((message.arg1 & priority) == priority) {
                        this.queue.pauseTask(task);
                    }
                }
                return;
            case 10:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    int priority = task.getPriority();
                    if ((message.arg1 & priority) == priority) {
                        this.queue.recoverTask(task);
                    }
                }
                return;
            case 11:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    int priority = task.getPriority();
                    if ((message.arg1 & priority) == priority) {
                        this.queue.addTask(task);
                    }
                }
                return;
            case 12:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    int priority = task.getPriority();
                    if ((message.arg1 & priority) == priority) {
                        this.queue.stopTaskInternal(task);
                    }
                }
                return;
            case 13:
                for (Map.Entry entry : (Set<Map.Entry>) this.queue.tasks.entrySet()) {
                    DownloadTask task = (DownloadTask) entry.getValue();
                    int priority = task.getPriority();
                    if ((message.arg1 & priority) == priority) {
                        this.queue.deleteTask(task);
                    }
                }
                return;
            case 14:
                // After quit, the looper delivers no further messages to this handler.
                this.queue.clearTasks();
                this.queue.workerThread.quit();
                return;
            default:
                return;
        }
    }
}
