/*
 * A BaseDownloader whose connection wait never blocks: waitForConnection reports success at once,
 * so callers go straight on.
 */
package com.jaltatia.wearablecamera.device.download;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.download.BaseDownloader;

public final class DownloadTaskStrategy extends BaseDownloader {

    public DownloadTaskStrategy(DeviceContext context) {
        super(context);
    }

    @Override
    public final synchronized boolean waitForConnection() {
        return true;
    }
}
