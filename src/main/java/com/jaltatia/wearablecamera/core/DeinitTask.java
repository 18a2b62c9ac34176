/*
 * Runs on the context's executor once resetDevice queues it. It queries the released state of each
 * module that exists, then posts an EventMessage(257, 0) on the device's event bus.
 */
package com.jaltatia.wearablecamera.core;

final class DeinitTask
        implements Runnable {

    final DeviceContext context;

    DeinitTask(DeviceContext deviceContext) {

        context = deviceContext;
    }

    public final void run() {

        if (context.cameraModule != null) {
            context.cameraModule.isReleased();
        }

        if (context.systemModule != null) {
            context.systemModule.isReleased();
        }

        if (context.storageModule != null) {
            DownloadManager downloadManager = context.storageModule;
            downloadManager.isReleased();
        }

        if (context.deviceMonitor != null) {
            DeviceMonitor deviceMonitor = context.deviceMonitor;
            deviceMonitor.doNothing();
        }

        // Posted even when every module reference is null, so listeners get the reset notice in
        // all cases.
        context.eventBus.post(new EventMessage(257, 0));
    }
}
