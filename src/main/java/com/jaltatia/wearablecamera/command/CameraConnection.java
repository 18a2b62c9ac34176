/*
 * Wires the camera's transports: a Wi-Fi command channel on the device IP and command port, and a
 * separate socket connection on the data port. A BLE channel addressed by the device's Bluetooth
 * MAC is added only when bleSupported is set. One ConnectionListener serves both channels and
 * reports their states back into this manager. The create methods hand out the channels built here
 * rather than new ones, and the socket methods delegate to socketConnection.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.ConnectionManager;
import com.jaltatia.wearablecamera.core.ConnectionState;
import com.jaltatia.wearablecamera.core.DeviceContext;

public final class CameraConnection extends ConnectionManager {
    /**
     * Package-visible so ConnectionListener can reset it when Wi-Fi disconnects.
     */
    ConnectionBase socketConnection;

    public CameraConnection(DeviceContext parent) {
        super(parent);
        this.wifiChannel = new WifiChannel();
        // Created before setListener so that both channels report to the same instance; the byte
        // argument selects its package-visible constructor.
        this.listener = new ConnectionListener(this, (byte) 0);
        this.wifiState = ConnectionState.DISCONNECTED;
        this.wifiChannel.setListener(this.listener);
        this.socketConnection = new SocketConnection();
        ((WifiChannel) this.wifiChannel).setEndpoint(parent.getDeviceBean().ip, parent.getDeviceBean().cmdPort);
        ((SocketConnection) this.socketConnection).setEndpoint(parent.getDeviceBean().ip, parent.getDeviceBean().dataPort);
        // bleChannel stays null when bleSupported is false, so the BLE create, connect and
        // disconnect calls rely on it being true.
        if (bleSupported) {
            this.bleChannel = new BleTransport();
            this.bleState = ConnectionState.DISCONNECTED;
            this.bleChannel.setListener(this.listener);
            ((BleTransport) this.bleChannel).setDeviceAddress(parent.getDeviceBean().btMac);
        }
    }

    @Override
    public final CommandChannel createWifiChannel() {
        return this.wifiChannel;
    }

    @Override
    public final CommandChannel createBleChannel() {
        return this.bleChannel;
    }

    @Override
    public final void connectWifi() throws ChannelException {
        this.wifiChannel.connect();
    }

    @Override
    public final void connectBle() throws ChannelException {
        this.bleChannel.connect();
    }

    @Override
    public final void disconnectWifi() {
        this.wifiChannel.disconnect();
    }

    @Override
    public final void disconnectBle() {
        this.bleChannel.disconnect();
    }

    public final ConnectionBase getSocketConnection() {
        return this.socketConnection;
    }

    public final int getConnectionState() throws ConnectionException {
        return this.socketConnection.getConnectionState();
    }

    public final boolean isConnected() {
        return this.socketConnection.isConnected();
    }

    public final void reset() {
        this.socketConnection.reset();
    }
}
