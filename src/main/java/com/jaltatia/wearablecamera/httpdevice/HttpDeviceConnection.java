/*
 * Wires an HTTP command channel in as the Wi-Fi channel of a device connection and routes that
 * channel's events back here through a ChannelStateListener. Only the Wi-Fi path does any work.
 * The BLE connect and disconnect methods are empty, and createBleChannel returns the inherited
 * bleChannel field.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.ConnectionManager;
import com.jaltatia.wearablecamera.core.ConnectionState;
import com.jaltatia.wearablecamera.core.DeviceContext;

import java.util.Locale;

/**
 * <p>{@link ConnectionManager} for http mode .
 */
public final class HttpDeviceConnection extends ConnectionManager {

	public HttpDeviceConnection(DeviceContext context) {
		super(context);
		wifiChannel = new HttpCommandChannel();
		listener = new ChannelStateListener(this);
		wifiState = ConnectionState.DISCONNECTED;
		wifiChannel.setListener(listener);
		((HttpCommandChannel)wifiChannel).setServerUrl(
				String.format(Locale.US, "http://%1$s:%2$d", context.getDeviceBean().ip, 9999));
	}

	@Override
	public CommandChannel createWifiChannel() {
		// Returns the channel made in the constructor, so repeated calls share one instance.
		return wifiChannel;
	}

	@Override
	public CommandChannel createBleChannel() {
		return bleChannel;
	}

	@Override
	public void connectWifi() throws ChannelException {
		wifiChannel.connect();
	}

	@Override
	public void disconnectWifi() {
		wifiChannel.disconnect();
	}

	@Override
	public void connectBle() {
		// Nothing to do.
	}

	@Override
	public void disconnectBle() {
		// Nothing to do.
	}

}
