package com.jaltatia.wearablecamera.command;

/**
 * Thrown when the data channel (the socket on the data port) cannot be used.
 */
public class DataChannelException extends Exception {

    public DataChannelException(String message) {
        super(message);
    }
}
