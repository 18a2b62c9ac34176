/*
 * Poll task stored as DeviceMonitor.pollStatusTask; while polling holds, it asks the system module
 * to run its background fetch under the monitor's id.
 */
package com.jaltatia.wearablecamera.core;

final class PollDeviceInfoTask
        implements Runnable {

    final DeviceMonitor monitor;

    PollDeviceInfoTask(DeviceMonitor deviceMonitor) {

        monitor = deviceMonitor;
    }

    public final void run() {

        if (monitor.polling) {
            monitor.context.getSystemModule().startBackground(monitor.deviceId);
        }
    }
}
