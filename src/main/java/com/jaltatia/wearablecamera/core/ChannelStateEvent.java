package com.jaltatia.wearablecamera.core;

/**
 * Posted sticky by ConnectionManager when a channel's state changes. state is the new state.
 */
public final class ChannelStateEvent {
	public TransportType transport;
	public ConnectionState before;
	public ConnectionState state;

	public ChannelStateEvent(TransportType transport, ConnectionState before, ConnectionState after) {
		this.transport = transport;
		this.before = before;
		this.state = after;
	}

	@Override
	public final String toString() {
		return "ChannelStateEvent [transport=" + this.transport + ", before=" + this.before
				+ ", state=" + this.state + "]";
	}
}
