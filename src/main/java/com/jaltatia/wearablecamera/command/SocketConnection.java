/*
 * Opens the camera data socket to the host and port given by setEndpoint and returns its streams
 * as a StreamPair; setEndpoint must run before openStreams.
 */
package com.jaltatia.wearablecamera.command;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.jaltatia.wearablecamera.utils.Logger;

public final class SocketConnection extends ConnectionBase {
    String host;
    int port;
    Socket socket;

    public SocketConnection() {
    }

    @Override
    protected final StreamPair openStreams() throws ConnectionException {
        // Any earlier socket is closed first, so at most one socket is held.
        closeSocket();
        String tag = TAG;
        Logger.flush();
        try {
            Socket aSocket = new Socket();
            // Waits up to 15 s to connect, and reads then time out after 5 s of silence; the field
            // is set only after the connect succeeds.
            aSocket.connect(new InetSocketAddress(this.host, this.port), 15000);
            this.socket = aSocket;
            this.socket.setSoTimeout(5000);
            return new StreamPair(this.socket.getInputStream(), this.socket.getOutputStream());
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
            // The IOException detail goes only to the log; callers get a ConnectionException.
            throw new ConnectionException("IOException");
        }
    }

    public final void setEndpoint(String host2, int port2) {
        this.host = host2;
        this.port = port2;
    }

    @Override
    protected final void closeSocket() {
        if (this.socket != null) {
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException e) {
                // The field is cleared whether or not close fails, so the next open starts fresh.
                this.socket = null;
                Logger.error(TAG, "", e);
            }
        }
    }
}
