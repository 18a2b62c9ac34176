/*
 * Forwards each channel lifecycle callback to the owning HttpDeviceConnection as the matching
 * ConnectionState, one callback to one state. The connection therefore learns of connecting,
 * connected, disconnecting and disconnected from the channel's own events.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.ChannelListener;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.ConnectionState;

/**
 * <p>{@link ChannelListener} implementation for http mode.
 */
final class ChannelStateListener implements ChannelListener {
	
	/**
	 * Set once in the constructor, so every callback reports to this same connection.
	 */
	final HttpDeviceConnection connection;

	ChannelStateListener(HttpDeviceConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onConnecting(CommandChannel channel) {
		connection.onStateChanged(channel, ConnectionState.CONNECTING);
	}

	@Override
	public void onConnected(CommandChannel channel) {
		channel.getType();
		connection.onStateChanged(channel, ConnectionState.CONNECTED);
	}

	@Override
	public void onDisconnecting(CommandChannel channel) {
		connection.onStateChanged(channel, ConnectionState.DISCONNECTING);
	}

	@Override
	public void onDisconnected(CommandChannel channel) {
		connection.onStateChanged(channel, ConnectionState.DISCONNECTED);
	}
	
}
