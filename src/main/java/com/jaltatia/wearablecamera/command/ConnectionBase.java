package com.jaltatia.wearablecamera.command;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data connection to the camera. The streams are opened on the first getConnectionState() and kept
 * until reset() or close().
 */
public abstract class ConnectionBase {
    protected static String TAG = ConnectionBase.class.getSimpleName();
    private StreamPair streams;

    protected abstract StreamPair openStreams() throws ConnectionException;

    protected abstract void closeSocket();

    /**
     * Opens the streams when they are not open yet and returns 0.
     */
    public final synchronized int getConnectionState() throws ConnectionException {
        if (this.streams == null) {
            this.streams = openStreams();
        }
        return 0;
    }

    public final synchronized boolean isConnected() {
        return this.streams != null;
    }

    public final synchronized void reset() {
        closeSocket();
        this.streams = null;
    }

    public final void close() {
        reset();
    }

    /**
     * Null while not connected.
     */
    public final synchronized InputStream getInputStream() {
        return this.streams == null ? null : this.streams.input;
    }

    public final synchronized OutputStream getOutputStream() throws DataChannelException {
        if (this.streams == null) {
            throw new DataChannelException("Data channel not connected");
        }
        return this.streams.output;
    }
}
