package com.jaltatia.wearablecamera.ui;

import com.jaltatia.wearablecamera.core.TaskChangedEvent;

/**
 * Listener for status changes of the remote device.
 */
public interface DeviceBusyListener {
    /**
     * Handle the update event when remote device changes.
     */
    void onDeviceStatusChanged(TaskChangedEvent event);
}
