/*
 * HttpTransfer for the camera that keeps all inherited HTTP download and upload behaviour. It
 * returns null for the collection list cache, so callers get none.
 */
package com.jaltatia.wearablecamera.transfer.camera;

import com.jaltatia.wearablecamera.core.CollectionListCache;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.httpdevice.HttpTransfer;

public final class CameraHttpTransfer extends HttpTransfer {
    public CameraHttpTransfer(DeviceContext context) {
        super(context);
    }

    @Override
    protected final CollectionListCache createCollectionListCache() {
        return null;
    }
}
