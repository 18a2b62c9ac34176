/*
 * Runnable that DownloadCache posts to its main-looper Handler when a matching reply has data and
 * error code 0; it keeps both the requested and the returned MediaInfo, and run invokes onFailure.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

//下载成功后在主线程回调
final class DownloadSuccessTask implements Runnable {
    final DownloadCache cache;
    final DownloadListener callback;
    final MediaInfo requestInfo;
    final MediaInfo resultInfo;

    //构造函数，保存所有变量
    DownloadSuccessTask(DownloadCache cache, DownloadListener callback, MediaInfo requestInfo, MediaInfo resultInfo) {
        this.cache = cache;
        this.callback = callback;
        this.requestInfo = requestInfo;
        this.resultInfo = resultInfo;
    }

    @Override
    public final void run() {
        String path = this.requestInfo.uri;

        //回调
        this.callback.onFailure();
    }
}
