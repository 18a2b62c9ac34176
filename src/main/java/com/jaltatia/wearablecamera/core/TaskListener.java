/*
 * Callbacks reporting a transfer's progress, plus an isCancelled query.
 */
package com.jaltatia.wearablecamera.core;

public interface TaskListener {
    boolean isCancelled();

    void onCancel();

    void onError(int i);

    void onFinish();

    void onPause();

    void onProgress(int i);

    void onStart();
}
