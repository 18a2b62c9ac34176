/*
 * Poll task stored as DeviceMonitor.pollInfoTask; while polling holds, it asks the system module
 * for status under the monitor's id.
 */
package com.jaltatia.wearablecamera.core;

final class PollStatusTask
        implements Runnable {

    final DeviceMonitor monitor;

    PollStatusTask(DeviceMonitor deviceMonitorNew) {

        monitor = deviceMonitorNew;
    }

    public final void run() {

        if (monitor.polling) {
            monitor.context.getSystemModule().queryStatus(monitor.deviceId);
        }
    }
}
