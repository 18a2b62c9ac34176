/*
 * Supplies dock data over the HTTP JSON client. It creates a DockCapabilities profiler bound to
 * itself, and that profiler's option and settings loads come back to the two query methods here.
 * Both queries read the device context's active connection and session at the moment of the call.
 */
package com.jaltatia.wearablecamera.device.dock;

import com.jaltatia.wearablecamera.core.CameraCommandBase;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.httpdevice.CameraJsonClient;

import java.util.Map;

import org.json.JSONException;

public final class DockDataSource extends CameraCommandBase {

    @Override
    protected final DeviceProfiler createQueue() {
        return new DockCapabilities(this);
    }

    @Override
    protected final void onStart() {

    }

    public DockDataSource(DeviceContext context) {
        super(context);
    }

    @Override
    public final Map getConfigMap() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        // The inherited channel must be a CameraJsonClient, or this cast throws
        // ClassCastException.
        CameraJsonClient client = (CameraJsonClient) (channel);
        CommandChannel activeConnection = getDeviceContext().getActiveConnection();
        Session session = getDeviceContext().getSession();
        DeviceContext context = getDeviceContext();
        return client.getConfigsOfType(activeConnection, session, "", context);
    }

    @Override
    public final Map getAllSettings() throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        CameraJsonClient client = (CameraJsonClient) (channel);
        CommandChannel activeConnection = getDeviceContext().getActiveConnection();
        Session session = getDeviceContext().getSession();
        // Unlike getConfigMap, this returns the raw info map and does not pass the device context
        // along.
        return client.getRawInfo(activeConnection, session, "");
    }
}
