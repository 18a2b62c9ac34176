/*
 * Checked failure from a command channel, carrying a numeric code with its message.
 */
package com.jaltatia.wearablecamera.core;

public final class ChannelException extends Exception {
    int code;

    public ChannelException(int code, String message) {
        super(message);
        this.code = code;
    }
}
