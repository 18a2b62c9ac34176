/*
 * Holds what DeviceLoader.loadDevice returns: the loading event and the device context, which
 * stays null when there was no session or no context.
 */
package com.jaltatia.wearablecamera.device;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.LoadingEvent;

/**
 * @see DeviceLoader#loadDevice(com.jaltatia.wearablecamera.core.beans.DevInfo)
 * 
 */
public final class LoadResult {

    // 回调事件
    public LoadingEvent event;
    // 设备上下文
    public DeviceContext devContext;
    // 对loader的引用
    final DeviceLoader loader;

    public LoadResult(DeviceLoader loader) {
        this.loader = loader;
    }

    @Override
    public final String toString() {
        return "LoadResult [event=" + event + ", devContext=" + devContext
                + "]";
    }

}
