/*
 * Owns the task store, a DownloadProcessor built on the app core's download executor, and a
 * DownloadQueue whose worker thread performs task changes. Task calls are forwarded to the queue,
 * which turns them into messages. Results go back as ProgressEvent and StateEvent objects posted
 * through the app core's device context, where ProgressListener and StateListener instances are
 * registered.
 */
package com.jaltatia.wearablecamera.core.download;

import android.content.Context;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

public abstract class DownloadManager {
    protected static final String TAG;
    protected DownloadTaskRegistry store;
    protected Object eventListener;
    protected Context context;
    protected DownloadProcessor processor;
    protected com.jaltatia.wearablecamera.core.DownloadManager appCore;
    protected DownloadQueue queue;

    static{
        TAG = DownloadManager.class.getSimpleName();
    }

    public DownloadManager(com.jaltatia.wearablecamera.core.DownloadManager appCore) {
        this.eventListener = new DownloadEventListener(this);
        this.context = WearableCameraApplication.getInstance().getApplicationContext();
        this.appCore = appCore;
        // The store must exist before the queue is built, because DownloadQueue's constructor
        // reads it through getStore.
        this.store = new DownloadTaskRegistry();
        this.processor = new DownloadProcessor(WearableCameraApplication.getInstance(), this.appCore.getDownloadExecutor());
        this.queue = new DownloadQueue(this);
        String tag = TAG;
        Logger.flush();
        this.store.reset();
    }

    public final DownloadProcessor getProcessor() {
        return this.processor;
    }

    public abstract DownloadWorker createDownloadTask(DownloadTask downloadTask);

    /**
     * Produces a kind-1 ProgressEvent tagged with cmd, listing the tasks whose priority passes
     * mask 1.
     */
    public final void reportTasks(int cmd) {
        this.queue.reportTasks(cmd);
    }

    public final void postEvent(int cmd, int state, Object obj) {
        this.appCore.getDeviceContext().postEvent(new ProgressEvent(cmd, state, obj));
    }

    public final void registerProgressListener(ProgressListener progressListener) {
        this.appCore.getDeviceContext().registerListener(progressListener);
    }

    public final void registerStateListener(StateListener stateListener) {
        this.appCore.getDeviceContext().registerListener(stateListener);
    }

    /**
     * The subscribed DownloadEventListener pauses priority-1 tasks on each unfinished
     * TaskChangedEvent and resumes them on a finished one.
     */
    public final void register() {
        this.appCore.getDeviceContext().getDeviceMonitor().subscribeIfAbsent(this.eventListener);
    }

    public final void enqueueTask(DownloadTask downloadTask) {
        this.queue.enqueueTask(downloadTask);
    }

    public final void unregisterProgressListener(ProgressListener progressListener) {
        this.appCore.getDeviceContext().unregisterListener(progressListener);
    }

    public final void unregisterStateListener(StateListener stateListener) {
        this.appCore.getDeviceContext().unregisterListener(stateListener);
    }

    public final void unregister() {
        this.appCore.getDeviceContext().getDeviceMonitor().unsubscribeIfPresent(this.eventListener);
    }

    public final void stopTask(DownloadTask downloadTask) {
        this.queue.stopTask(downloadTask);
    }

    /**
     * queue.shutdown only posts message 14, so clearing tasks and quitting the thread happen later
     * on the worker.
     */
    public final void shutdown() {
        this.processor.reset();
        this.queue.shutdown();
        String tag = TAG;
        Logger.flush();
    }

    public final void removeTask(DownloadTask downloadTask) {
        this.queue.removeTask(downloadTask);
    }

    public final com.jaltatia.wearablecamera.core.DownloadManager getCore() {
        return this.appCore;
    }

    /**
     * Kind 2; postTaskAdded posts kind 1 and is called from DownloadQueue's addTask, saveTask and
     * deleteTask.
     */
    public final void postTaskChanged(DownloadTask downloadTask) {
        this.appCore.getDeviceContext().postEvent(new StateEvent(2, downloadTask));
    }

    public final DownloadTaskRegistry getStore() {
        return this.store;
    }

    public final void postTaskAdded(DownloadTask downloadTask) {
        this.appCore.getDeviceContext().postEvent(new StateEvent(1, downloadTask));
    }

    public final int getActiveCount() {
        return this.processor.getRefCount();
    }

    /**
     * Unlike the one-argument form, this creates tasks from the DownloadRequest list and answers
     * with a kind-2 ProgressEvent tagged with cmd.
     */
    public final void reportTasks(int cmd, ArrayList arrayList) {
        this.queue.addTasks(cmd, arrayList);
    }

}
