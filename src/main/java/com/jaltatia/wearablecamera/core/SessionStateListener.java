package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Event bus subscriber that stops the monitor's polling as soon as a SessionChangedEvent carries
 * an invalid new session.
 */
public final class SessionStateListener {

    final DeviceMonitor monitor;

    SessionStateListener(DeviceMonitor deviceMonitor) {

        monitor = deviceMonitor;
    }

    /**
     * Because it is registered sticky, it also gets the latest change at registration and stops
     * polling at once if that session is already invalid.
     */
    public final void onEventBackgroundThread(SessionChangedEvent sessionChangedEvent) {

        if (!sessionChangedEvent.newSession.isValid()) {
            Logger.flush();
            monitor.stopPolling();
        }
    }
}
