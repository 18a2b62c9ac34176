package com.jaltatia.wearablecamera.core;

/**
 * Result of one DeviceCommand, posted on the device's bus. requestId is the id the command was
 * scheduled with, command the internal command code, errorCode the errno (0 ok, 4 channel, 8 bad
 * JSON, 16 camera rval in data, 64 internal, 256 cancelled, 512 partial group).
 */
public final class CommandEvent {
	public int requestId;
	public int command;
	public int errorCode;
	public Object data;

	public CommandEvent(int requestId, int command, int errorCode, Object data) {
		this.requestId = requestId;
		this.command = command;
		this.errorCode = errorCode;
		this.data = data;
	}

	@Override
	public final String toString() {
		return "CommandEvent [requestId=" + this.requestId + ", command=" + this.command
				+ ", errorCode=" + this.errorCode + ", data=" + this.data + "]";
	}
}
