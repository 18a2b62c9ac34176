package com.jaltatia.wearablecamera.command;

/**
 * Thrown when the data socket cannot be opened.
 */
public final class ConnectionException extends DataChannelException {

    public ConnectionException(String message) {
        super(message);
    }
}
