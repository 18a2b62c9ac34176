/*
 * Receives cumulative bytes written during an upload and says whether to stop.
 */
package com.jaltatia.wearablecamera.httpdevice;

public interface UploadProgressListener {
    void onProgress(long progress);

    boolean isCancelled();
}
