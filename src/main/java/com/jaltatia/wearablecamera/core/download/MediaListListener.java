/*
 * Serves BaseDownloader.waitForConnection: every TaskChangedEvent's info goes into pendingResult,
 * but the wait ends only when that info is both an update and finished.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.TaskChangedEvent;

public final class MediaListListener {
    final BaseDownloader client;

    MediaListListener(BaseDownloader client) {
        this.client = client;
    }

    public final void onEventBackgroundThread(TaskChangedEvent taskChangedEvent) {
        synchronized (this.client.lock) {
            this.client.pendingResult = taskChangedEvent.info;
            if (this.client.pendingResult.isUpdate() && this.client.pendingResult.isFinished()) {
                this.client.responded = true;
                this.client.lock.notify();
            }
        }
    }
}
