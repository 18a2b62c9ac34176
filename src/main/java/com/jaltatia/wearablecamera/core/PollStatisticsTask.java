/*
 * Statistics poll: while polling holds, it bumps the monitor's retry count and asks the storage
 * module for total photos under the monitor's id; onEvent reads the count to decide retries.
 */
package com.jaltatia.wearablecamera.core;

final class PollStatisticsTask
        implements Runnable {

    final DeviceMonitor monitor;

    PollStatisticsTask(DeviceMonitor deviceMonitor) {

        monitor = deviceMonitor;
    }

    public final void run() {

        if (monitor.polling) {
            // The count rises only when a request is actually sent.
            monitor.statRetryCount = 1 + monitor.statRetryCount;
            DownloadManager downloadManager = monitor.context.getStorageModule();
            downloadManager.scheduleTotalPhotos(monitor.deviceId);
        }
    }
}
