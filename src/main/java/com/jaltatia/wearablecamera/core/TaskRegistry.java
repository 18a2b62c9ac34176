/*
 * Pairs a DownloadManager with a SparseArray of tasks, which DownloadTask locks while removing
 * itself.
 */
package com.jaltatia.wearablecamera.core;

import android.util.SparseArray;

public final class TaskRegistry {
    DownloadManager service;
    SparseArray tasks;

    public TaskRegistry(DownloadManager manager) {
        this.service = manager;
        this.tasks = new SparseArray();
    }
}
