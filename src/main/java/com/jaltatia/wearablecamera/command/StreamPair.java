/*
 * Holds the input and output streams of one connection, as returned by
 * SocketConnection.openStreams.
 */
package com.jaltatia.wearablecamera.command;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamPair {
    public InputStream input;
    public OutputStream output;

    public StreamPair(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }
}
