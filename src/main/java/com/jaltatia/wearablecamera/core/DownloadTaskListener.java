package com.jaltatia.wearablecamera.core;

/**
 * Turns each callback into an UploadEvent on the device bus, tagged with the task id. Progress and
 * error events also carry their int argument. isCancelled reads the task's cancelled field
 * directly.
 */
final class DownloadTaskListener implements TaskListener {
    final DownloadTask task;

    DownloadTaskListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final boolean isCancelled() {
        return this.task.cancelled;
    }

    @Override
    public final void onCancel() {
        this.task.connection.postStickyEvent(new UploadEvent(24578, this.task.getId()));
    }

    /**
     * The uploaders call onProgress with the camera's code when the prepare step fails (24577,
     * EVENT_PREPARE_FAILED) and onError with the percentage while sending (24579,
     * EVENT_PUBLISH_PROGRESS); the names are misleading, the codes are what subscribers read.
     */
    @Override
    public final void onProgress(int progress) {
        this.task.connection.postStickyEvent(new UploadEvent(24577, this.task.getId(), progress));
    }

    @Override
    public final void onError(int errorCode) {
        this.task.connection.postStickyEvent(new UploadEvent(24579, this.task.getId(), errorCode));
    }

    @Override
    public final void onFinish() {
        this.task.connection.postStickyEvent(new UploadEvent(24581, this.task.getId()));
    }

    @Override
    public final void onStart() {
        this.task.connection.postStickyEvent(new UploadEvent(24576, this.task.getId()));
    }

    @Override
    public final void onPause() {
        this.task.connection.postStickyEvent(new UploadEvent(24580, this.task.getId()));
    }
}
