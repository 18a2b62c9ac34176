/*
 * Download manager that wraps each queued DownloadTask in an ImageDownloadTask worker. The
 * constructor takes the core transfer module, which is a different DownloadManager type from the
 * one this class extends.
 */
package com.jaltatia.wearablecamera.device.download;

import com.jaltatia.wearablecamera.core.download.DownloadManager;
import com.jaltatia.wearablecamera.core.download.DownloadTask;
import com.jaltatia.wearablecamera.core.download.DownloadWorker;

public final class ImageDownloadManager extends DownloadManager {

    public ImageDownloadManager(com.jaltatia.wearablecamera.core.DownloadManager transfer) {
        super(transfer);
    }

    @Override
    public final DownloadWorker createDownloadTask(DownloadTask downLoadTask) {
        return new ImageDownloadTask(downLoadTask);
    }
}
