/*
 * Ends a BaseDownloader.waitForConnection wait when a DISCONNECTED state arrives, by setting
 * responded and notifying under the downloader's lock; other states are ignored.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.ChannelStateEvent;
import com.jaltatia.wearablecamera.core.ConnectionState;

public final class DisconnectListener {
    final BaseDownloader client;

    DisconnectListener(BaseDownloader client) {
        this.client = client;
    }

    public final void onEventBackgroundThread(ChannelStateEvent stateEvent) {
        synchronized (this.client.lock) {
            if (stateEvent.state == ConnectionState.DISCONNECTED) {
                this.client.responded = true;
                this.client.lock.notify();
            }
        }
    }
}
