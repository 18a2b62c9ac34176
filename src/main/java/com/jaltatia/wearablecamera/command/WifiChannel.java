/*
 * Opens one TCP socket to the configured host and port, writes command bytes and flushes them, and
 * reads at most 4096 bytes per call, decoded as UTF-8. setEndpoint must set host and port before
 * open(); write and read use the socket that open() stores, and close() clears it.
 */
package com.jaltatia.wearablecamera.command;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.TransportType;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Wi-Fi command channel: one TCP connection to the camera's command port. Commands are written as
 * they are; read() returns whatever arrived, and ChannelReader cuts the replies out by counting
 * braces.
 */
public final class WifiChannel extends CommandChannel {
    String host;
    int port;
    Socket socket;

    public WifiChannel() {
        super(TransportType.WIFI);
    }

    public final void setEndpoint(String host2, int port2) {
        this.host = host2;
        this.port = port2;
    }

    @Override
    protected final int open() throws ChannelException {
        try {
            Socket aSocket = new Socket();
            // Connect waits up to 15000 ms, and the socket field is set only after it succeeds.
            aSocket.connect(new InetSocketAddress(this.host, this.port), 15000);
            this.socket = aSocket;
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
            throw new ChannelException(-1, "IOException");
        }
        return 0;
    }

    @Override
    public final int write(byte[] data) throws ChannelException {
        try {
            // If open() has not stored a socket, the NullPointerException is caught below and also
            // becomes code -1.
            this.socket.getOutputStream().write(data);
            this.socket.getOutputStream().flush();
        } catch (Exception e) {
            Logger.error(TAG, "Failed to write command", e);
            throw new ChannelException(-1, "IOException");
        }
        return 0;
    }

    /**
     * Blocks until data arrives. End of stream and any I/O error throw code 4.
     */
    @Override
    public final String read() throws ChannelException {
        try {
            InputStream input = this.socket.getInputStream();
            // Each call decodes only its own bytes, so a reply longer than 4096 bytes comes back
            // in pieces over several calls.
            byte[] buffer = new byte[4096];
            int read = input.read(buffer);
            // End of stream returns -1, which falls through to the code 4 throw.
            if (read > 0) {
                return new String(buffer, 0, read, "UTF-8");
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Failed to read reply", e);
        }
        throw new ChannelException(4, "IOException");
    }

    @Override
    protected final void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                Logger.error(TAG, "", e);
            }
            // Clearing the field makes a second close() do nothing.
            this.socket = null;
        }
    }
}
