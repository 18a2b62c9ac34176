/*
 * Holds the listener and requested MediaInfo that DownloadCache keys by request id; started begins
 * true.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

/**
 * 保存正在进行中的下载请求
 */
public final class PendingRequest {
    final DownloadCache cache;
    public DownloadListener callback;
    public MediaInfo info;
    public boolean started;

    public PendingRequest(DownloadCache cache, DownloadListener callback, MediaInfo info) {
        this.cache = cache;
        this.started = true;
        this.callback = callback;
        this.info = info;
    }
}
