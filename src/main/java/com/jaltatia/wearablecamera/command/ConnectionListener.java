/*
 * Forwards channel lifecycle callbacks to CameraConnection.onStateChanged with the matching
 * ConnectionState, for Wi-Fi and BLE channels alike.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.ChannelListener;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.ConnectionState;
import com.jaltatia.wearablecamera.core.TransportType;

final class ConnectionListener implements ChannelListener {
    final CameraConnection connection;

    private ConnectionListener(CameraConnection connection) {
        this.connection = connection;
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    ConnectionListener(CameraConnection connection, byte unused) {
        this(connection);
    }

    @Override
    public final void onConnecting(CommandChannel channel) {
        this.connection.onStateChanged(channel, ConnectionState.CONNECTING);
    }

    @Override
    public final void onConnected(CommandChannel channel) {
        // Both branches report CONNECTED, whatever the transport type.
        if (channel.getType() == TransportType.WIFI) {
            this.connection.onStateChanged(channel, ConnectionState.CONNECTED);
        } else {
            this.connection.onStateChanged(channel, ConnectionState.CONNECTED);
        }
    }

    @Override
    public final void onDisconnecting(CommandChannel channel) {
        this.connection.onStateChanged(channel, ConnectionState.DISCONNECTING);
    }

    @Override
    public final void onDisconnected(CommandChannel channel) {
        // A Wi-Fi disconnect resets the data socket connection first, so by the time DISCONNECTED
        // is reported the socket side has already been reset.
        if (channel.getType() == TransportType.WIFI) {
            this.connection.socketConnection.reset();
        }
        this.connection.onStateChanged(channel, ConnectionState.DISCONNECTED);
    }
}
