/*
 * Receives ProgressEvents once registered through DownloadManager.registerProgressListener.
 */
package com.jaltatia.wearablecamera.core.download;

public abstract class ProgressListener {
    public abstract void onEventMainThread(ProgressEvent event);
}
