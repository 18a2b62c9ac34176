/*
 * Wakes BaseDownloader.downloadFile: an UploadEvent with the downloader's requestId and a code
 * other than 24579 is stored in operationResult and ends the wait.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.UploadEvent;

public final class FileResultListener {
    final BaseDownloader client;

    FileResultListener(BaseDownloader client) {
        this.client = client;
    }

    public final void onEvent(UploadEvent event) {
        synchronized (this.client.lock) {
            if (this.client.requestId != event.uploadId) { // 判断id
                return;
            } else if (event.event != 24579) {
                this.client.responded = true;
                this.client.operationResult = event;
                this.client.lock.notify();
            }
        }
    }
}
