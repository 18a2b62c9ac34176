/*
 * Subscribed to the connection manager; it stops the monitor's polling when the WIFI transport
 * reports DISCONNECTED and ignores other transports and states.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

public final class WifiDisconnectListener {

    final DeviceMonitor monitor;

    WifiDisconnectListener(DeviceMonitor deviceMonitor) {

        monitor = deviceMonitor;
    }

    public final void onEventBackgroundThread(ChannelStateEvent channelStateEvent) {
        // A BLE disconnect leaves polling running, since polls only go through the WIFI
        // connection.
        if (channelStateEvent.transport == TransportType.WIFI) {
            if (channelStateEvent.state == ConnectionState.DISCONNECTED) {
                Logger.flush();
                monitor.stopPolling();
            }
        }
    }
}
