/*
 * A DownloadCache bound to a transfer module, adding nothing to the base cache.
 */
package com.jaltatia.wearablecamera.device.download;

import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.download.DownloadCache;

public final class ImageDownloadService extends DownloadCache {

    public ImageDownloadService(DownloadManager ctx) {
        super(ctx);
    }
}
