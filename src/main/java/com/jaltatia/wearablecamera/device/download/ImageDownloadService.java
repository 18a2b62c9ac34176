package com.jaltatia.wearablecamera.device.download;

import com.jaltatia.wearablecamera.core.CameraTransfer;
import com.jaltatia.wearablecamera.core.download.DownloadCache;

public final class ImageDownloadService extends DownloadCache {

    public ImageDownloadService(CameraTransfer ctx) {
        super(ctx);
    }
}
