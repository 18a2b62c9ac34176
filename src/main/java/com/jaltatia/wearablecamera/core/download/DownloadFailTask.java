/*
 * Runnable that DownloadCache posts to its main-looper Handler when a matching reply has no data
 * or a nonzero error code; run invokes the listener's onSuccess.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

final class DownloadFailTask implements Runnable {
    final DownloadCache cache;
    final DownloadListener callback;
    final MediaInfo requestInfo;

    DownloadFailTask(DownloadCache cache, DownloadListener callback, MediaInfo requestInfo) {
        this.cache = cache;
        this.callback = callback;
        this.requestInfo = requestInfo;
    }

    @Override
    public final void run() {
        String path = this.requestInfo.uri;
        MediaInfo mediaInfo = (MediaInfo) DownloadCache.cachedInfos.get(this.requestInfo.uri);

        this.callback.onSuccess();
    }
}
