package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.LinkedList;

/**
 * Request/response channel. sendCommand writes, then waits on lock until ChannelReader queues a
 * reply and notifies, or the timeout passes. Only one command is in flight at a time because the
 * whole exchange holds lock.
 */
public abstract class CommandChannel {
    public static final String TAG = CommandChannel.class.getSimpleName();
    ChannelListener listener;
    Thread ioThread;
    final LinkedList<String> responses = new LinkedList<String>();
    SessionHolder settings;
    protected boolean connected;
    protected TransportType type;
    Object lock;

    public abstract String read() throws ChannelException;

    public abstract int write(byte[] data) throws ChannelException;

    protected abstract void close();

    protected abstract int open() throws ChannelException;

    public CommandChannel(TransportType type) {
        this.connected = false;
        this.lock = new Object();
        this.type = type;
        this.connected = false;
        this.settings = WearableCameraApplication.getInstance().getSettings();
    }

    public final void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * The queue is cleared first so that an earlier reply is not taken as this one's. A null cmd
     * writes nothing and clears nothing: it takes the next queued message. The
     * write happens while lock is held, so the reader cannot publish the reply until wait releases
     * the lock. timeout is in milliseconds, and 0 waits with no limit. An interrupt counts as a
     * timeout unless a reply has already arrived. A timeout disconnects the channel and throws
     * code 2. A closed channel throws code 1 without writing.
     */
    public String sendCommand(String cmd, int timeout) throws ChannelException {
        synchronized (this.lock) {
            String message = "doCmd(String " + cmd + ", timeout " + timeout + ")";
            Logger.flush();
            if (this.connected) {
                if (cmd != null) {
                    this.responses.clear();
                    write(cmd.getBytes());
                }
                try {
                    if (this.responses.isEmpty()) {
                        this.lock.wait((long) timeout);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!this.responses.isEmpty()) {
                    return this.responses.poll();
                }
                Logger.error(TAG, "Waiting for command response timeout...");
                ChannelListener l = this.listener;
                disconnect();
                throw new ChannelException(2, "Timeout");
            }
            throw new ChannelException(1, "Channel not connected");
        }
    }

    public final TransportType getType() {
        return this.type;
    }

    /**
     * onConnecting fires before open. onConnected fires only after the flag is set and the reader
     * has started. If open throws, connected stays false and onConnected is never called.
     */
    public final int connect() throws ChannelException {
        if (this.connected) {
            Logger.warn(TAG, "Cmd channel already connected");
            return 0;
        }
        ChannelListener l = this.listener;
        if (l != null) {
            l.onConnecting(this);
        }
        open();
        this.connected = true;
        startReader();
        l = this.listener;
        if (l != null) {
            l.onConnected(this);
        }
        return 0;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * The reader loop runs while connected is true, so clearing the flag and interrupting the
     * thread both stop it. Repeated calls only log a warning.
     */
    public final void disconnect() {
        if (this.connected) {
            ChannelListener l = this.listener;
            if (l != null) {
                l.onDisconnecting(this);
            }
            close();
            this.connected = false;
            stopReader();
            l = this.listener;
            if (l != null) {
                l.onDisconnected(this);
                return;
            }
            return;
        }
        Logger.warn(TAG, "Cmd channel already disconnected");
    }

    protected void stopReader() {
        if (this.ioThread != null) {
            this.ioThread.interrupt();
            this.ioThread = null;
        }
    }

    /**
     * Starts a new reader thread on each connect.
     */
    protected void startReader() {
        this.ioThread = new ChannelReader(this, "ChannelIO");
        this.ioThread.start();
    }
}
