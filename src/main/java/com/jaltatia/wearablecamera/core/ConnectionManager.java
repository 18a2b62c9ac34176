/*
 * Routes connect, disconnect and channel creation by TransportType to subclass hooks for the Wi-Fi
 * and BLE command channels of one DeviceContext. onStateChanged records the latest ConnectionState
 * of each channel and posts a sticky ChannelStateEvent to that context only when the state differs
 * from the one held before. Objects registered through subscribe listen on the same context, so
 * they receive those events. The constructor reads BLE support from the platform package manager
 * once, and the result lands in bleSupported.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.utils.Logger;

public abstract class ConnectionManager {
    protected static final String TAG = ConnectionManager.class.getSimpleName();
    protected CommandChannel bleChannel;
    protected ConnectionState bleState;
    protected boolean bleSupported;
    protected DeviceContext bus;
    protected ChannelListener listener;
    protected int timeout;
    protected CommandChannel wifiChannel;
    protected ConnectionState wifiState;

    public abstract CommandChannel createBleChannel();

    public abstract CommandChannel createWifiChannel();

    public abstract void disconnectBle();

    public abstract void disconnectWifi();

    public abstract void connectBle() throws ChannelException;

    public abstract void connectWifi() throws ChannelException;

    public static void initialize() {
    }

    public ConnectionManager(DeviceContext target) {
        this.timeout = 30000;
        this.bleSupported = false;
        this.bus = target;
        // Reached through the application singleton, so that instance must exist before any
        // manager is constructed. The check sets only bleSupported; nothing in this class blocks
        // BLE calls when it is false.
        if (WearableCameraApplication.getInstance().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Logger.flush();
            this.bleSupported = true;
        } else {
            Logger.flush();
            this.bleSupported = false;
        }
    }

    /**
     * Synchronized on the manager itself, the same monitor onStateChanged uses, so channel
     * creation and state recording never interleave.
     */
    public final synchronized CommandChannel getChannel(TransportType type) {
        CommandChannel commandChannel;
        if (type == TransportType.WIFI) {
            commandChannel = createWifiChannel();
        } else if (type == TransportType.BLE) {
            commandChannel = createBleChannel();
        } else {
            // unknown types fall back to the Wi-Fi channel
            Logger.flush();
            commandChannel = createWifiChannel();
        }
        return commandChannel;
    }

    /**
     * Unlike the hooks, whose exceptions propagate to the caller, a type other than WIFI or BLE is
     * only logged and returns normally.
     */
    public final void connect(TransportType type) throws ChannelException {
        if (type == TransportType.WIFI) {
            connectWifi();
        } else if (type == TransportType.BLE) {
            connectBle();
        } else {
            Logger.error(TAG, "Unsuported channel type:" + type);
        }
    }

    public final synchronized void onStateChanged(CommandChannel source, ConnectionState state) {
        TransportType channelType = TransportType.UNKNOWN;
        ConnectionState befor = ConnectionState.UNKNOWN;
        ConnectionState after = ConnectionState.UNKNOWN;
        // Compared by identity: any source that is not the very object held in wifiChannel is
        // recorded as the BLE channel.
        if (source == this.wifiChannel) {
            channelType = TransportType.WIFI;
            befor = this.wifiState;
            this.wifiState = state;
            after = this.wifiState;
            if (state == ConnectionState.CONNECTED || state == ConnectionState.DISCONNECTING) {
            } else if (state == ConnectionState.DISCONNECTED) {
            }
        } else {
            channelType = TransportType.BLE;
            befor = this.bleState;
            this.bleState = state;
            after = this.bleState;
        }
        // For example, Wi-Fi going from CONNECTED to CONNECTED posts nothing, while CONNECTED to
        // DISCONNECTED posts (WIFI, CONNECTED, DISCONNECTED).
        if (befor != after) {
            String message = "Conn State Changed: <" + channelType.name() + "," + befor.name() + "," + after.name() + ">";
            Logger.flush();
            this.bus.postStickyEvent(new ChannelStateEvent(channelType, befor, after));
        }
    }

    /**
     * Any exception from a disconnect hook is caught and logged, so callers never see a failure
     * here.
     */
    public final void disconnect(TransportType type) {
        try {
            if (type == TransportType.WIFI) {
                disconnectWifi();
            } else if (type == TransportType.BLE) {
                disconnectBle();
            } else {
                Logger.error(TAG, "Unsuported channel type:" + type);
            }
        } catch (Exception e1) {
            Logger.warn(TAG, "Failed to disconnect channel", e1);
        }
    }

    public final void unsubscribe(Object obj) {
        this.bus.unregisterListener(obj);
    }

    /**
     * Registers as a sticky listener to match the sticky ChannelStateEvent posts in
     * onStateChanged.
     */
    public final void subscribe(Object obj) {
        this.bus.registerStickyListener(obj);
    }
}
