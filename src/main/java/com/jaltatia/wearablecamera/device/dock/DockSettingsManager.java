/*
 * Storage module for a dock: an HTTP transfer whose collection list cache is the default
 * CollectionListCache bound to this transfer, with nothing dock-specific added.
 */
package com.jaltatia.wearablecamera.device.dock;

import com.jaltatia.wearablecamera.core.CollectionListCache;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.httpdevice.HttpTransfer;

public final class DockSettingsManager extends HttpTransfer {

    public DockSettingsManager(DeviceContext context) {
        super(context);
    }

    @Override
    protected final CollectionListCache createCollectionListCache() {
        return new CollectionListCache(this);
    }
}
